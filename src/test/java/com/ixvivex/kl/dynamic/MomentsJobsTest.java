package com.ixvivex.kl.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.dynamic.ui.FriendDynamicActivity;
import com.ixvivex.kl.dynamic.ui.ImagePagerActivity;
import com.ixvivex.kl.dynamic.ui.PublishDynamicActivity;
import com.ixvivex.kl.dynamic.ui.ShowAllLikeActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.registered.LoginActivity;
import com.luck.picture.lib.photoview.PhotoView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stubs.server.MomentsApi;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MomentsJobsTest extends DhTestBase {

    /** Me tab → "我的动态". */
    private FriendDynamicActivity myMoments(MainActivity main) {
        tap(main.findViewById(R.id.tab_me));
        tap(row(main.findViewById(R.id.setting_listView), 0));
        return next(main, FriendDynamicActivity.class);
    }

    /** Messages tab → the friends' moments row (the dynamic notice). */
    private FriendDynamicActivity friendsMoments(MainActivity main) {
        tap(main.findViewById(R.id.tab_message));
        tap(main.findViewById(R.id.tv_friend_dynamic));
        return next(main, FriendDynamicActivity.class);
    }

    private static View feedRow(FriendDynamicActivity feed, int i) {
        RecyclerView rows = feed.findViewById(R.id.rv_friend_dynamic);
        waitFor(() -> rows.getAdapter().getItemCount() > i + 1);
        return row(rows, i);
    }

    /** Types into the comment box and sends. */
    private static void send(FriendDynamicActivity feed, String text) {
        type(feed.findViewById(com.ixvivex.kimui.R.id.edtContent), text);
        tap(feed.findViewById(com.ixvivex.kimui.R.id.btnSend));
    }

    /** D1: a friend sees Alice's moment in the friends' feed, comments, likes, forwards it and deletes the forward; offline the feed comes from the local cache. */
    @Test
    public void d1_friendsFeedCommentLikeForward() {
        Store.Account[] ab = friends("Alice", "Bob");
        MomentsApi.post(ab[0], "周末爬山");
        MainActivity main = login(ab[1], PWD);
        hasFriend(ab[0]);
        FriendDynamicActivity feed = friendsMoments(main);
        View row = feedRow(feed, 0);
        assertEquals("周末爬山", text(row.findViewById(R.id.content)));
        assertEquals("Alice", text(row.findViewById(R.id.title)));
        tap(row.findViewById(R.id.ll_reply));
        send(feed, "好地方");
        waitFor(() -> MomentsApi.moments().get(0).contains("C:" + ab[1].actNo + ":好地方"));
        tap(feedRow(feed, 0).findViewById(R.id.ll_like));
        waitFor(() -> MomentsApi.moments().get(0).contains("L:" + ab[1].actNo));
        tap(feedRow(feed, 0).findViewById(R.id.ll_relay));
        dialogButton(1);
        waitFor(() -> MomentsApi.moments().size() == 2);
        shot(feed, "d1_feed");
        assertEquals("删除", text(feedRow(feed, 0).findViewById(R.id.delete_dongtai)));
        tap(feedRow(feed, 0).findViewById(R.id.delete_dongtai));
        dialogButton(1);
        waitFor(() -> MomentsApi.moments().size() == 1);
        feed.finish();
        // no network: the friends' feed shows what was cached
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FriendDynamicActivity offline = friendsMoments(main);
        assertEquals("周末爬山", text(feedRow(offline, 0).findViewById(R.id.content)));
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** D2: Alice publishes a moment with two pictures; her friend Bob, logged in next, gets the moments notice and sees it. */
    @Test
    public void d2_publishWithPicturesFriendSees() throws Exception {
        Store.Account[] ab = friends("Alice", "Bob");
        MainActivity main = login(ab[0], PWD);
        hasFriend(ab[1]);
        FriendDynamicActivity feed = myMoments(main);
        tap(feed.findViewById(R.id.fab));
        PublishDynamicActivity pub = next(feed, PublishDynamicActivity.class);
        type(pub.findViewById(R.id.word_message), "春天来了");
        RecyclerView pics = pub.findViewById(com.ixvivex.kimui.R.id.recyclerView);
        tap(row(pics, 0).findViewById(R.id.img_blind_myphoto));
        pickPictures(pub, 2);
        assertEquals(3, pics.getAdapter().getItemCount());
        shot(pub, "d2_publish");
        tap(pub.findViewById(R.id.selectimg_finished));
        waitFor(pub::isFinishing);
        assertEquals("春天来了", text(feedRow(feed, 0).findViewById(R.id.content)));
        assertTrue(MomentsApi.moments().get(0), MomentsApi.moments().get(0).matches(ab[0].actNo + " NEW 春天来了 \\[\"[^\"]+\",\"[^\"]+\"]"));
        feed.finish();
        // Alice logs out in settings; Bob logs in: the notice on the friends' moments row, then the moment with both pictures
        tap(main.findViewById(R.id.tab_me));
        tap(row(main.findViewById(R.id.setting_listView), 6));
        SettingsActivity settings = next(main, SettingsActivity.class);
        tap(row(settings.findViewById(R.id.setListView), 4));
        dialogButton(1);
        LoginActivity relogin = next(next(settings, MainActivity.class), LoginActivity.class);
        linkDown(ab[0]);
        type(relogin.findViewById(R.id.et_account), ab[1].mobileNo);
        type(relogin.findViewById(R.id.et_password), PWD);
        tap(relogin.findViewById(R.id.btn_login));
        MainActivity bobs = next(relogin, MainActivity.class);
        tap(bobs.findViewById(R.id.tab_message));
        waitFor(() -> text(bobs.findViewById(R.id.tv_friend_dynamic)).endsWith("●"));
        FriendDynamicActivity friends = friendsMoments(bobs);
        View row = feedRow(friends, 0);
        assertEquals("Alice", text(row.findViewById(R.id.title)));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        shot(friends, "d2_friend");
    }

    /** D3: a friend opens a moment's picture (a QR code) and, by long press, saves it, adds it to favourites, sends it to a friend and reads the code. */
    @Test
    public void d3_imageViewerActions() throws Exception {
        Store.Account[] ab = friends("Alice", "Bob");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        QRUtils.encodeQRCode("IM-A" + ab[0].actNo, 300, 300).compress(Bitmap.CompressFormat.PNG, 100, png);
        synchronized (Store.class) {
            Store.get().files.put("qr1", new Object[]{"qr.png", png.toByteArray()});
        }
        MomentsApi.post(ab[0], "我的名片", "qr1");
        MainActivity main = login(ab[1], PWD);
        hasFriend(ab[0]);
        FriendDynamicActivity feed = friendsMoments(main);
        tap(row(feedRow(feed, 0).findViewById(R.id.recyclerView), 0).findViewById(R.id.img_blind_myphoto));
        ImagePagerActivity viewer = next(feed, ImagePagerActivity.class);
        PhotoView photo = first(viewer.getWindow().getDecorView(), PhotoView.class);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        shot(viewer, "d3_viewer");
        File saved = new File(Environment.getExternalStorageDirectory(), "CoolChat");
        option(photo, R.id.item_viewpager_options_save);
        waitFor(() -> saved.list() != null && saved.list().length == 1);
        option(photo, R.id.item_viewpager_options_collect);
        waitFor(() -> "收藏成功".equals(toast()));
        option(photo, R.id.item_viewpager_options_send);
        assertEquals(CollectShareSelUserActivity.class.getName(), nextIntent(viewer, 5000).getComponent().getClassName());
        option(photo, R.id.item_viewpager_options_qrcode);
        Intent profile = nextIntent(viewer, 5000);
        assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getExtras().toString(), profile.getExtras().toString().contains(ab[0].actNo));
    }

    /** Long press on the picture, then a button of the popup. */
    private void option(View photo, int button) {
        photo.performLongClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button));
    }

    /** D4 (and D1's comment delete): the author sees who liked her moment and deletes her own comment. */
    @Test
    public void d4_authorSeesLikersDeletesComment() {
        Store.Account[] ab = friends("Alice", "Bob");
        long id = MomentsApi.post(ab[0], "新家");
        MomentsApi.reply(ab[1], id, "L", "");
        MomentsApi.reply(ab[1], id, "C", "真漂亮");
        MomentsApi.reply(ab[0], id, "C", "谢谢");
        MainActivity main = login(ab[0], PWD);
        hasFriend(ab[1]);
        FriendDynamicActivity feed = myMoments(main);
        View row = feedRow(feed, 0);
        assertEquals("Bob", text(row.findViewById(R.id.tv_people_like)));
        shot(feed, "d4_mine");
        tap(row.findViewById(R.id.ll_wrap_like));
        ShowAllLikeActivity likers = next(feed, ShowAllLikeActivity.class);
        assertEquals("Bob", text(row(likers.findViewById(R.id.likeListView), 0).findViewById(R.id.name)));
        shot(likers, "d4_likers");
        tap(row(row.findViewById(R.id.rvcomment), 1));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_delete));
        waitFor(() -> !MomentsApi.moments().get(0).contains("谢谢"));
        assertTrue(MomentsApi.moments().get(0).contains("真漂亮"));
    }

    /** Refusals and errors: an empty or over-long moment is not published, an empty comment is not sent,
     *  a moment its author deleted meanwhile answers the server's error, and without network actions are refused. */
    @Test
    public void moments_refusalsAndErrors() {
        Store.Account[] ab = friends("Alice", "Bob");
        long id = MomentsApi.post(ab[0], "旧照片");
        MainActivity main = login(ab[1], PWD);
        hasFriend(ab[0]);
        FriendDynamicActivity feed = friendsMoments(main);
        View row = feedRow(feed, 0);
        tap(feed.findViewById(R.id.fab));
        PublishDynamicActivity pub = next(feed, PublishDynamicActivity.class);
        tap(pub.findViewById(R.id.selectimg_finished));
        assertEquals(pub.getString(R.string.not_allow_empty), toast());
        type(pub.findViewById(R.id.word_message), new String(new char[1001]).replace('\0', '字'));
        assertEquals("-1", text(pub.findViewById(R.id.limit_length)));
        tap(pub.findViewById(R.id.selectimg_finished));
        assertEquals(pub.getString(R.string.word_count_than_limit), toast());
        pub.finish();
        tap(row.findViewById(R.id.ll_reply));
        send(feed, "   ");
        assertEquals(feed.getString(R.string.not_allow_empty), toast());
        MomentsApi.delete(id);
        tap(row.findViewById(R.id.ll_like));
        waitFor(() -> "动态不存在".equals(toast()));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(row.findViewById(R.id.ll_relay));
        dialogButton(1);
        assertEquals(feed.getString(R.string.connect_failuer_toast), toast());
        assertEquals(0, MomentsApi.moments().size());
    }
}
