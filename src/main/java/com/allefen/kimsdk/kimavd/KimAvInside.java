/*
 * Opens the audio or video call screen for an outgoing call unless that screen is already in
 * front. callViOAi keeps the context, callback and type in fields and asks isActivityTop whether
 * the chosen activity class is at the top of the running task; if it is, the callback gets false.
 * Otherwise it clears shared call state in KimParameter and the media controls when no call is in
 * progress, answers true, switches gesture handling off and starts the activity with both ids as
 * extras. The callback is dropped after one answer.
 */
package com.allefen.kimsdk.kimavd;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.allefen.kimsdk.AudioControl;
import com.allefen.kimsdk.VideoControl;
import com.allefen.kimsdk.kimchat.KimParameter;
import com.ixvivex.kuliaobase.utils.GestureManager;

import media.kim.com.allefen.network.websocket.KimWebSocketBroad;

class KimAvInside extends KimAvdMethod {

    private Context mContext;
    private KimMessageCallBack mKimMessageCallBack;
    private int mtype = 0;
    @Override
    void callViOAi(Context context, String localId, String remoteId, int type, KimMessageCallBack kimMessageCallBack) {
        mKimMessageCallBack = kimMessageCallBack;
        mContext = context;
        mtype = type;
        // With a null callback nothing happens at all: no top check, no reset and no activity
        // start.
        if (mKimMessageCallBack != null) {
            boolean isTop = false;
            // Type 1 picks the video activity; every other value, including the 0 sent by
            // getConnectAudio, picks the audio one.
            if (mtype == 1) {
                isTop = isActivityTop(KimParameter.getInstance().getGoVideoActivity(), context);
            } else {
                isTop = isActivityTop(KimParameter.getInstance().getGoAudioActivity(), context);
            }
            if (isTop) {
                mKimMessageCallBack.onResutl(false);
            } else {
                // 1: 通话中
                if (KimParameter.getInstance().getMediaStatus() != 1) {
                    /****初始化缓存内容****/
                    KimParameter.getInstance().setRoomid(null);
                    // Skipped while mediaStatus is 1, so a call in progress keeps its room, server
                    // address and timers.
                    KimParameter.getInstance().setWebSocketSrvPort(-1);
                    KimParameter.getInstance().setWebSocketSrvIP(null);
                    KimWebSocketBroad.getInstance().isCap = false;
                    AudioControl.getInstance().audioTime = 0;
                    VideoControl.getInstance().videoTime = 0;
                }
                mKimMessageCallBack.onResutl(true);
                /****关闭手势****/
                if (GestureManager.getInstance().isOpenGesture() && !GestureManager.getInstance().getIsIgnoreGesture()) {
                    GestureManager.getInstance().setIsIgnoreGesture(true);
                    GestureManager.getInstance().setAddMedia(false);
                }
                Intent intent = new Intent();
                // NEW_TASK lets the start work from a non-Activity context such as the application
                // context; CLEAR_TOP brings an existing instance of the activity forward and
                // closes those above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (mtype == 1) {
                    intent.setClass(mContext, KimParameter.getInstance().getGoVideoActivity());
                } else {
                    intent.setClass(mContext, KimParameter.getInstance().getGoAudioActivity());
                }
                intent.putExtra("remoteId", remoteId);
                intent.putExtra("localId", localId);
                mContext.startActivity(intent);
            }
            mKimMessageCallBack = null;
        }
    }

    /**
     * Compares the class name of the top activity in the first task returned by getRunningTasks(1)
     * with the given class; an empty task list would make get(0) throw.
     */
    private boolean isActivityTop(Class activityClass, Context context) {
        ActivityManager activityManager = (ActivityManager) (context
                .getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningTaskInfo runningTaskInfo = activityManager
                .getRunningTasks(1).get(0);
        String currentClassName = runningTaskInfo.topActivity.getClassName();
        return currentClassName.equals(activityClass.getName());
    }
}
