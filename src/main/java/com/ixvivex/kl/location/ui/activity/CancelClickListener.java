/*
 * Handles a tap on the map screen's cancel view by sending it through the shared click aspect, and
 * returns the chosen location to the caller. onClick builds an AspectJ join point from a static
 * part that is prepared once in the static initializer. It packs this listener, the view and the
 * join point into a CancelClickClosure and passes that to AspectViewClickManager's around advice.
 * If the advice proceeds, the closure calls performCancel. performCancel reads the activity's
 * selected address and coordinates and finishes the activity with a result bundle, or shows a
 * toast when no address is chosen yet.
 */
package com.ixvivex.kl.location.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.ixvivex.kuliaobase.view.ProgressDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CancelClickListener implements View.OnClickListener {
    private static final String TAG = "MapActivity";
    /**
     * The activity whose package-private selection fields performCancel reads and whose
     * finishActivityForResult it calls.
     */
    final MapActivity activity;

    /* package */ CancelClickListener(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty address is required, and mCurrentSelectedLatLng is then read without a null
     * check. Result keys are latitude, longitude and address. When region detail is wanted and the
     * code is nonzero, a progress dialog is shown and closed again before finishing.
     */
    @SuppressWarnings("unused")
    /* package */ static final void performCancel(CancelClickListener cancelClickListener, View v, JoinPoint joinPoint) {
        if (TextUtils.isEmpty(cancelClickListener.activity.mSelectedAddress)) {
            ToastManager.getInstance().shortToast(R.string.unable_to_get_loaction);
        } else {
            Log.i(TAG, "返回结果：latitude = " + cancelClickListener.activity.mCurrentSelectedLatLng.latitude + ", longitude = " + cancelClickListener.activity.mCurrentSelectedLatLng.longitude + ", address = " + cancelClickListener.activity.mSelectedAddress);
            // This branch only logs. The same condition is checked again below, where it decides
            // whether the dialog step runs.
            if (cancelClickListener.activity.mNeedRegionDetail && cancelClickListener.activity.intentRegionCode != 0) {
                Log.i(TAG, "mNeedRegionDetail = true || intentRegionCode != 0");
            } else {
                Log.i(TAG, "mNeedRegionDetail = false || intentRegionCode == 0");
            }

            Bundle bundle = new Bundle();
            // The bundle becomes the result intent's extras, so the caller reads these three keys
            // from the returned data.
            bundle.putDouble("latitude", cancelClickListener.activity.mCurrentSelectedLatLng.latitude);
            bundle.putDouble("longitude", cancelClickListener.activity.mCurrentSelectedLatLng.longitude);
            bundle.putString("address", cancelClickListener.activity.mSelectedAddress);
            if (cancelClickListener.activity.mNeedRegionDetail && cancelClickListener.activity.intentRegionCode != 0) {
                Log.i(TAG, "mNeedRegionDetail = true, intentRegionCode != 0");
                cancelClickListener.activity.dialog = ProgressDialog.create(cancelClickListener.activity, false);
                cancelClickListener.activity.dialog.show();
                // The region code is known by now, so the result goes back at once.
                cancelClickListener.activity.dialog.dismiss();
                cancelClickListener.activity.finishActivityForResult(bundle);
            } else {
                // Without region detail, or with a zero region code, the activity finishes at once
                // with no dialog.
                cancelClickListener.activity.finishActivityForResult(bundle);
            }
        }
    }

	/**
	 * The static part describes the click method's execution. It is shared by every instance and
	 * set exactly once in the static initializer below.
	 */
	private static JoinPoint.StaticPart clickJoinPoint;

    private static void initJoinPoints() {
    	Factory factory = new Factory("MapActivity.java", CancelClickListener.class);
		// The signature names the onClick(View) method of MapActivity's first anonymous class,
		// returning void. This is the method the aspect sees as advised.
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.location.ui.activity.MapActivity$1", "android.view.View", "v", "", "void"), 194);
	}
    
    /* package */ static {
    	// It runs when the class loads, so clickJoinPoint is set before any onClick can call
    	// Factory.makeJP.
    	initJoinPoints();
    }
    
	@Override
	public void onClick(View v) {
            try{
                // This listener is passed as both the this object and the target, and the clicked
                // view is the only argument.
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                AspectViewClickManager manager = AspectViewClickManager.aspectOf();
                Object[] state = new Object[3];
                state[0] = this;
                state[1] = v;
                state[2] = joinPoint;
                // The advice decides whether the closure runs. Cancel handling happens only
                // through the closure's run, never directly from here.
                manager.methodAroundClick(new CancelClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // The advice method can throw any Throwable. It goes back to the view framework
                // unchanged instead of being wrapped.
                throw rethrow(throwable);
            }
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked throwables leave without being declared.
        // The RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
