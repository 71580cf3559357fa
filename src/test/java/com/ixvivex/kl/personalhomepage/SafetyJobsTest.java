package com.ixvivex.kl.personalhomepage;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.main.activity.SplashActivity;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.AddShieldActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.BlackListActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.ChangePhoneActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.ChangeSecurityActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.DynamicPermissionActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.FriendAuthenticationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.GestureSetActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.GestureUnlockActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.GestureVerificationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.NameAuthenticationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.PrivacySettingsActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.ProblemSettingsActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SMSChangePhoneNewActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SMSChangePhoneOldActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SMSChangeSecurityActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SecurityVerificationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SetFriendsPermissionActivity;
import com.ixvivex.kl.personalhomepage.user.EditInformationActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kl.utils.PreferenceUtils;
import com.ixvivex.kuliaobase.bluetooth.receiver.BluetoothStateChangeReceiver;
import com.ixvivex.kuliaobase.utils.GestureManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.ContactsApi;
import stubs.server.ProfileApi;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SafetyJobsTest extends MeTestBase {

    AccountSafeActivity safe() {
        AccountSafeActivity safe = appRow(0, AccountSafeActivity.class);
        waitFor(() -> !text(safe, R.id.tv_issecurity).isEmpty());
        return safe;
    }

    /** Types a code sent by SMS to the number and submits (the SMS screens share their ids). */
    static void smsStep(Activity a, String mobile) {
        tap(a.findViewById(R.id.getMessageCodeTV));
        waitFor(() -> a.findViewById(R.id.rl_resend_captcha).getVisibility() == View.VISIBLE);
        synchronized (Store.class) {
            type(a, R.id.messageET, Store.get().smsCode(mobile));
        }
        tap(a.findViewById(R.id.submmitSMSBtn));
    }

    /** Opens the SMS phone change from the safety screen and passes the old number's code step. */
    SMSChangePhoneNewActivity newNumberScreen(AccountSafeActivity safe) {
        tap(safe.findViewById(R.id.tv_editphone));
        ChangePhoneActivity change = next(safe, ChangePhoneActivity.class);
        tap(change.findViewById(R.id.sms_verification_rl));
        SMSChangePhoneOldActivity old = next(change, SMSChangePhoneOldActivity.class);
        type(old, R.id.mobileET, me.mobileNo);
        smsStep(old, me.mobileNo);
        return next(old, SMSChangePhoneNewActivity.class);
    }

    /** Draws a gesture over the nine dots (numbered 1-9 by rows) and waits for the line to clear. */
    static void draw(Activity a, int... dots) {
        View pad = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0)).getChildAt(0);
        float w = pad.getWidth() / 6f, h = pad.getHeight() / 6f;
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, w * (2 * (d % 3) + 1), h * (2 * (d / 3) + 1), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    }

    /** P9: the account safety hub shows the phone number and whether security questions are set. */
    @Test
    public void p9_accountSafetyHub() {
        AccountSafeActivity safe = safe();
        assertEquals(me.mobileNo, text(safe, R.id.phoneTv));
        assertEquals(safe.getString(R.string.safe_no_set), text(safe, R.id.tv_issecurity));
        screenshot(safe, "p9_account_safe");
    }

    /** P11 (+P10 by questions): the password opens the SMS check, three questions are saved; they then change the phone. */
    @Test
    public void p11_securityQuestions() {
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.changesecurity));
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.editPwdEt)).setText(PWD);
        tap(d.findViewById(R.id.ensureTv));
        SMSChangeSecurityActivity sms = next(safe, SMSChangeSecurityActivity.class);
        screenshot(sms, "p11_sms_check");
        assertEquals(R.id.mobileET, ChatsTestBase.waitText(sms, sms.getString(R.string.sms_current_mobile)).getLabelFor()); // the account's number has its word
        smsStep(sms, me.mobileNo);
        ChangeSecurityActivity q = next(sms, ChangeSecurityActivity.class);
        type(q, R.id.answer1, "red");
        type(q, R.id.answer2, "cat");
        type(q, R.id.answer3, "tea");
        tap(q.findViewById(R.id.checkAnswerBtn));
        waitFor(() -> ProfileApi.state().security.containsKey(me.actNo));
        assertEquals("cat", ProfileApi.state().security.get(me.actNo).get(1)[2]);
        waitFor(q::isFinishing);
        safe = safe();
        assertEquals(safe.getString(R.string.safe_have_set), text(safe, R.id.tv_issecurity));
        // the questions now let the phone number change
        tap(safe.findViewById(R.id.tv_editphone));
        ChangePhoneActivity change = next(safe, ChangePhoneActivity.class);
        tap(change.findViewById(R.id.security_verification_rl));
        SecurityVerificationActivity sv = next(change, SecurityVerificationActivity.class);
        screenshot(sv, "p11_security_verification");
        type(sv, R.id.answer1, "red");
        type(sv, R.id.answer2, "cat");
        type(sv, R.id.answer3, "tea");
        type(sv, R.id.mobileET, "13900000009");
        tap(sv.findViewById(R.id.getMessageCodeTV));
        waitFor(() -> Store.get().smsCode("13900000009") != null);
        type(sv, R.id.messageET, Store.get().smsCode("13900000009"));
        tap(sv.findViewById(R.id.submmitSMSBtn));
        waitFor(sv::isFinishing);
        assertEquals("13900000009", me.mobileNo);
    }

    /** P10: the phone number changes by SMS codes to the old and the new number. */
    @Test
    public void p10_changePhoneBySms() {
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.tv_editphone));
        ChangePhoneActivity change = next(safe, ChangePhoneActivity.class);
        tap(change.findViewById(R.id.sms_verification_rl));
        SMSChangePhoneOldActivity old = next(change, SMSChangePhoneOldActivity.class);
        screenshot(old, "p10_sms_old");
        assertEquals(old.getString(R.string.sms_get_code), text(old, R.id.getMessageCodeTV)); // before a code was sent
        type(old, R.id.mobileET, me.mobileNo);
        smsStep(old, me.mobileNo);
        SMSChangePhoneNewActivity nw = next(old, SMSChangePhoneNewActivity.class);
        screenshot(nw, "p10_sms_new");
        type(nw, R.id.mobileET, "13900000008");
        smsStep(nw, "13900000008");
        waitFor(nw::isFinishing);
        assertEquals("13900000008", me.mobileNo);
        assertEquals("13900000008", UserDataManager.getUserinfoModel().getMobileNo());
        assertTrue(old.isFinishing() && change.isFinishing());
    }

    /** P10: a resend to the new number that fails leaves the code request on the screen. */
    @Test
    public void p10_failedResendKeepsCodeRequest() {
        account("13900000007", PWD, "Other");
        AccountSafeActivity safe = safe();
        SMSChangePhoneNewActivity nw = newNumberScreen(safe);
        type(nw, R.id.mobileET, "13900000008");
        tap(nw.findViewById(R.id.getMessageCodeTV));
        waitFor(() -> nw.findViewById(R.id.rl_resend_captcha).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.VISIBLE, nw.findViewById(R.id.tv_resend).getVisibility());
        type(nw, R.id.mobileET, "13900000007");
        tap(nw.findViewById(R.id.tv_resend));
        waitFor(() -> "手机号码已绑定".equals(toast()));
        assertEquals(View.VISIBLE, nw.findViewById(R.id.getMessageCodeTV).getVisibility());
    }

    /** P12: a gesture drawn twice is set, switched off and on; at the next start it is asked for and passes. */
    @Test
    public void p12_gestureSetSwitchAndVerifyAtStart() {
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.ll_gesture_unlock));
        GestureSetActivity set = next(safe, GestureSetActivity.class);
        draw(set, 1, 2);
        assertTrue(text(set, R.id.text_tip).contains("最少连接4个点"));
        draw(set, 1, 2, 3, 6);
        draw(set, 1, 2, 3, 6);
        assertTrue(set.isFinishing());
        assertEquals("1236", PreferenceUtils.getPrefString(set, PreferenceModel.GESTURE_CODE, null));
        tap(safe.findViewById(R.id.ll_gesture_unlock));
        GestureUnlockActivity unlock = next(safe, GestureUnlockActivity.class);
        tap(unlock.findViewById(R.id.list_rl));
        assertFalse(PreferenceUtils.getPrefBoolean(unlock, PreferenceModel.IS_OPEN_GESTURE, true));
        tap(unlock.findViewById(R.id.list_rl));
        assertTrue(PreferenceUtils.getPrefBoolean(unlock, PreferenceModel.IS_OPEN_GESTURE, false));
        GestureVerificationActivity verify = restart();
        draw(verify, 1, 2, 3, 6);
        assertTrue(verify.isFinishing());
    }

    /** The next start of the app: the splash opens the main screen and asks for the gesture. */
    GestureVerificationActivity restart() {
        // a singleton outlives the Application of an earlier test here (one process holds one): point it at this one
        ReflectionHelpers.setField(GestureManager.getInstance(), "application", app);
        ReflectionHelpers.setStaticField(BluetoothStateChangeReceiver.class, "sReceiver", null);
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        PreferenceUtils.setPrefBoolean(app, "isFirstShow", false); // the guide was seen at the first start
        PreferenceUtils.setPrefBoolean(app, "isFirstUseApp", false);
        for (Activity a : new ArrayList<>(ActivityUtils.getActivityList())) { // the app was closed
            a.finish();
            ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(a);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent verify = null, i;
        boolean toMain = false;
        while ((verify == null || !toMain) && (i = nextIntent(splash, 5000)) != null) {
            toMain |= i.getComponent().getClassName().equals(MainActivity.class.getName());
            if (i.getComponent().getClassName().equals(GestureVerificationActivity.class.getName())) verify = i;
        }
        assertTrue(toMain && verify != null);
        return start(GestureVerificationActivity.class, verify);
    }

    /** P12 rule: a wrong gesture is refused with the tries left; the fifth logs out to the login screen. */
    @Test
    public void p12_fiveWrongGesturesLogOut() {
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.ll_gesture_unlock));
        GestureSetActivity set = next(safe, GestureSetActivity.class);
        draw(set, 1, 5, 9, 6);
        draw(set, 1, 5, 9, 6);
        GestureVerificationActivity verify = restart();
        draw(verify, 1, 2, 3, 6);
        assertEquals("您还剩余4次机会", text(verify, R.id.text_tip));
        assertFalse(verify.isFinishing());
        for (int i = 0; i < 4; i++) draw(verify, 1, 2, 3, 6);
        next(verify, LoginActivity.class);
        assertFalse(PreferenceUtils.getPrefBoolean(verify, PreferenceModel.ISLOGIN, true));
        assertNull(PreferenceManager.getDefaultSharedPreferences(verify).getString(PreferenceModel.USER_INFO, null));
    }

    NameAuthenticationActivity realName() {
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.ll_realname));
        return next(safe, NameAuthenticationActivity.class);
    }

    /** P13: real name and ID number (no end date) are checked by the server; the screen then shows them. */
    @Test
    public void p13_realNameCheck() {
        NameAuthenticationActivity n = realName();
        waitFor(() -> n.findViewById(R.id.real_name_no).getVisibility() == View.VISIBLE);
        type(n, com.ixvivex.kimui.R.id.et_name, "张三");
        type(n, R.id.et_IDcard, "11010119900307123X");
        type(n, R.id.et_issueOrg, "北京市公安局");
        tap(n.findViewById(R.id.rbExpire));
        tap(n.findViewById(com.ixvivex.kimui.R.id.btn_commit));
        waitFor(n::isFinishing);
        assertEquals("11010119900307123X", ProfileApi.state().ids.get(me.actNo).get("idNo"));
        NameAuthenticationActivity again = start(NameAuthenticationActivity.class, new Intent());
        waitFor(() -> text(again, R.id.identification_name).equals("张三"));
        assertEquals(again.getString(R.string.isexpire), text(again, R.id.identification_time));
        screenshot(again, "p13_real_name");
    }

    /** Refusals: a bad ID number and a wrong password stay on the screen; a number bound to another account is refused. */
    @Test
    public void refusedIdNumberPasswordAndTakenNumber() {
        account("13900000007", PWD, "Other");
        NameAuthenticationActivity n = realName();
        type(n, com.ixvivex.kimui.R.id.et_name, "张三");
        type(n, R.id.et_IDcard, "12345");
        type(n, R.id.et_issueOrg, "北京市公安局");
        tap(n.findViewById(com.ixvivex.kimui.R.id.btn_commit));
        assertEquals(n.getString(R.string.input_error_idcard), toast());
        assertFalse(n.isFinishing());
        AccountSafeActivity safe = safe();
        tap(safe.findViewById(R.id.changesecurity));
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.editPwdEt)).setText("wrong-pass");
        tap(d.findViewById(R.id.ensureTv));
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertNull(nextIntent(safe, 300));
        SMSChangePhoneNewActivity nw = newNumberScreen(safe);
        type(nw, R.id.mobileET, "13900000007");
        tap(nw.findViewById(R.id.getMessageCodeTV));
        waitFor(() -> "手机号码已绑定".equals(toast()));
        assertEquals("13800000001", me.mobileNo);
    }

    /** P14: privacy: signature sync switched on; a new signature then becomes a moment that friends are told of. */
    @Test
    public void p14_privacySignatureSync() {
        Store.Account bob = friend("13800000002", "Bob");
        PrivacySettingsActivity privacy = appRow(1, PrivacySettingsActivity.class);
        hasFriend(bob);
        tap(privacy.findViewById(R.id.synchronous_signature_switch_button));
        dialogButton(1);
        assertTrue(PreferenceUtils.getPrefBoolean(privacy, PreferenceModel.IS_SYNCHRONOUS_SIGNATURE, false));
        tap(main.findViewById(R.id.setting_rl));
        UserInformationActivity info = next(main, UserInformationActivity.class);
        tap(info.findViewById(R.id.rl_top_right_edit));
        EditInformationActivity edit = next(info, EditInformationActivity.class);
        type(edit, R.id.et_sdf, "sunny");
        tap(edit.findViewById(R.id.submit));
        waitFor(() -> sentTo(bob, 7).contains("cmd: 25"));
    }

    /** P15: friend verification: anyone may add; then questions are set and the mode becomes Q. */
    @Test
    public void p15_friendVerificationModeAndQuestions() {
        PrivacySettingsActivity privacy = appRow(1, PrivacySettingsActivity.class);
        tap(privacy.findViewById(R.id.rl_friend_authentication));
        FriendAuthenticationActivity fa = next(privacy, FriendAuthenticationActivity.class);
        tap(fa.findViewById(R.id.rl_permit_anyone));
        fa.onBackPressed();
        waitFor(fa::isFinishing);
        assertEquals("A", me.friendVerifyMode);
        tap(privacy.findViewById(R.id.rl_friend_authentication));
        FriendAuthenticationActivity fa2 = next(privacy, FriendAuthenticationActivity.class);
        assertEquals(View.VISIBLE, fa2.findViewById(R.id.iv_permit_anyone).getVisibility());
        tap(fa2.findViewById(R.id.rl_need_answer_questions));
        Intent ask = nextIntent(fa2, 5000);
        ProblemSettingsActivity ps = start(ProblemSettingsActivity.class, ask);
        View r = row(ps.findViewById(R.id.lv_problems), 0);
        tap(r.findViewById(R.id.et_question));
        ((android.widget.EditText) r.findViewById(R.id.et_question)).setText("My city?");
        tap(r.findViewById(R.id.et_answer));
        ((android.widget.EditText) r.findViewById(R.id.et_answer)).setText("Paris");
        tap(ps.findViewById(R.id.tv_save));
        waitFor(ps::isFinishing);
        assertEquals("Q", me.friendVerifyMode);
        shadowOf(fa2).receiveResult(ask, Activity.RESULT_OK, shadowOf(ps).getResultIntent());
        fa2.onBackPressed();
        waitFor(fa2::isFinishing);
        assertEquals("Q", UserDataManager.getUserinfoModel().getFriendVerifyMode());
        synchronized (Store.class) {
            assertTrue(ContactsApi.QUESTIONS.get(me).toString().contains("My city?"));
        }
    }

    /** P16: a friend is put on the blacklist and taken off it again. */
    @Test
    public void p16_blacklistAddAndRemove() {
        Store.Account bob = friend("13800000002", "Bob");
        PrivacySettingsActivity privacy = appRow(1, PrivacySettingsActivity.class);
        hasFriend(bob);
        tap(privacy.findViewById(R.id.rl_blacklist));
        BlackListActivity black = next(privacy, BlackListActivity.class);
        tap(ReflectionHelpers.getField(black.findViewById(com.ixvivex.kimui.R.id.common_title_bar), "mRightContainer"));
        AddShieldActivity add = next(black, AddShieldActivity.class);
        RecyclerView list = add.findViewById(R.id.expls_select_contact);
        tap(row(list, 0));
        tap(row(list, 1).findViewById(R.id.add_blackTv));
        dialogButton(1);
        waitFor(add::isFinishing);
        synchronized (Store.class) {
            assertTrue(me.friends.get(bob.actNo).isBlacklist);
        }
        tap(privacy.findViewById(R.id.rl_blacklist));
        BlackListActivity black2 = next(privacy, BlackListActivity.class);
        RecyclerView blacks = black2.findViewById(com.ixvivex.kimui.R.id.recyclerView);
        waitFor(() -> blacks.getAdapter().getItemCount() == 1);
        screenshot(black2, "p16_blacklist");
        tap(row(blacks, 0).findViewById(R.id.removeTv));
        waitFor(() -> blacks.getAdapter().getItemCount() == 0);
        synchronized (Store.class) {
            assertFalse(me.friends.get(bob.actNo).isBlacklist);
        }
    }

    /** P17: moments visibility: only me, then friends picked on SetFriendsPermissionActivity; the choice is kept. */
    @Test
    public void p17_momentsVisibility() {
        Store.Account bob = friend("13800000002", "Bob");
        DynamicPermissionActivity dp = appRow(2, DynamicPermissionActivity.class);
        hasFriend(bob);
        tap(dp.findViewById(R.id.rl_only_myself));
        tap(dp.findViewById(R.id.rl_coolchat_friends));
        Intent ask = nextIntent(dp, 5000);
        SetFriendsPermissionActivity pick = start(SetFriendsPermissionActivity.class, ask);
        tap(row(pick.findViewById(com.ixvivex.kimui.R.id.recyclerView), 0));
        tap(pick.findViewById(R.id.tv_save));
        assertEquals("[" + bob.actNo + "]", String.valueOf(shadowOf(pick).getResultIntent().getStringArrayListExtra("actNos")));
        shadowOf(dp).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        dp.onBackPressed();
        assertEquals(2, PreferenceUtils.getPrefInt(dp, PreferenceModel.DYNAMIC_PERMITION_TYPE, 0));
    }
}
