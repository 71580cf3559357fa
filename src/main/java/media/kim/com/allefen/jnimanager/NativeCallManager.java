/*
 * Singleton bridge to native call code. The static block loads six native libraries when the class
 * is initialized, before any native method can run. Callers register through registUdp, which
 * passes the receiver account and server address to registUser and then installs the
 * CallRegistListener. Audio and video go out with a timestamp, SSRC, sender and peer, and incoming
 * data is delivered to listeners added with addAudioBack and addRecVideoBack.
 */
package media.kim.com.allefen.jnimanager;

import android.text.TextUtils;

import com.ixvivex.kuliaobase.log.LogManager;

public class NativeCallManager {
    private static NativeCallManager mInstance;

    static {
        // A library that cannot be found makes loadLibrary throw UnsatisfiedLinkError, which fails
        // class initialization, so getInstance can never be reached.
        System.loadLibrary("pj.so.2");
        System.loadLibrary("kl_media");
        System.loadLibrary("Func");
        System.loadLibrary("WebRtcNs");
        System.loadLibrary("Speex");
        System.loadLibrary("Ajb");
    }

    public native void initUser(String userID, int nUserType);
    public native byte[] getMsgHead(int nMsgType, int nMsgLength);
    public native void registUser(String receiveID, String ip, int port);
    public native void resetUser();

    public native void sendAudioData(byte[] mAudio, long timeStamp, int nSSRC, String sender, String peek);
    public native void sendVideoData(byte[] mVideo, long timeStamp, int nSSRC, String sender, String peek);

    public native void addAudioBack(AudioRecListener mlistener);
    public native void addRecVideoBack(VideoRecListener videoRecListener);
    public native void addRegistBack(CallRegistListener mRegistBack);

    public native int[] getMsgType(byte[] mMsgHead);

    public interface AudioRecListener {
        void onRecAudioData(byte[] mAudioData, long timeStamp, int nSSRC);
    }

    public interface VideoRecListener {
        void onRecVideoData(byte[] mVideoData, long timeStamp, int nSSRC);
    }

    public interface CallRegistListener {
        void onRecCallStatus(int nStatus);

        void onRecCallAddr(int nStatus, String receivety, int port);
    }

    public static synchronized NativeCallManager getInstance() {
        if (null == mInstance) {
            mInstance = new NativeCallManager();
        }
        return mInstance;
    }

    /**
     * 注册
     *
     * @param receivety        接收方账号
     * @param ip        服务器IP
     * @param port      服务器Port
     * @param mRegistBack 注册回调监视器
     */
    public void registUdp(String receivety, String ip, int port, CallRegistListener mRegistBack){
        // TextUtils.isEmpty is true for a null or empty ip. In that case the call only logs ip and
        // port: registUser is not called and mRegistBack is not installed.
        if(TextUtils.isEmpty(ip)){
            LogManager.IMMediaLog().file("media:NativeCallManager",ip+"-----"+port);
        } else {
            registUser(receivety,ip,port);
            addRegistBack(mRegistBack);
        }
    }
}
