package com.ixvivex.kuliaobase.utils;

import android.content.Context;
import android.media.AudioManager;

import com.ixvivex.kuliaobase.app.KBaseApp;

/**
 * 通话用的 AudioManager 与音频焦点
 */
public class AudioManagerUtils {

    private static final AudioManagerUtils INSTANCE = new AudioManagerUtils();
    private final AudioManager.OnAudioFocusChangeListener listener = focusChange -> {
    };

    public static AudioManagerUtils getInstance() {
        return INSTANCE;
    }

    public AudioManager getManager() {
        return (AudioManager) KBaseApp.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 通话期间独占音频焦点，其它应用暂停播放 */
    public void requestAudioFocus() {
        getManager().requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void releaseFocus() {
        getManager().abandonAudioFocus(listener);
    }
}
