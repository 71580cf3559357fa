package com.ixvivex.kl.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.app.KimUI;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.contactlist.activity.GroupDetailActivity;
import com.ixvivex.kl.contactlist.model.GroupInfoModel;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.main.activity.GuidePageActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.main.activity.SchemaFilterActivity;
import com.ixvivex.kl.main.activity.SplashActivity;
import com.ixvivex.kl.module.test.ModuleTestA;
import com.ixvivex.kl.module.test.ModuleTestActivity;
import com.ixvivex.kl.module.user.compat.forbid.ui.ForbidActivity;
import com.ixvivex.kl.module.user.compat.inputdata.ui.InputDataActivity;
import com.ixvivex.kl.module.user.compat.inputphone.ui.InputPhoneActivity;
import com.ixvivex.kl.module.user.compat.setpass.ui.InputPassActivity;
import com.ixvivex.kl.module.user.compat.success.ui.SubmitSuccessActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.setting.activity.AboutCoolChatActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SetApplicationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.qrcode.QRCodeActivity;
import com.ixvivex.kl.qrcode.QRUtils;
import com.ixvivex.kl.qrcode.QRresultActivity;
import com.ixvivex.kl.registered.ChangePasswordActivity;
import com.ixvivex.kl.registered.FirstRegisteredActivity;
import com.ixvivex.kl.registered.LocalChooseActivity;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.registered.RegisterSucceedActivity;
import com.ixvivex.kl.registered.SetLoginPasswordActivity;
import com.ixvivex.kl.registered.UserAgreementActivity;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.test.location.ui.LocationSearchResActivity;
import com.ixvivex.kl.test.location.ui.MapViewActivity;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kl.utils.ShareManager;
import com.ixvivex.kl.widget.AccountConflictDialog;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.bluetooth.receiver.BluetoothStateChangeReceiver;
import com.ixvivex.kuliaobase.log.LogManager;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import ixvivex.com.kimsdk.apply.ConnectLogActivity;
import ixvivex.com.kimsdk.apply.DbActivity;
import ixvivex.com.kimsdk.apply.Main2Activity;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.storage.DbManager;

