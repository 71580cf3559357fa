/*
 * Handles a tap on the map screen's search view, sending it through AspectViewClickManager's
 * around advice in the same way as the cancel listener. onClick wraps this listener, the view and
 * a join point in a SearchClickClosure. If the advice proceeds, the closure calls performSearch.
 * performSearch reads the search box and, depending on the activity's group mode, starts either a
 * POI search in the caller's city or a forward geocode. The results come back asynchronously
 * through the activity's POI or geocoder listeners, which move the map and update the selection.
 */
package com.ixvivex.kl.location.ui.activity;

import android.view.View;

import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SearchClickListener implements View.OnClickListener {
    /**
     * Set once by the static initializer and shared by every instance for building join points.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    final MapActivity activity;

    SearchClickListener(MapActivity activity) {
        this.activity = activity;
    }

    /* package */ static final void performSearch(SearchClickListener searchClickListener, View v, JoinPoint joinPoint) {
        if (searchClickListener.activity.isFromGroup) {
            // Group mode trims the keyword and ignores a blank one. The search is limited to
            // intentCityName, which is null when the caller gave no cityName.
            String keyword = searchClickListener.activity.etSearchAddress.getEditableText().toString().trim();
            if (keyword.equals("")) {
                return;
            }
            searchClickListener.activity.mPoiCitySearchOption = new PoiCitySearchOption().city(searchClickListener.activity.intentCityName).keyword(keyword);
            searchClickListener.activity.mPoiSearch.searchInCity(searchClickListener.activity.mPoiCitySearchOption);
        } else {
            // Outside group mode, the text is untrimmed and can be empty, and it is used as both
            // the city and the address.
            String desGeoAddress = searchClickListener.activity.etSearchAddress.getEditableText().toString();
            GeoCodeOption op = new GeoCodeOption();
            op.city(desGeoAddress);
            op.address(desGeoAddress);
            searchClickListener.activity.mGeoCoder.geocode(op);
            // The flag makes the geocode result go through handleLocationData's camera move and
            // reverse geocode. That step clears the flag again.
            searchClickListener.activity.isSearchBtnClicked = true;
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MapActivity.java", SearchClickListener.class);
        // The signature names the onClick(View) method of MapActivity's second anonymous class,
        // returning void.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.location.ui.activity.MapActivity$2", "android.view.View", "v", "", "void"), 275);
    }

    /* package */
    static {
        // Runs when the class loads, so clickJoinPoint is ready before the first click.
        initJoinPoints();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = new Object[3];
            state[0] = this;
            state[1] = v;
            state[2] = joinPoint;
            // The search runs only if the advice calls the closure. Otherwise, the click has no
            // effect.
            manager.methodAroundClick(new SearchClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets checked throwables from the advice pass through onClick without
        // being wrapped.
        throw (T) thrown;
    }
}
