/*
 * Singleton bridge to native media-session code. createSession and openSession each store the
 * given MediaSessionRecListener and hand it to native code before asking native code to create or
 * open the session. The listener is therefore attached before the call its callbacks answer.
 * Session audio and video are sent with a timestamp, format value, source and session id. Incoming
 * frames reach listeners that are added separately through addAudioDataByMediaSession and
 * addVideoDataByMediaSession.
 */
package media.kim.com.allefen.jnimanager;

public class NativeP2pManager {

    private static NativeP2pManager mInstance;
    private MediaSessionRecListener mMediaSessionRecListener;

    public static synchronized NativeP2pManager getInstance() {
        if (mInstance == null) {
            mInstance = new NativeP2pManager();
        }
        return mInstance;
    }

    //create

    public native void createMediaSession(String id, int sessionType, int sourceType);
    public native void closeMediaSession();
    public native void openMediaSession(String id);
    public void createSession(String id, int sessionType, int sourceType, MediaSessionRecListener listener) {
        // Each call overwrites the stored listener, so only the latest one is kept on the Java
        // side.
        mMediaSessionRecListener = listener;
        addMediaSessionRecListener(mMediaSessionRecListener);
        createMediaSession(id, sessionType, sourceType);
    }

    public void openSession(String sessionId, MediaSessionRecListener listener) {
        mMediaSessionRecListener = listener;
        addMediaSessionRecListener(mMediaSessionRecListener);
        openMediaSession(sessionId);
    }
    public native void addMediaSessionRecListener(MediaSessionRecListener listener);
    public native void sendAudioDataByMediaSession(byte[] audioData, long timeStamp, int audioFmr, String source, String sessionId);
    public native void sendVideoDataByMediaSession(byte[] videoData, long timeStamp, int videoFmr, String source, String sessionId);

    //listener
    public native void addAudioDataByMediaSession(AudioDataByMediaSession listener);
    public native void addVideoDataByMediaSession(VideoDataByMediaSession listener);


    //callBacks
    public interface MediaSessionRecListener {
        void onRecCreateMediaSession(int id, String sessionId);

        void onRecOpenMediaSession(int sessionId);
    }

    public interface AudioDataByMediaSession {
        void onRecAudioDataByMediaSession(byte[] audioData, long timeStamp, int audioFmr);
    }

    public interface VideoDataByMediaSession {
        void onRecVideoDataByMediaSession(byte[] videoData, long timeStamp, int videoFmr);
    }
}