import overpass.msgmanger.msg.ImMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ImServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part S (start and account): each job from the program's start against the stand-in servers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest extends AppTestBase {
    @Before
    public void hostState() throws Exception {
        started.clear();
        // ARouter keeps the context of the first Application made in this process: the current one starts its pages
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        // its receiver was registered with that first Application, whose receivers the host has dropped
        ReflectionHelpers.setStaticField(BluetoothStateChangeReceiver.class, "sReceiver", null);
    }

    /** Every screen a test made, closed after it (their listeners would hear the next test's events). */
    static final List<ActivityController<?>> made = new ArrayList<>();

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        made.add(c);
        settle(200);
        return c;
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    @After
    public void closeAll() {
        for (int i = made.size() - 1; i >= 0; i--) {
            try {
                if (!made.get(i).get().isDestroyed()) made.get(i).close();
            } catch (RuntimeException ignored) {
                // a screen the app already finished in a way the host cannot close again
            }
        }
        made.clear();
        // the process ends: the IM connection does not carry over into the next test
        boolean[] out = new boolean[1];
        ixvivex.com.kimsdk.external.KimClient.getInstance().logout((code, msg) -> out[0] = true);
        waitFor(() -> out[0], 5000);
    }

    @Override
    public MainActivity login(Store.Account user, String password) {
        return loginKept(user, password).get();
    }

    /** A click as a user makes it (past the app's 500 ms double-click guard). */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(AspectViewClickManager.class, "lastClickTime", 0L);
        assertTrue(v.toString(), v.performClick());
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        settle(50);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps row `pos` of a list whose rows carry their own click listeners. */
    static void tapRow(ListView list, int pos, int rowId) {
        tap(list.getAdapter().getView(pos, null, list).findViewById(rowId));
    }

    /** Activities started so far and not yet opened by the test. */
    static final List<Intent> started = new ArrayList<>();

    /** The next activity of that type started anywhere, created and shown. */
    static <T extends Activity> T open(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(i);
            for (Intent i : started) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    started.remove(found[0] = i);
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    /** Taps row `pos` of a RecyclerView as laid out on screen. */
    static void tapItem(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        tap(rv.findViewHolderForAdapterPosition(pos).itemView);
    }

    static Fragment tab(MainActivity main, int tabId, String tag) {
        tap(main, tabId);
        settle(200);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, !f.isHidden() && main.isRecentMessageFragmentShow() == tag.equals("message"));
        return f;
    }

    /** Another user sends a text to `to` through the IM server. */
    static void textFrom(Store.Account from, Store.Account to, String text) {
        ImServer.send(ImMsg.MsgEntity.newBuilder().setMsgKind(1).setMsgType(1).setSenderUserId(from.actId)
                .setReceiverUserId(to.actId).setSendTime(String.valueOf(System.currentTimeMillis()))
                .setTxtMsg(ImMsg.TextMsg.newBuilder().setMsgContent(text).setExt("{\"attr_personal_info_userno\":\"" + from.actNo
                        + "\",\"attr_personal_info_md5\":\"" + from.digest() + "\"}")).build());
    }

    static boolean loggedOut() {
        return !PreferenceUtils.getPrefBoolean(RuntimeEnvironment.getApplication(), PreferenceModel.ISLOGIN, false);
    }

    /** Fills the profile form shared by registration and the legacy migration (first entry of each picker). */
    static void fillProfile(Activity a, String nick, int regionId) {
        type(a, R.id.et_name, nick);
        tap(a, R.id.tv_sex);
        tap(dialog().findViewById(R.id.btn_myinfo_sure));
        tap(a, R.id.tv_birthday);
        tap(dialog().findViewById(R.id.btn_myinfo_sure));
        tap(a, R.id.tv_whatjob);
        Dialog job = dialog();
        tapRow(job.findViewById(R.id.lv_father_job), 1, R.id.post_item);
        tapRow(job.findViewById(R.id.lv_children_job), 0, R.id.post_item);
        tap(a, regionId);
        tap(dialog().findViewById(R.id.btn_option_submit));
    }

    /** S1 + S2: first start shows the 3-page guide; its start button goes back to splash, then to login. */
    @Test
    public void s1_s2_firstStartGuideThenLogin() {
        SplashActivity splash = launch(SplashActivity.class, null);
        GuidePageActivity guide = next(splash, GuidePageActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        settle(100);
        screenshot(guide, "s2_guide");
        assertEquals(View.VISIBLE, guide.findViewById(R.id.start_Button).getVisibility());
        tap(guide, R.id.start_Button);
        SplashActivity again = next(guide, SplashActivity.class);
        again.onRequestPermissionsResult(100, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(again, LoginActivity.class);
    }

    /** Logs in through LoginActivity; returns the main screen's controller (login screen destroyed). */
    static ActivityController<MainActivity> loginKept(Store.Account user, String pwd) {
        ActivityController<LoginActivity> c = build(LoginActivity.class, null);
        type(c.get(), R.id.et_account, user.mobileNo);
        type(c.get(), R.id.et_password, pwd);
        c.get().findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        assertTrue("login", waitFor(() -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null, 20000));
        c.pause().stop().destroy();
        return build(MainActivity.class, next[0]);
    }

    /** S1: a later start (guide seen, user stored) goes straight to the main screen. */
    @Test
    public void s1_secondStartWithUserGoesToMain() {
        loginKept(account("13800000002", "secret123", "Bob"), "secret123").pause().stop().destroy();
        PreferenceUtils.setPrefBoolean(app, "isFirstShow", false);
        SplashActivity splash = launch(SplashActivity.class, null);
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(splash, MainActivity.class);
    }

    /** S3: a share link with ?actNo= keeps the referrer; a link with a path opens splash, then that page. */
    @Test
    public void s3_deepLink() {
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example?actNo=7010099"));
        build(SchemaFilterActivity.class, share).pause().stop().destroy();
        assertEquals("7010099", ShareManager.getInstance().getSharedActNo());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        loginKept(account("13800000003", "secret123", "Dan"), "secret123").pause().stop().destroy();
        PreferenceUtils.setPrefBoolean(app, "isFirstShow", false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/module/test?from=share"));
        build(SchemaFilterActivity.class, link);
        SplashActivity splash = open(SplashActivity.class);
        assertEquals("/module/test", splash.getIntent().getStringExtra("jump_path"));
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        open(MainActivity.class);
        assertEquals("share", open(ModuleTestActivity.class).getIntent().getStringExtra("from"));
    }

    /** S3: with the app already open, the app's own invite link keeps the referrer, and a link with a path opens that page at once. */
    @Test
    public void s3_deepLinkWhileOpen() {
        Store.Account eve = account("13800000004", "secret123", "Eve");
        login(eve, "secret123");
        build(SchemaFilterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(ShareManager.getInstance().getShareUrl())));
        assertEquals(eve.actNo, ShareManager.getInstance().getSharedActNo());
        build(SchemaFilterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/module/test?from=share")));
        assertEquals("share", open(ModuleTestActivity.class).getIntent().getStringExtra("from"));
    }

    /** S6: the four tabs; a message from another user shows in recent chats with its unread count, and its notification opens the chat. */
    @Test
    public void s6_mainTabsAndNotification() {
        Store.Account me = account("13800000011", "secret123", "Alice"), bob = account("13800000012", "secret123", "Bob");
        ActivityController<MainActivity> c = loginKept(me, "secret123");
        MainActivity main = c.get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        tab(main, R.id.tab_contact, "contact");
        tab(main, R.id.tab_me, "me");
        textFrom(bob, me, "hello alice");
        NotificationManager nm = KimUI.ins().context().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Fragment recent = tab(main, R.id.tab_message, "message");
        RecyclerView rv = recent.getView().findViewById(R.id.rv_recent);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(main, R.id.tv_unread_count).equals("1"));
        screenshot(main, "s6_messages");
        tab(main, R.id.tab_home, "home");
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        c.newIntent(tapped);
        SessionActivity chat = open(SessionActivity.class);
        assertEquals(String.valueOf(bob.actId), chat.getIntent().getStringExtra("conversationId"));
        assertTrue(main.isRecentMessageFragmentShow());
    }

    /** S8: HTTP 401 shows ForbidActivity with the server's text, "know" logs out; 403 logs out at once. */
    @Test
    public void s8_forbidAndTokenInvalid() {
        Store.Account me = account("13800000021", "secret123", "Eve");
        login(me, "secret123");
        synchronized (Store.class) {
            me.forbidden = "账号已被封禁";
        }
        openFavourites();
        ForbidActivity forbid = open(ForbidActivity.class);
        assertEquals("账号已被封禁", text(forbid, R.id.tv_content));
        screenshot(forbid, "s8_forbid");
        tap(forbid, R.id.btn_know);
        waitFor(StartJobsTest::loggedOut);
        open(MainActivity.class);
        open(LoginActivity.class);
        synchronized (Store.class) {
            me.forbidden = null;
        }
        login(me, "secret123");
        synchronized (Store.class) {
            me.token = "elsewhere";
        }
        openFavourites();
        waitFor(StartJobsTest::loggedOut);
        open(MainActivity.class);
        open(LoginActivity.class);
        assertTrue(TextUtils.isEmpty(UserDataManager.getActNo()));
    }

    /** The user opens the favourites from the me tab (a signed-in request). */
    static void openFavourites() {
        MainActivity main = (MainActivity) KlApplication.getTopActivity();
        tapItem(tab(main, R.id.tab_me, "me").getView().findViewById(R.id.setting_listView), 1);
        open(CollectListActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** S9: another device logs in: this one is kicked off, the conflict dialog offers re-login (then change password). */
    @Test
    public void s9_kickedOffThenReloginAndChangePassword() throws Exception {
        Store.Account me = account("13800000031", "secret123", "Fay");
        MainActivity main = login(me, "secret123");
        loginElsewhere(me, "other-phone");
        waitFor(() -> AccountConflictDialog.isShowing() && loggedOut());
        View dialog = main.getWindow().getDecorView();
        assertTrue(text(dialog, R.id.tv_account_conflict_info), text(dialog, R.id.tv_account_conflict_info).contains(":"));
        screenshot(main, "s9_conflict");
        tap(dialog.findViewById(R.id.tv_account_conflict_alert));
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        open(MainActivity.class);
        open(ChangePasswordActivity.class);
        assertTrue(!loggedOut() && !AccountConflictDialog.isShowing());
    }

    /** S9: after a dropped connection the IM server refuses the outdated token (auth failed): full logout, login screen. */
    @Test
    public void s9_authFailedLogsOut() throws Exception {
        Store.Account me = account("13800000032", "secret123", "Gus");
        login(me, "secret123");
        synchronized (Store.class) {
            me.token = "changed";
        }
        // a login with the new token from this device's number replaces (closes) the app's connection
        loginElsewhere(me, AppUtils.compatDeviceId()).close();
        waitFor(() -> loggedOut() && TextUtils.isEmpty(UserDataManager.getActNo()), 20000);
        open(MainActivity.class);
        open(LoginActivity.class);
    }

    /** A device logs in to the IM server as this user with the current token (keys, then login; its reply read). */
    static Socket loginElsewhere(Store.Account a, String device) throws Exception {
        Socket s = new Socket("127.0.0.1", ImServer.PORT);
        s.getOutputStream().write(ImServer.frame(a.actId, 91, null, ImMsg.GetTheKey.newBuilder().setUserId(a.actId).build().toByteArray()));
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] h = new byte[32];
        in.readFully(h);
        byte[] body = new byte[ByteBuffer.wrap(h).getShort(14) & 0xffff];
        in.readFully(body);
        byte[] key = ImMsg.GetTheKeyReply.parseFrom(body).getEncryptKey().toByteArray();
        String token;
        synchronized (Store.class) {
            token = a.token;
        }
        s.getOutputStream().write(ImServer.frame(a.actId, 5, key, ImMsg.Login.newBuilder().setUserId(a.actId)
                .setToken(Store.md5("KIM" + token)).setDeviceNum(device).setApptype("KIM").build().toByteArray()));
        in.readFully(h);
        return s;
    }

    /** S10: settings → log out: IM SDK logged out (offline at the server), user data cleared, back to login. */
    @Test
    public void s10_logout() {
        Store.Account me = account("13800000041", "secret123", "Hal");
        MainActivity main = login(me, "secret123");
        SettingsActivity settings = settings(main);
        tapItem(settings.findViewById(R.id.setListView), 4);
        tap(dialog().findViewById(R.id.nifty_button1));
        waitFor(StartJobsTest::loggedOut);
        open(MainActivity.class);
        open(LoginActivity.class);
        // (the server logout is sent too, but its session headers are read only when it goes out, after the local logout)
        waitFor(() -> !ImServer.isOnline(me.actId) && TextUtils.isEmpty(UserDataManager.getActNo()));
    }

    static SettingsActivity settings(MainActivity main) {
        Fragment me = tab(main, R.id.tab_me, "me");
        tapItem(me.getView().findViewById(R.id.setting_listView), 6);
        return open(SettingsActivity.class);
    }

    /** S11: settings → application → account safety → change password; the old password is refused afterwards. */
    @Test
    public void s11_changePassword() {
        Store.Account me = account("13800000051", "secret123", "Ivy");
        SettingsActivity settings = settings(login(me, "secret123"));
        tapItem(settings.findViewById(R.id.setListView), 1);
        SetApplicationActivity setApp = open(SetApplicationActivity.class);
        tapItem(setApp.findViewById(R.id.setListView), 0);
        tap(open(AccountSafeActivity.class), R.id.ll_changepwd);
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        waitFor(() -> !"".equals(ReflectionHelpers.getField(change, "PUCLIC_KEY")));
        type(change, R.id.oldPWD, "secret123");
        type(change, R.id.newPWD, "better456");
        type(change, R.id.confirmPWD, "better456");
        tap(change, R.id.submmitPwd);
        waitFor(StartJobsTest::loggedOut);
        open(MainActivity.class);
        open(LoginActivity.class);
        synchronized (Store.class) {
            assertEquals(Store.md5(me.actNo + "better456"), me.pwdMd5);
        }
        assertNotNull(login(me, "better456"));
    }

    /** Hands a finished screen's result back to the one that started it, as the system does. */
    static void returnTo(Activity starter, Activity done) {
        waitFor(done::isFinishing);
        shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle(100);
    }

    /** S7: a legacy account logs in, binds a phone (SMS), sets a new password and its profile, then logs in anew. */
    @Test
    public void s7_legacyAccountMigration() {
        Store.Account old = account("", "oldpass1", "");
        synchronized (Store.class) {
            old.legacy = true;
        }
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, old.actNo);
        type(login, R.id.et_password, "oldpass1");
        login.findViewById(R.id.btn_login).performClick();
        InputPhoneActivity phone = open(InputPhoneActivity.class);
        type(phone, R.id.edt_phone, "13700000001");
        tap(phone, R.id.tv_code);
        waitFor(() -> phone.findViewById(R.id.tv_code).getVisibility() == View.GONE);
        synchronized (Store.class) {
            type(phone, R.id.edt_code, Store.get().smsCode("13700000001"));
        }
        ((CheckBox) phone.findViewById(R.id.cb_agreement)).setChecked(true);
        tap(phone, R.id.next_btn);
        InputPassActivity pass = open(InputPassActivity.class);
        type(pass, R.id.edt_pass, "newpass2");
        type(pass, R.id.edt_pass_again, "newpass2");
        tap(pass, R.id.btn_next);
        InputDataActivity data = open(InputDataActivity.class);
        fillProfile(data, "Olga", R.id.country_tv);
        assertTrue(data.findViewById(R.id.btn_finish).isEnabled());
        tap(data, R.id.btn_finish);
        SubmitSuccessActivity success = open(SubmitSuccessActivity.class);
        success.onBackPressed();
        returnTo(data, success);
        returnTo(pass, data);
        returnTo(phone, pass);
        returnTo(login, phone);
        assertEquals(old.actNo, text(login, R.id.et_account));
        synchronized (Store.class) {
            assertTrue(!old.legacy && old.mobileNo.equals("13700000001") && old.nickName.equals("Olga"));
        }
        assertNotNull(login(old, "newpass2"));
    }

    /** S12: a crash is logged and the app relaunched; a day later the start uploads the zipped logs (app-log). */
    @Test
    public void s12_crashLogAndDailyUpload() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHander);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-s12"));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        File crash = new File(LogManager.crashLog().filePath());
        waitFor(() -> crash.exists() && read(crash).contains("boom-s12"));
        SharedPreferences sp = ReflectionHelpers.getStaticField(CrashHander.class, "sp"); // its "crash_time" prefs
        sp.edit().putLong("lastTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        CrashHander.getInstance().init(); // the next start, a day later
        waitFor(() -> {
            synchronized (Store.class) {
                return Store.get().files.size() == 1 && System.currentTimeMillis() - sp.getLong("lastTime", 0) < 60000;
            }
        });
        synchronized (Store.class) {
            assertTrue(((String) Store.get().files.values().iterator().next()[0]).endsWith(".zip"));
        }
    }

    /** S12: a crash right after the relaunch (a start that keeps failing) does not relaunch the app again. */
    @Test
    public void s12_noRelaunchLoop() {
        SharedPreferences sp = ReflectionHelpers.getStaticField(CrashHander.class, "sp");
        sp.edit().remove("lastCrash").commit();
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-start"));
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-start"));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            sp.edit().remove("lastCrash").commit(); // the other tests' crashes are not that soon after it
        }
    }

    static String read(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** S13: the main screen and About check the version (/get/Ver); a newer one is offered, downloaded and handed to the installer. */
    @Test
    public void s13_upgradeCheck() {
        byte[] apk = "fake apk".getBytes();
        synchronized (Store.class) {
            Store.get().files.put("apk1", new Object[]{"kl.apk", apk});
            Store.get().version = new java.util.HashMap<>();
            Store.get().version.put("needUpdate", true);
            Store.get().version.put("versionName", "0.4.0");
            Store.get().version.put("versionNo", 82);
            Store.get().version.put("updateDesc", "新功能");
            Store.get().version.put("versionUrl", "https://files.example:7443/api/fs/get/app?fileId=apk1");
            Store.get().version.put("digest", Store.md5(apk));
            Store.get().version.put("size", apk.length);
        }
        MainActivity main = login(account("13800000061", "secret123", "Jon"), "secret123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SettingsActivity settings = settings(main);
        tapItem(settings.findViewById(R.id.setListView), 3);
        AboutCoolChatActivity about = open(AboutCoolChatActivity.class);
        tap(about, R.id.ll_check_update);
        waitFor(() -> text(about, R.id.tv_new_version_info).contains("0.4.0")
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != prompt);
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        screenshot(about, "s13_about");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /** Messages tab → add → scan: the capture screen opens for a result, which the app routes (zxing's result extras). */
    static void scan(MainActivity main, String content) {
        Fragment recent = tab(main, R.id.tab_message, "message");
        tap(recent.getView().findViewById(R.id.iv_recent_add));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        QRCodeActivity capture = open(QRCodeActivity.class);
        shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, content).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        settle(100);
    }

    /** S14: my QR card carries IM-A + my number; scanning a group's IM-G code looks it up and opens its detail. */
    @Test
    public void s14_myQrCardAndScanGroup() {
        Store.Account me = account("13800000071", "secret123", "Kim"), bob = account("13800000072", "secret123", "Bob");
        Store.Group g;
        synchronized (Store.class) {
            g = Store.get().addGroup("Hikers", bob);
        }
        MainActivity main = login(me, "secret123");
        Fragment mine = tab(main, R.id.tab_me, "me");
        settle(500);
        tap(mine.getView().findViewById(R.id.qrCodeImg));
        Dialog card = dialog();
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.codebg)).getDrawable()).getBitmap();
        assertEquals("IM-A" + me.actNo, QRUtils.decodeQRCode(Bitmap.createScaledBitmap(code, 300, 300, false)));
        card.dismiss();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        scan(main, "IM-G" + g.chatGroupNo);
        GroupDetailActivity detail = open(GroupDetailActivity.class);
        assertEquals(g.chatGroupNo, ((GroupInfoModel) detail.getIntent().getSerializableExtra("groupInfo")).chatGroupNo);
    }

    /** S14 routing: IM-A opens that user's profile, any other text the plain result screen. */
    @Test
    public void s14_scanRoutesPersonAndText() {
        Store.Account me = account("13800000073", "secret123", "Lee"), bob = account("13800000074", "secret123", "Bob");
        MainActivity main = login(me, "secret123");
        scan(main, "IM-A" + bob.actNo);
        assertEquals(bob.actNo, open(UserInformationActivity.class).getIntent().getStringExtra("actNo"));
        scan(main, "http://example.com/some text");
        assertEquals("http://example.com/some text", text(open(QRresultActivity.class), R.id.tvresult));
    }

    /** S15: in a chat, location → the map at the device's position lists nearby places; a search picks another; it is sent, then shown. */
    @Test
    public void s15_pickSendAndShowLocation() {
        Store.Account me = account("13800000081", "secret123", "May"), bob = account("13800000082", "secret123", "Bob");
        MainActivity main = login(me, "secret123");
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9152);
        here.setLongitude(116.4040);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = (android.location.LocationManager) LocationManager.getInstance().getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        SessionActivity.start(main, 1, String.valueOf(bob.actId));
        SessionActivity chat = open(SessionActivity.class);
        tapItem(chat.findViewById(R.id.kChatMoreLayout), 1);
        MapViewActivity map = open(MapViewActivity.class);
        RecyclerView pois = map.findViewById(R.id.rvSearchResult);
        waitFor(() -> pois.getAdapter().getItemCount() >= 3 && text(map, R.id.tvShowAddress).contains("东长安街"));
        screenshot(map, "s15_map");
        tap(map, R.id.tv_search);
        LocationSearchResActivity search = open(LocationSearchResActivity.class);
        type(search, R.id.edt_search_loc, "外滩");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        tapItem(found, 0);
        returnTo(map, search);
        waitFor(() -> text(map, R.id.tvShowAddress).contains("中山东一路"));
        tap(map, R.id.tv_send);
        returnTo(chat, map);
        waitFor(() -> {
            synchronized (Store.class) {
                for (ImMsg.MsgEntity e : Store.get().history) {
                    if (e.getMsgKind() == 5 && e.getLocationMsg().getAddr().contains("中山东一路")) return true;
                }
                return false;
            }
        });
        Common.getCommonProxy().toMapActivity(chat, 121.497244, 31.245105, "上海市黄浦区中山东一路");
        MapViewActivity shown = open(MapViewActivity.class);
        assertEquals(View.GONE, shown.findViewById(R.id.tv_send).getVisibility());
        screenshot(shown, "s15_show");
    }

    /** S16: the debug entries: /module/test lists mate/screen/all, ConnectLogActivity drops and reopens the IM connection, Main2Activity and DbActivity write their sample data, ModuleTestA.main prints its checks. */
    @Test
    public void s16_debugScreens() throws Exception {
        Store.Account me = account("13800000091", "secret123", "Ned"), bob = account("13800000092", "secret123", "Bob");
        synchronized (Store.class) {
            bob.token = "bobtoken";
        }
        post(bob, "mate/mate/save", "{\"data\":{\"userName\":\"Bob\",\"age\":30,\"sex\":\"M\",\"job\":\"IT\"}}");
        login(me, "secret123");
        KIMRouter.start("/module/test");
        ModuleTestActivity module = open(ModuleTestActivity.class);
        RecyclerView rv = module.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        ConnectLogActivity connect = launch(ConnectLogActivity.class, null);
        tap(connect, R.id.disconnect);
        waitFor(() -> !ImServer.isOnline(me.actId) && KimInnerClient.getmInstance().getConnectState() == 2);
        tap(connect, R.id.connect);
        waitFor(() -> ImServer.isOnline(me.actId));
        Main2Activity main2 = launch(Main2Activity.class, null);
        assertEquals("userNameMe:YY272_name", text(main2, R.id.main_tv));
        assertNotNull(DbManager.getInstance().getStrangerTbManager().searchStranger(16833L));
        build(DbActivity.class, null);
        assertNotNull(DbManager.getInstance().getMsgTbManager().searchTimeRangeByConversationId("16827"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream std = System.out;
        System.setOut(new java.io.PrintStream(out, true));
        try {
            ModuleTestA.main(new String[0]);
        } finally {
            System.setOut(std);
        }
        assertEquals("true\ntrue\ntrue\nfalse\n", out.toString().replace("\r", ""));
    }

    /** A signed-in request as that user, straight to the stand-in API (another user's own app). */
    static void post(Store.Account as, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://im.chat.example:7443/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("actNo", as.actNo);
        c.setRequestProperty("digest", Store.md5("KIM" + as.token));
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** S4: register through the four screens with the SMS code the stand-in sent (the user agreement it links is served); the new account logs in. */
    @Test
    public void s4_registerNewAccount() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        FirstRegisteredActivity first = next(login, FirstRegisteredActivity.class);
        tap(first, R.id.agreement_tv);
        WebView agreement = next(first, UserAgreementActivity.class).findViewById(R.id.agreement_tv);
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(agreement).getLastLoadedUrl()).openConnection()).getResponseCode());
        type(first, R.id.input_phonenum, "13912345678");
        tap(first, R.id.click_get_code);
        waitFor(() -> first.findViewById(R.id.click_get_code).getVisibility() == View.GONE);
        String sms;
        synchronized (Store.class) {
            sms = Store.get().smsCode("13912345678");
        }
        type(first, R.id.code_input, sms);
        ((CheckBox) first.findViewById(R.id.agreement_cb)).setChecked(true);
        tap(first, R.id.next_btn);
        SetLoginPasswordActivity pass = next(first, SetLoginPasswordActivity.class);
        type(pass, R.id.inputLoginPassword, "newpass1");
        type(pass, R.id.inputLoginPasswordAgain, "newpass1");
        tap(pass, R.id.completeRegister);
        LocalChooseActivity profile = next(pass, LocalChooseActivity.class);
        waitFor(() -> ReflectionHelpers.getField(profile, "PUCLIC_KEY") != null);
        fillProfile(profile, "Carol", R.id.choose_country_lin);
        screenshot(profile, "s4_profile");
        tap(profile, R.id.start_btn);
        RegisterSucceedActivity done = next(profile, RegisterSucceedActivity.class);
        Store.Account a;
        synchronized (Store.class) {
            a = Store.get().byMobile("13912345678");
        }
        assertNotNull(a);
        assertEquals("Carol", a.nickName);
        assertEquals("M", a.sex);
        assertTrue(text(done, R.id.tv_coolchat_account), text(done, R.id.tv_coolchat_account).contains(a.actNo));
        screenshot(done, "s4_done");
        tap(done, R.id.tv_login_now);
        LoginActivity again = next(done, LoginActivity.class);
        assertEquals(a.actNo, text(again, R.id.et_account));
        assertNotNull(login(a, "newpass1"));
    }

    /** S4 rules: a registered phone and a wrong SMS code are refused with the server's words; short or differing passwords are refused. */
    @Test
    public void s4_registrationRefusals() {
        account("13912340000", "secret123", "Taken");
        FirstRegisteredActivity first = launch(FirstRegisteredActivity.class, null);
        type(first, R.id.input_phonenum, "13912340000");
        tap(first, R.id.click_get_code);
        waitFor(() -> text(first, R.id.wrong_tv).equals("手机号码已注册"));
        type(first, R.id.input_phonenum, "13912340001");
        tap(first, R.id.click_get_code);
        waitFor(() -> first.findViewById(R.id.click_get_code).getVisibility() == View.GONE);
        type(first, R.id.code_input, "000000".equals(Store.get().smsCode("13912340001")) ? "111111" : "000000");
        ((CheckBox) first.findViewById(R.id.agreement_cb)).setChecked(true);
        tap(first, R.id.next_btn);
        waitFor(() -> text(first, R.id.wrong_tv).equals("验证码错误") && text(first, R.id.code_input).isEmpty());
        SetLoginPasswordActivity pass = launch(SetLoginPasswordActivity.class, null);
        type(pass, R.id.inputLoginPassword, "12345");
        type(pass, R.id.inputLoginPasswordAgain, "123456");
        tap(pass, R.id.completeRegister);
        assertEquals(pass.getString(R.string.login_password_length), text(pass, R.id.mTvErrorHint));
        type(pass, R.id.inputLoginPassword, "1234567");
        tap(pass, R.id.completeRegister);
        assertEquals(pass.getString(R.string.login_password_duplicated), text(pass, R.id.mTvErrorHint));
        assertTrue(shadowOf(pass).getNextStartedActivity() == null);
    }

    /** S5 rules: a wrong password is refused with the server's message; a forbidden account sees the notice on the login screen. */
    @Test
    public void s5_loginRefusals() {
        Store.Account me = account("13800000101", "secret123", "Pat");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, me.mobileNo);
        type(login, R.id.et_password, "wrong99");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loggedOut());
        synchronized (Store.class) {
            me.forbidden = "账号已被封禁";
        }
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        ForbidActivity forbid = open(ForbidActivity.class);
        assertEquals("账号已被封禁", text(forbid, R.id.tv_content));
        assertTrue(forbid.getIntent().getBooleanExtra("isLoginUI", false));
        assertTrue(loggedOut());
    }

    /** S11 rules: a wrong old password is refused (server message), nothing changes and the user stays logged in. */
    @Test
    public void s11_wrongOldPasswordRefused() {
        Store.Account me = account("13800000111", "secret123", "Quinn");
        login(me, "secret123");
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, null);
        waitFor(() -> !"".equals(ReflectionHelpers.getField(change, "PUCLIC_KEY")));
        type(change, R.id.oldPWD, "notmine1");
        type(change, R.id.newPWD, "better456");
        type(change, R.id.confirmPWD, "better456");
        tap(change, R.id.submmitPwd);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (Store.class) {
            assertEquals(Store.md5(me.actNo + "secret123"), me.pwdMd5);
        }
        assertTrue(!loggedOut());
    }

    /** S5: password login stores the user, logs the SDKs in and opens the main screen. */
    @Test
    public void s5_loginOpensMain() {
        MainActivity main = login(account("13800000001", "secret123", "Alice"), "secret123");
        assertNotNull(main);
        screenshot(main, "s5_main");
    }
}
