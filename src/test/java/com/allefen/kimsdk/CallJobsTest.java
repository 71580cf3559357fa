package com.allefen.kimsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allefen.kimsdk.kimchat.KimParameter;
import com.google.gson.JsonObject;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.KAudioActivity;
import com.ixvivex.kimui.ui.activity.KVideoActivity;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.model.SettingsManager;
import com.ixvivex.kl.personalhomepage.setting.activity.ChatAndMsgSettingActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kuliaobase.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import ixvivex.com.kimsdk.storage.MsgDbHelper;
import ixvivex.com.kimsdk.storage.UserDbHelper;
import media.kim.com.allefen.mediacontrol.AVClient;
import media.kim.com.allefen.mediacontrol.videocontrol.AVCollectManager;
import media.kim.com.allefen.network.CallManager;
import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.network.dispatcher.DispatcherController;
import media.kim.com.allefen.network.websocket.KimWebSocketClient;
import media.kim.com.allefen.network.websocket.WebSocketManager;
import media.kim.com.allefen.service.KeepService;
import media.kim.com.allefen.util.NetworkUtil;
import media.kim.com.allefen.util.SharedPreferencesUtils;
import media.kim.com.allefen.util.TipHelper;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls (C1-C12): from login and the chat with Bob, against the call stand-ins; Bob is a CallPeer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest extends AppTestBase {
    private Store.Account me, bob;
    private CallPeer peer;
    private MainActivity main;
    private ServiceController<KeepService> service;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A fresh process: the call SDK's singletons start empty; the device has a front and a back camera. */
    @Before
    public void device() {
        KimParameter k = KimParameter.getInstance();
        k.setMediaStatus(0);
        k.setTypeNumber(0);
        k.setMessage(false);
        k.setOnlinenum(0);
        k.setISVOICE(true);
        k.setISSHOCK(true);
        k.setConnected(false);
        k.setAudioframenum(0);
        k.setVideoframenum(0);
        AVClient.getInstance().setStartThread(false);
        // Robolectric quits the background loopers after each test: the SDK's looper threads start anew
        // (and the IM SDK's databases of an earlier test's user are closed, as a new process has them)
        ReflectionHelpers.setField(DispatcherController.getInstance(), "handler", null);
        for (Class<?> c : new Class<?>[]{TipHelper.class, KimWebSocketClient.class, MsgDbHelper.class, UserDbHelper.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        for (String f : new String[]{"handler", "looperWebscoketThread"}) ReflectionHelpers.setStaticField(WebSocketManager.class, f, null);
        for (String f : new String[]{"mHandler", "looperThread"}) ReflectionHelpers.setStaticField(KimWebSocketClient.class, f, null);
        ReflectionHelpers.setStaticField(KimWebSocketClient.class, "mContext", app);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null); // the settings of this start's Application
        SettingsManager.init(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The task is removed (KeepService ends a running call) and the service stops. */
    @After
    public void close() {
        if (service != null) {
            service.get().onTaskRemoved(new Intent());
            settle(300);
            service.destroy();
        }
        if (peer != null) peer.close();
    }

    // ---- C1-C12 ----

    /** C1: login starts KeepService and registers the user at the dispatcher: Bob's lookup brings the app into his room. */
    @Test
    public void c1_sdkStartsAndLogsInAtDispatcher() throws Exception {
        users();
        main = login(me, "secret123");
        assertEquals(me.actNo, SharedPreferencesUtils.getStringDate("userId"));
        startService();
        assertTrue(KimParameter.getInstance().isBroadCast() && KimParameter.getInstance().isMessage());
        peer.lookup(me.actNo);
        await(peer::together);
        assertEquals(bob.actNo + "_", KimParameter.getInstance().getRoomid().substring(0, bob.actNo.length() + 1));
    }

    /** C2: an audio call from the chat waits (offering P2P), is answered, exchanges frames, shows the timer, hangs up. */
    @Test
    public void c2_placeAudioCall() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        assertEquals("正在等待对方接受邀请...", text(call, com.ixvivex.kimui.R.id.video_remote_state));
        assertEquals(me.actNo, peer.last(4).get("currentuserid").getAsString());
        await(() -> peer.last(32) != null); // the direct (P2P) offer: this host's address towards the STUN host
        assertTrue(peer.last(32).get("sessioninfo").getAsString().startsWith("127.0.0.1:"));
        answered(call, false);
        audioFlows();
        screenshot(call, "c2_audio_call");
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(() -> peer.last(13) != null);
        assertEquals("已挂断", toast());
        assertTrue(call.isFinishing());
        shows(chat, "聊天时长 00:01");
    }

    /** C2: once the hung-up call's screen is gone, the device's audio is back in normal mode, speaker off. */
    @Test
    public void c2_hangUpRestoresAudioMode() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        answered(call, false);
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(call::isDestroyed);
        AudioManager am = app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }

    /** C3: a video call (its screen takes call controls from this app only): the camera's frames go out, Bob's come in, the camera switches, the views swap, hang-up. */
    @Test
    public void c3_placeVideoCall() throws Exception {
        SessionActivity chat = chat();
        KVideoActivity call = placeVideo(chat);
        callControlsFromAppOnly();
        answered(call, true);
        videoFlows();
        // the video call's own controls (C5): the back camera, then the remote picture full screen
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInSwitchCamera));
        await(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK);
        click(call.findViewById(com.ixvivex.kimui.R.id.video_surface_minScreen));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, call.findViewById(com.ixvivex.kimui.R.id.video_min_con).getLayoutParams().width);
        screenshot(call, "c3_video_call");
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(() -> peer.last(13) != null && peer.last(13).get("mediatype").getAsInt() == 1);
        shows(chat, "聊天时长 00:01");
    }

    /** C4: Bob calls: the screen rings (tone and vibration) and the rejection reaches Bob; the chat keeps "已拒绝"; his later calls ring. */
    @Test
    public void c4_receiveCallRingsAndIsRejected() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = incoming(KAudioActivity.class, false);
        assertEquals("邀请你进行语音通话...", text(call, com.ixvivex.kimui.R.id.video_remote_state));
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        screenshot(call, "c4_incoming_call");
        click(call.findViewById(com.ixvivex.kimui.R.id.imgReceiveCancel));
        await(() -> peer.last(3) != null);
        assertEquals(1, peer.last(3).get("status").getAsInt());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        shows(chat, "已拒绝");
        // Bob calls twice more: the first stops before its invite (the app waits in that room), the next (a new room) rings too
        peer.lookup(me.actNo);
        await(peer::together);
        KAudioActivity again = incoming(KAudioActivity.class, false);
        assertTrue(players.get(players.size() - 1).isPlaying());
        screenshot(again, "c4_second_incoming_call");
    }

    /** C5: an answered incoming call: mute and speaker switch the audio route, the timer counts, Bob hangs up. */
    @Test
    public void c5_inCallControls() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = incoming(KAudioActivity.class, false);
        click(call.findViewById(com.ixvivex.kimui.R.id.imgReceiveAnswer));
        await(() -> peer.last(3) != null);
        assertEquals(0, peer.last(3).get("status").getAsInt());
        TextView timer = call.findViewById(com.ixvivex.kimui.R.id.audio_call_time);
        await(() -> timer.isShown() && !timer.getText().toString().isEmpty());
        audioFlows();
        AudioManager am = app.getSystemService(AudioManager.class);
        boolean speaker = am.isSpeakerphoneOn();
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInMute));
        assertTrue(am.isMicrophoneMute());
        assertEquals("已静音", text(call, com.ixvivex.kimui.R.id.tvInMute));
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInHandsFree));
        assertEquals(!speaker, am.isSpeakerphoneOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:04", timer.getText().toString());
        screenshot(call, "c5_controls");
        peer.end(12, 0);
        await(call::isFinishing);
        assertEquals("对方已挂断", toast());
        shows(chat, "聊天时长 00:04");
    }

    /** C6: during a video call "切换到语音" tells Bob (16) and goes on in the audio screen, timer kept. */
    @Test
    public void c6_switchVideoToAudio() throws Exception {
        SessionActivity chat = chat();
        KVideoActivity video = placeVideo(chat);
        answered(video, true);
        videoFlows();
        click(video.findViewById(com.ixvivex.kimui.R.id.llInSwitchAudio));
        KAudioActivity call = open(video, KAudioActivity.class);
        await(() -> peer.last(16) != null);
        assertTrue(video.isFinishing());
        assertTrue(call.findViewById(com.ixvivex.kimui.R.id.audio_call_time).isShown());
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(() -> peer.last(13) != null);
        shows(chat, "聊天时长 00:0");
    }

    /** C7: cancelling before the answer tells Bob (11); an unanswered call gives up after 30 s as "对方忙". */
    @Test
    public void c7_cancelledAndUnansweredCalls() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(() -> peer.last(11) != null);
        assertEquals("已取消", toast());
        shows(chat, "已取消");
        call = placeAudio(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(call::isFinishing);
        assertEquals("对方忙", toast());
        shows(chat, "对方忙");
    }

    /** C7: a cancel sent before the call reached a room still answers its listener (not connected), so the screen can close. */
    @Test
    public void c7_cancelBeforeRoomAnswersListener() {
        AtomicBoolean answered = new AtomicBoolean();
        CallManager.getInstance().cancel("13800000001", "13800000002", 0, (ok, code) -> answered.set(!ok));
        await(answered::get);
    }

    /** C7: a cancel sent while an earlier message still waits goes out as itself and answers its own listener. */
    @Test
    public void c7_cancelBehindAnotherMessageKeepsItsListener() {
        List<Object> answered = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch busy = new CountDownLatch(1);
        CallManager.getInstance().cancel("13800000001", "13800000002", 0, (ok, code) -> answered.add(code));
        ReflectionHelpers.<Handler>getStaticField(WebSocketManager.class, "handler").post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        CallManager.getInstance().cancel("13800000001", "13800000002", 1, (ok, code) -> answered.add(code));
        CallManager.getInstance().cancel("13800000001", "13800000002", 2, (ok, code) -> answered.add(code));
        busy.countDown();
        await(() -> answered.size() == 3);
        assertEquals(Arrays.asList(100, 101, 102), answered);
    }

    /** C7: the audio call screen takes its hang-up and other call controls from this app only (not exported). */
    @Test
    public void c7_audioScreenTakesCallControlsFromAppOnly() throws Exception {
        placeAudio(chat());
        callControlsFromAppOnly();
    }

    /** The call screen's receiver of the call-control broadcasts is registered not exported. */
    private void callControlsFromAppOnly() {
        List<ShadowApplication.Wrapper> controls = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("com.allefen.websocket.hang.up")) controls.add(w);
        }
        assertFalse(controls.isEmpty());
        for (ShadowApplication.Wrapper w : controls) assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /** C8: the call record stands in the chat; tapping it calls again (video record: video screen). */
    @Test
    public void c8_callRecordInChatRedials() throws Exception {
        SessionActivity chat = chat();
        KVideoActivity call = placeVideo(chat);
        screenshot(call, "c8_video_waiting");
        click(call.findViewById(com.ixvivex.kimui.R.id.imgInCancel));
        await(() -> peer.last(11) != null);
        settle(600);
        click((View) text(chat.getWindow().getDecorView(), "已取消").getParent());
        assertNotNull(open(chat, KVideoActivity.class));
    }

    /** C9: vibration off in the chat settings: an incoming call rings without vibrating; sound off too: after a restart a call neither rings nor vibrates. */
    @Test
    public void c9_ringAndVibrateSettings() throws Exception {
        users();
        main = login(me, "secret123");
        startService();
        click(chatSettings().findViewById(R.id.rl_switch_vibrate));
        assertFalse(KimParameter.getInstance().isISSHOCK());
        KAudioActivity call = incoming(KAudioActivity.class, false);
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        click(call.findViewById(com.ixvivex.kimui.R.id.imgReceiveCancel));
        await(() -> peer.last(3) != null);
        click(chatSettings().findViewById(R.id.rl_switch_sound));
        // the next start: the call SDK's choices in memory are gone, the main screen logs the session in
        KimParameter.getInstance().setISVOICE(true);
        KimParameter.getInstance().setISSHOCK(true);
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> !KimParameter.getInstance().isISVOICE());
        players.clear();
        incoming(KAudioActivity.class, false);
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    /** C10: while a call runs, the chat refuses calls, camera and small video; the favourites refuse to play a voice. */
    @Test
    public void c10_inCallGuard() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        answered(call, false);
        String wait = app.getString(com.ixvivex.kimui.R.string.in_call_please_wait);
        for (String item : new String[]{"视频通话", "语音通话", "拍摄", "小视频"}) {
            ShadowToast.reset();
            menu(chat, item);
            assertEquals(item, wait, toast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        ChatsTestBase.api(me, "im-service/collect/save", "{\"type\":\"VOICE\",\"content\":\"hi.amr\",\"duration\":5,\"sourceType\":\"im-chat\",\"userName\":\"Bob\"}");
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 1));
        CollectListActivity favourites = open(main, CollectListActivity.class);
        ShadowToast.reset();
        View voice = text(favourites.getWindow().getDecorView(), "5''");
        while (!voice.hasOnClickListeners()) voice = (View) voice.getParent();
        click(voice);
        assertEquals(wait, toast());
    }

    /** C11: logging out during a call hangs it up and forgets the user in the call SDK. */
    @Test
    public void c11_logoutEndsCallAndSdk() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        answered(call, false);
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 6));
        SettingsActivity settings = open(main, SettingsActivity.class);
        click(rowAt(settings.findViewById(R.id.setListView), 4));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1));
        await(call::isFinishing);
        await(() -> peer.last(17) != null); // the app left the room (its socket closes before the hang-up goes out)
        assertEquals("", SharedPreferencesUtils.getStringDate("userId"));
        assertEquals("", KimParameter.getInstance().getLocalAccount());
        assertFalse(KimParameter.getInstance().isBroadCast());
    }

    /**
     * C12: the network drops and returns during a call: Bob is told (42); on its return the check
     * (stubs/bin/ping) passes and the app offers anew (42); P2P stays off (Bob takes up no offer), the relay carries on.
     */
    @Test
    public void c12_networkChangeKeepsCallOnRelay() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity call = placeAudio(chat);
        answered(call, false);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", 43);
        answer.addProperty("currentuserid", bob.actNo);
        answer.addProperty("userid", me.actNo);
        answer.addProperty("status", 0);
        for (boolean up : new boolean[]{false, true}) {
            JsonObject before = peer.last(42);
            network(up);
            await(() -> peer.last(42) != before);
            peer.send(answer);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the offline check finds the network back
        assertFalse(call.isFinishing());
        assertNotEquals(2, NetManager.getInstance().getTansportMode());
        int in = peer.audioIn.get();
        audioFlows();
        await(() -> peer.audioIn.get() > in);
    }

    /** Rule: a call from a friend I blacklisted does not ring (the call SDK asks the IM SDK's local list). */
    @Test
    public void c4_blacklistedCallerDoesNotRing() throws Exception {
        users();
        me.friends.get(bob.actNo).isBlacklist = true;
        main = login(me, "secret123");
        startService();
        peer.lookup(me.actNo);
        await(peer::together);
        peer.invite(false);
        assertNull(nextIntent(main, 3000));
        assertEquals(0, KimParameter.getInstance().getMediaStatus());
    }

    /** Other ends of a call: Bob refuses, a phone call comes in (hang-up), the network stays lost for three checks. */
    @Test
    public void c7_refusalPhoneCallAndLostNetworkEndCalls() throws Exception {
        SessionActivity chat = chat();
        KAudioActivity refused = placeAudio(chat);
        peer.answer(false, false);
        await(refused::isFinishing);
        assertEquals("对方已拒绝", toast());
        shows(chat, "对方已拒绝");
        KAudioActivity call = placeAudio(chat);
        answered(call, false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        await(() -> peer.last(13) != null);
        await(call::isFinishing);
        assertEquals("已挂断", toast());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        KAudioActivity again = placeAudio(chat);
        answered(again, false);
        network(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(again::isFinishing);
        assertEquals("网络异常,关闭通话", toast());
    }

    // ---- helpers ----

    /** Me and Bob, friends; Bob's side is a CallPeer registered at the dispatcher. */
    private void users() throws Exception {
        me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "secret123", "Bob");
        for (Store.Account[] p : new Store.Account[][]{{me, bob}, {bob, me}}) {
            Store.Friend f = new Store.Friend();
            f.actNo = p[1].actNo;
            f.groupNo = p[0].friendGroups.keySet().iterator().next();
            p[0].friends.put(f.actNo, f);
        }
        peer = new CallPeer(bob.actNo);
    }

    /** Starts the call SDK's service as the system would (Robolectric only records startService). */
    private void startService() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(KeepService.class.getName())) {
                if (service == null) service = Robolectric.buildService(KeepService.class, i).create();
                service.withIntent(i).startCommand(0, 1);
            }
        }
        assertNotNull(service);
    }

    /** Logs in and opens the chat with Bob from the contacts tab. */
    private SessionActivity chat() throws Exception {
        users();
        main = login(me, "secret123");
        startService();
        click(main.findViewById(R.id.tab_contact));
        View tab = main.findViewById(R.id.rvContent);
        click(row(text(tab, "我的好友")));
        click(row(text(tab, "Bob")));
        SessionActivity chat = open(main, SessionActivity.class);
        onTop(chat);
        return chat;
    }

    private KAudioActivity placeAudio(SessionActivity chat) {
        menu(chat, "语音通话");
        KAudioActivity call = open(chat, KAudioActivity.class);
        await(() -> peer.last(4) != null && peer.last(4).get("roomid").getAsString().equals(KimParameter.getInstance().getRoomid()));
        return call;
    }

    /** The video screen with the device's camera: its surface is created (Robolectric never does that itself). */
    private KVideoActivity placeVideo(SessionActivity chat) {
        menu(chat, "视频通话");
        KVideoActivity call = open(chat, KVideoActivity.class);
        SurfaceView local = call.findViewById(com.ixvivex.kimui.R.id.video_surface_fullScreen);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(local).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        await(() -> peer.last(8) != null);
        return call;
    }

    /** Bob answers; the call screen shows the running timer. */
    private void answered(Activity call, boolean video) throws Exception {
        peer.answer(video, true);
        TextView timer = call.findViewById(video ? com.ixvivex.kimui.R.id.video_call_time : com.ixvivex.kimui.R.id.audio_call_time);
        await(() -> timer.isShown() && timer.getText().length() > 0);
    }

    /** Bob calls me; the call screen the SDK opens. */
    private <T extends Activity> T incoming(Class<T> type, boolean video) throws Exception {
        peer.lookup(me.actNo);
        await(peer::together);
        peer.invite(video);
        return open(main, type);
    }

    /** Frames go both ways through the relay. */
    private void audioFlows() throws Exception {
        for (int i = 0; i < 20; i++) peer.frame(false, new byte[160]);
        await(() -> peer.audioIn.get() > 0 && KimParameter.getInstance().getAudioframenum() > 0);
    }

    /** Waits (15 s at most) for the condition; screens that finished meanwhile are destroyed, as the system does. */
    private void await(java.util.function.BooleanSupplier c) {
        assertTrue("timed out", waitFor(() -> {
            for (ActivityController<?> s : screens) {
                if (s.get().isFinishing() && !s.get().isDestroyed()) s.pause().stop().destroy();
            }
            return c.getAsBoolean();
        }, 15000));
    }

    /** The screen `from` started next, created and shown (its controller kept, see await). */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i = nextIntent(from, 20000);
        assertTrue(String.valueOf(i), i != null && type.getName().equals(i.getComponent().getClassName()));
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        screens.add(c);
        settle(200);
        return c.get();
    }

    /** Me tab, settings, chat and message settings. */
    private ChatAndMsgSettingActivity chatSettings() {
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 6));
        SettingsActivity settings = open(main, SettingsActivity.class);
        click(rowAt(settings.findViewById(R.id.setListView), 0));
        return open(settings, ChatAndMsgSettingActivity.class);
    }

    /** The row at the position of a list, laid out. */
    static View rowAt(RecyclerView list, int position) {
        AppTestBase.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The device's network goes down or up (Wi-Fi), as every context the app holds sees it, and the
     * system tells the receivers.
     */
    private void network(boolean up) {
        for (Context c : new Context[]{app, ReflectionHelpers.getStaticField(NetworkUtil.class, "context")}) {
            NetworkInfo wifi = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
            if (wifi != null) ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
    }

    /** The camera's preview frames go to Bob and his come in, through the relay. */
    private void videoFlows() throws Exception {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(AVCollectManager.getInstance(), "cameraCallback"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            peer.frame(true, new byte[32 * 24 * 3 / 2]);
        }
        await(() -> peer.videoIn.get() > 0 && KimParameter.getInstance().getVideoframenum() > 0);
    }

    /** The device's task list: the activity on top (the call SDK asks before opening its screen). */
    static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = a.getComponentName();
        shadowOf(a.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(t));
    }

    private static long lastClick;

    /**
     * A click as a user makes it: the app's click aspect, and Utils.isFastClick (also called when a
     * call is placed, which can run after the menu tap returns), drop clicks less than 500 ms apart.
     */
    static void click(View v) {
        long appLast = ReflectionHelpers.getStaticField(Utils.class, "lastClickTime");
        long wait = Math.max(lastClick, appLast) + 550 - System.currentTimeMillis();
        if (wait > 0) settle(wait);
        assertTrue(v.performClick());
        lastClick = System.currentTimeMillis();
        settle(50);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown text view whose text starts so (waits for it). */
    private TextView text(View root, String s) {
        TextView[] t = new TextView[1];
        await(() -> (t[0] = find(root, s)) != null);
        return t[0];
    }

    private void shows(Activity a, String s) {
        text(a.getWindow().getDecorView(), s);
    }

    static TextView find(View v, String s) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(s)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }

    /** The list row holding the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps "+" in the chat's input bar, then the menu item with that label. */
    private void menu(SessionActivity chat, String item) {
        View more = chat.findViewById(com.ixvivex.kimui.R.id.imgMore);
        if (find(chat.getWindow().getDecorView(), item) == null) click(more);
        click(row(text(chat.getWindow().getDecorView(), item)));
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }
}
