package com.ixvivex.kl.personalhomepage;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.personalhomepage.setting.activity.AboutCoolChatActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.ChangeTextSizeActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.ChatAndMsgSettingActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.CleanConversation;
import com.ixvivex.kl.personalhomepage.setting.activity.CleanStorageActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.FeedbackActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SetApplicationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.AccountSafeActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.PrivacySettingsActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.DynamicPermissionActivity;
import com.ixvivex.kl.main.activity.SplashActivity;
import ixvivex.com.kimsdk.external.conversation.KConversationManager;
import com.ixvivex.kl.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import overpass.msgmanger.msg.ImMsg;
import stubs.server.ImServer;
import stubs.server.ProfileApi;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends MeTestBase {

    /** P2: settings keep the auto-update choice; the application rows open account safety, privacy, moments visibility. */
    @Test
    public void p2_settingsAndApplicationRows() {
        SettingsActivity settings = settings();
        screenshot(settings, "p2_settings");
        tap(row(settings.findViewById(R.id.setListView), 2));
        PopupWindow pop = ReflectionHelpers.getField(settings, "window");
        tap(pop.getContentView().findViewById(R.id.neverUpdateBtn));
        assertFalse(PreferenceUtils.getPrefBoolean(settings, PreferenceModel.IS_AUTO_UPDATE, true));
        assertFalse(pop.isShowing());
        SetApplicationActivity apps = application(settings);
        Class<?>[] rows = {AccountSafeActivity.class, PrivacySettingsActivity.class, DynamicPermissionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(row(apps.findViewById(R.id.setListView), i));
            assertEquals(rows[i].getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** P3: about: the version check answers "no upgrade"; rate opens the market. */
    @Test
    public void p3_aboutUpdateCheckAndRate() {
        SettingsActivity settings = settings();
        tap(row(settings.findViewById(R.id.setListView), 3));
        AboutCoolChatActivity about = next(settings, AboutCoolChatActivity.class);
        String none = about.getString(R.string.version_info_no_upgrade);
        waitFor(() -> text(about, R.id.tv_new_version_info).equals(none));
        tap(about.findViewById(R.id.ll_check_update));
        waitFor(() -> text(about, R.id.tv_new_version_info).equals(none));
        tap(about.findViewById(R.id.ll_go_grade));
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());
        screenshot(about, "p3_about");
    }

    /** P4: feedback with a picture: the picture goes up (app-log), the text and its file id reach the server. */
    @Test
    public void p4_feedbackWithPicture() {
        SettingsActivity settings = settings();
        tap(row(settings.findViewById(R.id.setListView), 3));
        AboutCoolChatActivity about = next(settings, AboutCoolChatActivity.class);
        tap(about.findViewById(R.id.ll_feedback));
        FeedbackActivity feedback = next(about, FeedbackActivity.class);
        type(feedback, R.id.et_content, "the app is slow");
        tap(feedback.findViewById(R.id.rl_suggest));
        RecyclerView pics = feedback.findViewById(com.ixvivex.kimui.R.id.recyclerView);
        tap(row(pics, 0).findViewById(R.id.img_blind_myphoto));
        takePhoto(feedback);
        waitFor(() -> pics.getAdapter().getItemCount() == 2);
        screenshot(feedback, "p4_feedback");
        tap(feedback.findViewById(R.id.button_submit));
        waitFor(feedback::isFinishing);
        Map<String, Object> sent = ProfileApi.state().feedback.get(0);
        assertEquals("the app is slow", sent.get("content"));
        assertEquals("Q", sent.get("type"));
        String fileId = sent.get("refUrl").toString().replaceAll("[\\[\\]\"]", "");
        synchronized (Store.class) {
            assertTrue(Store.get().files.containsKey(fileId));
        }
    }

    /** P5: chat settings: sound and speaker switches are kept and handed to the call SDK; traffic is shown. */
    @Test
    public void p5_chatAndMessageSettings() {
        SettingsActivity settings = settings();
        tap(row(settings.findViewById(R.id.setListView), 0));
        ChatAndMsgSettingActivity chat = next(settings, ChatAndMsgSettingActivity.class);
        assertFalse(text(chat, R.id.tv_flow).isEmpty());
        assertEquals(chat.findViewById(R.id.tv_flow).getParent(), ChatsTestBase.waitText(chat, chat.getString(R.string.setting_row_flow)).getParent()); // the figure beside its word
        SettingsManager sm = SettingsManager.getInstance();
        boolean speaker = sm.getSettingMsgSpeaker();
        tap(chat.findViewById(R.id.rl_switch_sound));
        tap(chat.findViewById(R.id.rl_switch_speaker));
        assertFalse(sm.getSettingMsgSound());
        assertFalse(KimParameter.getInstance().isISVOICE());
        assertEquals(!speaker, sm.getSettingMsgSpeaker());
        screenshot(chat, "p5_chat_settings");
    }

    ChatAndMsgSettingActivity chatSettings() {
        SettingsActivity settings = settings();
        tap(row(settings.findViewById(R.id.setListView), 0));
        return next(settings, ChatAndMsgSettingActivity.class);
    }

    /** P6: "较大" chosen on the text size screen is saved on confirm and the app starts again; at the next start a chat message's text is larger. */
    @Test
    public void p6_textSize() {
        Store.Account bob = friend("13800000002", "Bob");
        ChatAndMsgSettingActivity chat = chatSettings();
        hasFriend(bob);
        // at the default size: a text sent in the chat with Bob, opened from the contacts tab
        tap(main.findViewById(R.id.tab_contact));
        View contacts = main.findViewById(R.id.rvContent);
        tap(ChatsTestBase.row(ChatsTestBase.waitText(contacts, "我的好友")));
        tap(ChatsTestBase.row(ChatsTestBase.waitText(contacts, "Bob")));
        SessionActivity first = next(main, SessionActivity.class);
        type(first, R.id.edtContent, "hi there");
        tap(first.findViewById(R.id.btnSend));
        float standard = ChatsTestBase.waitText(first, "hi there").getTextSize();
        assertEquals(chat.getString(R.string.standard), text(chat, R.id.tv_current_textsize));
        tap(chat.findViewById(R.id.rl_text_size));
        ChangeTextSizeActivity size = next(chat, ChangeTextSizeActivity.class);
        View knob = size.findViewById(R.id.button_adjust);
        float x = knob.getLeft() + knob.getWidth() / 2f;
        // released with its left edge between the standard and the "较大" stops
        float dx = (size.findViewById(R.id.view_standard).getLeft() + size.findViewById(R.id.view_big).getLeft()) / 2 + 20 - knob.getLeft();
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, 10, 0));
        screenshot(size, "p6_text_size");
        size.onBackPressed();
        dialogButton(1);
        assertEquals(1.15f, size.getSharedPreferences("coolchat_textsize", 0).getFloat("textSize", 1), 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(size).getNextStartedActivity().getComponent().getClassName());
        ChatAndMsgSettingActivity again = start(ChatAndMsgSettingActivity.class, new Intent());
        assertEquals(chat.getString(R.string.pretty_big), text(again, R.id.tv_current_textsize));
        SessionActivity talk = ChatsTestBase.openChat(main, "Bob");
        screenshot(talk, "p6_chat_text");
        assertTrue(ChatsTestBase.waitText(talk, "hi there").getTextSize() > standard);
    }

    /** P7: clean storage: the scan shows the app's cache; clearing empties it. */
    @Test
    public void p7_cleanStorage() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400); // the device's storage: 60% used
        ChatAndMsgSettingActivity chat = chatSettings();
        File junk = new File(chat.getCacheDir(), "junk.bin");
        try (FileOutputStream o = new FileOutputStream(junk)) {
            o.write(new byte[300 * 1024]);
        }
        tap(chat.findViewById(R.id.rl_clean_storage));
        CleanStorageActivity clean = next(chat, CleanStorageActivity.class);
        screenshot(clean, "p7_clean_scanning");
        assertTrue(waitFor(() -> clean.findViewById(R.id.ll_cache_result).getVisibility() == View.VISIBLE, 40000)); // a scan of random steps
        assertEquals(View.VISIBLE, clean.findViewById(R.id.rl_check_all).getVisibility());
        assertEquals("60", text(clean, R.id.tv_scan_progress));
        assertEquals(clean.findViewById(R.id.tv_coolchat_cache).getParent(), ChatsTestBase.waitText(clean, clean.getString(R.string.clean_app_cache)).getParent()); // the app's cache beside its word
        screenshot(clean, "p7_clean_storage");
        tap(clean.findViewById(R.id.tv_clear_button));
        assertFalse(junk.exists());
        assertTrue(clean.isFinishing());
    }

    /** P8: clear chat history: the chat a friend started is listed, selected and deleted with its messages. */
    @Test
    public void p8_clearChatHistory() {
        Store.Account bob = friend("13800000002", "Bob");
        ChatAndMsgSettingActivity chat = chatSettings();
        hasFriend(bob);
        ImServer.send(ImMsg.MsgEntity.newBuilder().setMsgKind(1).setMsgType(1).setSenderUserId(bob.actId).setReceiverUserId(me.actId)
                .setSendTime(String.valueOf(System.currentTimeMillis())).setRequestSeq(System.nanoTime())
                .setTxtMsg(ImMsg.TextMsg.newBuilder().setMsgContent("hi").setExt("{\"attr_personal_info_userno\":\"" + bob.actNo
                        + "\",\"attr_personal_info_md5\":\"" + bob.digest() + "\"}")).build());
        waitFor(() -> KConversationManager.getInstance().getAllConversation(false).size() == 1);
        tap(chat.findViewById(R.id.rl_clean_chat_log));
        CleanConversation clean = next(chat, CleanConversation.class);
        tap(clean.findViewById(R.id.tv_clear_button));
        assertEquals(clean.getString(R.string.at_least_choose_one), toast());
        tap(row(clean.findViewById(R.id.rvConversationList), 0));
        screenshot(clean, "p8_clean_chats");
        tap(clean.findViewById(R.id.tv_clear_button));
        waitFor(() -> KConversationManager.getInstance().getAllConversation(false).isEmpty());
    }
}
