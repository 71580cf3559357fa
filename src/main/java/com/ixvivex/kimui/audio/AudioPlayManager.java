package com.ixvivex.kimui.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice note at a time with MediaPlayer, through the speaker or the earpiece. Starting a
 * new one stops the current one (onStop). stopPlay reports onStop; reset releases silently.
 */
public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer mediaPlayer;
    private IAudioPlayListener listener;
    private Uri playingUri;
    private AudioManager audioManager;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startPlay(Context context, Uri uri, boolean speakerOn, IAudioPlayListener listener) {
        stopPlay();
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(speakerOn);
        }
        this.listener = listener;
        this.playingUri = uri;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnCompletionListener(mp -> finish(true));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                finish(false);
                return true;
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (listener != null) {
                listener.onStart(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish(false);
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void stopPlay() {
        if (mediaPlayer != null) {
            finish(false);
        }
    }

    public synchronized void reset() {
        listener = null;
        release();
    }

    private synchronized void finish(boolean complete) {
        IAudioPlayListener l = listener;
        Uri uri = playingUri;
        listener = null;
        release();
        if (l != null) {
            if (complete) {
                l.onComplete(uri);
            } else {
                l.onStop(uri);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingUri = null;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
