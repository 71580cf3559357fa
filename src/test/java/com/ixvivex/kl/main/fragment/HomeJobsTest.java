package com.ixvivex.kl.main.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.dynamic.DhTestBase;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.search.marriage.MarriageDetailActivity;
import com.ixvivex.kl.search.marriage.MyCallerActivity;
import com.ixvivex.kl.search.marriage.PostMarriageActivity;
import com.ixvivex.kl.search.marriage.fragment.IsawFragment;
import com.ixvivex.kl.search.marriage.fragment.ReadMeFragment;
import com.ixvivex.kl.view.tab_dropdown.KLDropdownTabBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.HomeApi;
import stubs.server.Store;
import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends DhTestBase {

    private HomeFragment home(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        waitFor(() -> home.getView() != null && home.myAdapter != null);
        return home;
    }

    static boolean hasText(View v, String s) {
        if (v instanceof android.widget.TextView && s.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private static String title(RecyclerView titles, int i) {
        return text(row(titles, i).findViewById(R.id.tv_titlelist));
    }

    /** H1: the home tab's titles; the popup's drag moves "健康" before "附近" and the pages follow. */
    @Test
    public void h1_reorderHomeTitles() {
        MainActivity main = login(account("13800000001", PWD, "Alice"), PWD);
        HomeFragment home = home(main);
        RecyclerView titles = home.getView().findViewById(R.id.recyclerViewtitle);
        assertEquals("单身 附近 健康", title(titles, 0) + " " + title(titles, 1) + " " + title(titles, 2));
        tap(home.getView().findViewById(R.id.ivmore));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        RecyclerView edit = pop.getContentView().findViewById(R.id.rv_home_title);
        shot(main, "h1_titles");
        // a drag as ItemTouchHelper reports it: the first title stays, the last moves up
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "mItemTouchHelper"), "mCallback");
        assertTrue(!drag.onMove(edit, edit.getChildViewHolder(row(edit, 0)), edit.getChildViewHolder(row(edit, 1))));
        assertTrue(drag.onMove(edit, edit.getChildViewHolder(row(edit, 2)), edit.getChildViewHolder(row(edit, 1))));
        tap(pop.getContentView().findViewById(R.id.tv_submit));
        assertEquals("单身 健康 附近", title(titles, 0) + " " + title(titles, 1) + " " + title(titles, 2));
        assertSame(home.healthyFragment, home.myAdapter.getItem(1));
        // each title shows its own page: the page laid out where the pager goes is that title's fragment
        android.support.v4.view.ViewPager pager = home.getView().findViewById(R.id.pager_near_by);
        android.support.v4.app.Fragment[] own = {home.nearSinglePersonFragment, home.healthyFragment, home.nearPersonFragment};
        for (int i : new int[]{2, 1, 0}) {
            tap(row(titles, i));
            assertEquals(i, pager.getCurrentItem());
            waitFor(() -> pager.getWidth() > 0 && own[i].getView().getLeft() == i * pager.getWidth());
        }
    }

    private Store.Account alice, bob, carol;

    /** Alice (posted), Bob (a woman teacher), Carol (a man programmer): marriage profiles on the server. */
    private MainActivity singles() {
        alice = account("13800000001", PWD, "Alice");
        bob = account("13800000002", PWD, "Bob");
        carol = account("13800000003", PWD, "Carol");
        profile(alice, "F", 30, "产品经理");
        profile(bob, "F", 26, "教师");
        profile(carol, "M", 35, "程序员");
        return login(alice, PWD);
    }

    /** A marriage profile as PostMarriageActivity saves it. */
    static void profile(Store.Account a, String sex, int age, String job) {
        java.util.Map<String, Object> expect = new java.util.HashMap<>();
        expect.put("minAge", 20);
        expect.put("maxAge", 40);
        expect.put("income", 3);
        expect.put("emotionStatus", "BACHELORDOM");
        HomeApi.mate(a, "userName", a.nickName, "sex", sex, "age", age, "job", job, "province", "广东", "city", "深圳", "county", "南山",
                "myselfHeight", "165", "myselfWeight", "50", "income", 3, "mateStatus", "BACHELORDOM", "myselfEvaluate", "爱旅行",
                "photo", new Object[0], "headPortrait", "", "mateExpect", expect);
    }

    private static RecyclerView singlesList(HomeFragment home, int rows) {
        RecyclerView list = home.nearSinglePersonFragment.getView().findViewById(R.id.near_list);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Picks row i of the dropdown list that tab index of the filter bar opens. */
    private void filter(HomeFragment home, int tab, int... rows) {
        KLDropdownTabBar bar = home.nearSinglePersonFragment.getView().findViewById(R.id.expandtab_view);
        tap(bar.getChildAt(tab));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView left = pop.findViewById(R.id.listView), right = pop.findViewById(R.id.listView2);
        left.performItemClick(left.getAdapter().getView(rows[0], null, left), rows[0], rows[0]);
        if (rows.length > 1) right.performItemClick(right.getAdapter().getView(rows[1], null, right), rows[1], rows[1]);
        settle(100);
    }

    /** H2: the nearby singles of the home tab, filtered by sex and by job. */
    @Test
    public void h2_singlesWithFilters() {
        HomeFragment home = home(singles());
        RecyclerView list = singlesList(home, 2);
        assertEquals("Carol", text(row(list, 0).findViewById(R.id.tv_nearby_nick_name)));
        filter(home, 0, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0).findViewById(R.id.tv_nearby_nick_name)).equals("Bob"));
        filter(home, 0, 0);
        singlesList(home, 2);
        filter(home, 2, 1, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0).findViewById(R.id.tv_nearby_nick_name)).equals("Carol"));
        shot((android.app.Activity) home.getActivity(), "h2_singles");
        assertEquals(row(list, 0).getWidth(), row(list, 0).findViewById(R.id.img_nearby_icon).getWidth());
    }

    /** H4: a single's marriage profile opens from the list; the visit is recorded. */
    @Test
    public void h4_marriageProfileDetail() {
        HomeFragment home = home(singles());
        RecyclerView list = singlesList(home, 2);
        tap(row(list, 1));
        MarriageDetailActivity detail = next(home.getActivity(), MarriageDetailActivity.class);
        waitFor(() -> text(detail.findViewById(R.id.tv_livi_city)).equals("广东深圳南山"));
        assertEquals("Bob", text(detail.findViewById(R.id.tvtitle)));
        assertEquals("教师", text(detail.findViewById(R.id.tv_marriage_status)));
        shot(detail, "h4_detail");
        // the title bar's control names the homepage it opens
        assertEquals("主页", text(detail.findViewById(R.id.tv_marriageright)));
        tap(detail.findViewById(R.id.tv_marriageright));
        assertEquals(bob.actNo, nextIntent(detail, 5000).getStringExtra("actNo"));
    }

    /** H6: my own profile (publish menu → my post) counts the visits; the visitors screen lists who saw me and whom I saw. */
    @Test
    public void h6_visitors() {
        MainActivity main = singles();
        HomeApi.visit(bob, alice);
        HomeFragment home = home(main);
        tap(row(singlesList(home, 2), 0));
        next(main, MarriageDetailActivity.class).finish();
        View page = home.nearSinglePersonFragment.getView();
        tap(page.findViewById(R.id.publish_info_icon));
        tap(page.findViewById(R.id.rl_mypost));
        MarriageDetailActivity mine = next(main, MarriageDetailActivity.class);
        waitFor(() -> text(mine.findViewById(R.id.tv_visition_todaynum)).equals("1"));
        assertEquals("1", text(mine.findViewById(R.id.tv_total_trafficnum)));
        tap(mine.findViewById(R.id.llcaller));
        MyCallerActivity visitors = next(mine, MyCallerActivity.class);
        waitFor(() -> hasText(visitors.getWindow().getDecorView(), "Bob") && hasText(visitors.getWindow().getDecorView(), "Carol"));
        shot(visitors, "h6_visitors");
    }

    /** H6 (who saw me, whom I saw): a load-more that fails on a network error keeps the rows already shown. */
    @Test
    public void h6_failedLoadMoreKeepsRows() {
        alice = account("13800000001", PWD, "Alice");
        profile(alice, "F", 30, "产品经理");
        for (int i = 10; i < 21; i++) {
            Store.Account u = account("138000000" + i, PWD, "U" + i);
            HomeApi.visit(alice, u);
            HomeApi.visit(u, alice);
        }
        MainActivity main = login(alice, PWD);
        View page = home(main).nearSinglePersonFragment.getView();
        tap(page.findViewById(R.id.publish_info_icon));
        tap(page.findViewById(R.id.rl_mypost));
        MarriageDetailActivity mine = next(main, MarriageDetailActivity.class);
        waitFor(() -> text(mine.findViewById(R.id.tv_total_trafficnum)).length() > 0);
        tap(mine.findViewById(R.id.llcaller));
        MyCallerActivity visitors = next(mine, MyCallerActivity.class);
        int pages = 0;
        for (android.support.v4.app.Fragment f : visitors.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof IsawFragment) && !(f instanceof ReadMeFragment)) continue;
            View list = f.getView().findViewById(R.id.refresh_layout);
            RecyclerView rows = f.getView().findViewById(f instanceof IsawFragment ? R.id.rv_isaw : R.id.rv_readme);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
            org.robolectric.shadows.ShadowToast.reset();
            StubServers.stop();
            try {
                ((TwinklingRefreshLayout) list).startLoadMore();
                waitFor(() -> list.getVisibility() != View.VISIBLE || toast() != null);
            } finally {
                try { StubServers.start(); } catch (Exception e) { throw new AssertionError(e); }
            }
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(10, rows.getAdapter().getItemCount());
            pages++;
        }
        assertEquals(2, pages);
    }

    /** Confirms the dialog shown last with the button of that id. */
    private static void confirm(int button) {
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button));
    }

    /** H5: without a profile the singles page asks to post one; Alice posts it (photo, pickers, two pages), edits it, then deletes it. */
    @Test
    public void h5_postEditDeleteMarriageProfile() throws Exception {
        alice = account("13800000001", PWD, "Alice");
        MainActivity main = login(alice, PWD);
        View page = home(main).nearSinglePersonFragment.getView();
        View blank = page.findViewById(R.id.blankview_nopost);
        waitFor(() -> blank.getVisibility() == View.VISIBLE);
        tap(blank.findViewById(R.id.tv_blank_middle));
        PostMarriageActivity post = next(main, PostMarriageActivity.class);
        tap(row(post.findViewById(com.ixvivex.kimui.R.id.recyclerView), 0).findViewById(R.id.img_blind_myphoto));
        pickPictures(post, 1);
        type(post.findViewById(R.id.etAge), "30");
        type(post.findViewById(R.id.etHeight), "165");
        type(post.findViewById(R.id.etWeight), "50");
        tap(post.findViewById(R.id.llCity));
        confirm(R.id.btn_option_submit);
        tap(post.findViewById(R.id.lljob));
        ListView kinds = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_father_job);
        tap(kinds.getAdapter().getView(1, null, kinds).findViewById(R.id.post_item));
        ListView jobs = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_children_job);
        tap(jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.post_item));
        tap(post.findViewById(R.id.llSalar));
        confirm(R.id.btn_post_marriage_msg_ok);
        type(post.findViewById(R.id.etContent), "爱旅行");
        shot(post, "h5_post");
        tap(post.findViewById(R.id.tv_next));
        assertEquals(View.VISIBLE, post.findViewById(R.id.llmarriage_info).getVisibility());
        for (int id : new int[]{R.id.llRequireAge, R.id.llRequireHeight, R.id.llRequireWeight}) {
            tap(post.findViewById(id));
            confirm(R.id.btn_post_marriage_msg_ok);
        }
        tap(post.findViewById(R.id.tv_submit));
        waitFor(post::isFinishing);
        com.google.gson.JsonObject saved = HomeApi.mate(alice);
        assertEquals("爱旅行", saved.get("myselfEvaluate").getAsString());
        assertEquals(1, saved.getAsJsonArray("photo").size());
        // edit: the publish menu's post entry opens the form filled in
        waitFor(() -> page.findViewById(R.id.blankview_nopost).getVisibility() == View.GONE);
        tap(page.findViewById(R.id.publish_info_icon));
        tap(page.findViewById(R.id.rl_post));
        PostMarriageActivity edit = next(main, PostMarriageActivity.class);
        waitFor(() -> text(edit.findViewById(R.id.etAge)).equals("30"));
        type(edit.findViewById(R.id.etContent), "爱读书");
        tap(edit.findViewById(R.id.tv_next));
        tap(edit.findViewById(R.id.tv_submit));
        waitFor(() -> "爱读书".equals(HomeApi.mate(alice).get("myselfEvaluate").getAsString()));
        // delete from my post
        tap(page.findViewById(R.id.publish_info_icon));
        tap(page.findViewById(R.id.rl_mypost));
        MarriageDetailActivity mine = next(main, MarriageDetailActivity.class);
        waitFor(() -> text(mine.findViewById(R.id.tv_marriage_status)).length() > 0);
        tap(mine.findViewById(R.id.tv_marriageright));
        dialogButton(1);
        waitFor(() -> HomeApi.mate(alice) == null);
    }

    /** H3: the device's position (GPS) goes up with my profile; nearby people come back nearest first, with distances. */
    @Test
    public void h3_nearbyPeopleWithDistances() {
        android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5400);
        here.setLongitude(114.0500);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        alice = account("13800000001", PWD, "Alice");
        bob = account("13800000002", PWD, "Bob");
        carol = account("13800000003", PWD, "Carol");
        HomeApi.nearby(carol, 22.7200, 114.0500, "sex", "F", "age", 28, "job", "教师");
        HomeApi.nearby(bob, 22.5500, 114.0500, "sex", "M", "age", 31, "job", "程序员");
        MainActivity main = login(alice, PWD);
        HomeFragment home = home(main);
        tap(row(home.getView().findViewById(R.id.recyclerViewtitle), 1));
        RecyclerView list = home.nearPersonFragment.getView().findViewById(R.id.near_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Bob 1.11km", text(row(list, 0).findViewById(R.id.near_name)) + " " + text(row(list, 0).findViewById(R.id.near_juli)));
        assertEquals("Carol 20.02km", text(row(list, 1).findViewById(R.id.near_name)) + " " + text(row(list, 1).findViewById(R.id.near_juli)));
        shot(main, "h3_nearby");
        tap(row(list, 0));
        assertEquals(com.ixvivex.kl.personalhomepage.user.UserInformationActivity.class.getName(), nextIntent(main, 5000).getComponent().getClassName());
    }

    /** A fragment that nothing in the app hosts, shown in a plain screen of the running program. */
    private static View host(android.support.v4.app.Fragment f) {
        android.support.v4.app.FragmentActivity a = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        settle(100);
        return f.getView();
    }

    /** H7 (no starter in the app): the houses pages show their category grid and the placeholder rows. */
    @Test
    public void h7_houseLists() {
        login(account("13800000001", PWD, "Alice"), PWD);
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[]{
                new com.ixvivex.kl.search.house.HouseMainBuyFragment(), new com.ixvivex.kl.search.house.HouseMainRentFragment()}) {
            View page = host(f);
            assertTrue(((RecyclerView) page.findViewById(R.id.gvrecyclerView)).getAdapter().getItemCount() > 0);
            RecyclerView rows = page.findViewById(com.ixvivex.kimui.R.id.recyclerView);
            assertEquals(10, rows.getAdapter().getItemCount());
            assertEquals("精装修房源0", text(row(rows, 0).findViewById(com.ixvivex.kimui.R.id.tv_title)));
        }
    }

    /** H8 (no starter in the app): full-time and part-time jobs list their placeholder rows under filter bars that open. */
    @Test
    public void h8_jobLists() {
        login(account("13800000001", PWD, "Alice"), PWD);
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[]{
                new com.ixvivex.kl.search.job.FullTimeJobFragment(), new com.ixvivex.kl.search.job.PartTimeJobFragment()}) {
            View page = host(f);
            assertEquals(10, ((RecyclerView) page.findViewById(R.id.list_view)).getAdapter().getItemCount());
            KLDropdownTabBar bar = page.findViewById(R.id.dropdownBar);
            tap(bar.getChildAt(0));
            ListView first = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
            assertTrue(first.getAdapter().getCount() > 1);
            first.performItemClick(first.getAdapter().getView(1, null, first), 1, 1);
            assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
        }
    }

    /** H11 (no starter in the app): the legacy map picker finds a place by name and returns the point picked from the list. */
    @Test
    public void h11_legacyMapPicker() {
        android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        MainActivity main = login(account("13800000001", PWD, "Alice"), PWD);
        com.ixvivex.kl.location.ui.activity.MapActivity.showMapForResult(main, 9);
        com.ixvivex.kl.location.ui.activity.MapActivity map = next(main, com.ixvivex.kl.location.ui.activity.MapActivity.class);
        type(map.findViewById(R.id.et_search_address), "外滩");
        tap(map.findViewById(R.id.tv_search));
        ListView places = map.findViewById(R.id.lv_content);
        waitFor(() -> places.getAdapter().getCount() > 2);
        places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
        shot(map, "h11_map");
        tap(map.findViewById(R.id.tv_cancel));
        assertTrue(map.isFinishing());
        android.content.Intent result = shadowOf(map).getResultIntent();
        assertEquals("人民广场", result.getStringExtra("address"));
        assertEquals(31.238068, result.getDoubleExtra("latitude", 0), 1e-6);
    }

    /** H11: with region detail asked for and a region code known, the picked point is returned and the picker closes. */
    @Test
    public void h11_legacyMapPickerWithRegionCode() {
        MainActivity main = login(account("13800000001", PWD, "Alice"), PWD);
        main.startActivityForResult(new android.content.Intent(main, com.ixvivex.kl.location.ui.activity.MapActivity.class)
                .putExtra("isFromGroup", true).putExtra("cityName", "上海市").putExtra("address", "人民广场")
                .putExtra("needRegionDetail", true).putExtra("regionCode", 310101), 9);
        com.ixvivex.kl.location.ui.activity.MapActivity map = next(main, com.ixvivex.kl.location.ui.activity.MapActivity.class);
        settle(200);
        tap(map.findViewById(R.id.tv_cancel));
        assertTrue(map.isFinishing());
        assertEquals("上海市黄浦区人民大道", shadowOf(map).getResultIntent().getStringExtra("address"));
    }

    /** The marriage form's rules: a photo first, age 1-80, height 30-300, a city; the second page needs the wanted age range. */
    @Test
    public void marriage_formRefusals() throws Exception {
        alice = account("13800000001", PWD, "Alice");
        MainActivity main = login(alice, PWD);
        View page = home(main).nearSinglePersonFragment.getView();
        tap(page.findViewById(R.id.publish_info_icon));
        tap(page.findViewById(R.id.rl_post));
        PostMarriageActivity post = next(main, PostMarriageActivity.class);
        tap(post.findViewById(R.id.tv_next));
        assertEquals(post.getString(R.string.input_photo), toast());
        tap(row(post.findViewById(com.ixvivex.kimui.R.id.recyclerView), 0).findViewById(R.id.img_blind_myphoto));
        pickPictures(post, 1);
        type(post.findViewById(R.id.etAge), "81");
        type(post.findViewById(R.id.etHeight), "165");
        type(post.findViewById(R.id.etWeight), "50");
        tap(post.findViewById(R.id.tv_next));
        assertEquals(post.getString(R.string.input_my_rightage), toast());
        type(post.findViewById(R.id.etAge), "30");
        type(post.findViewById(R.id.etHeight), "29");
        tap(post.findViewById(R.id.tv_next));
        assertEquals(post.getString(R.string.input_my_rightheight), toast());
        type(post.findViewById(R.id.etHeight), "165");
        tap(post.findViewById(R.id.tv_next));
        assertEquals(post.getString(R.string.regulary_living_city_not_null), toast());
        tap(post.findViewById(R.id.llCity));
        confirm(R.id.btn_option_submit);
        tap(post.findViewById(R.id.tv_next));
        assertEquals(post.getString(R.string.input_my_job), toast());
        assertEquals(View.GONE, post.findViewById(R.id.llmarriage_info).getVisibility());
        assertTrue(HomeApi.mate(alice) == null);
    }
}
