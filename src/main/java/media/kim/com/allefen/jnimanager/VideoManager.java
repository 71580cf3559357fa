/*
 * Synchronized, lazily created singleton exposing native video calls. initVideo takes the origin
 * width, height, frame rate and nOriginBiteRate plus four further ints, and returns a boolean.
 * encodeVideoData and decodeVideoData take frame data. The EncodeVideo and DecodeVideo interfaces
 * define the callbacks for encoded bytes and for decoded int arrays. free returns a boolean.
 */
package media.kim.com.allefen.jnimanager;

public class VideoManager {
    private static VideoManager mInstance;
    private VideoManager(){}
    public static synchronized VideoManager getInstance(){
        if(null == mInstance){
            mInstance = new VideoManager();
        }
        return mInstance;
    }

    public native boolean initVideo(int nOriginWidth, int nOriginHeight, int nOriginFramesPerSecond, int nOriginBiteRate, int b,int c,int d,int e);
    public native void encodeVideoData(byte[] byteKVideoData, String sender, String peer, int nChannel, int nSSRC, int flag);

    public native void addEncodeVideoCallBack(EncodeVideo encodeVideo);
    public native void addDecodeVideoCallBack(DecodeVideo decodeVideo);

    public native void decodeVideoData(byte[] videoData, long timestamp, int ssrc);

    public native boolean free();

    public interface EncodeVideo{
        /**
         * 视频返回
         * @param data 视频数据
         */
        void onReturnEncodeVideo(byte[] data);
    }

    public interface DecodeVideo{
        /**
         * 视频解码后返回
         * @param nIData 视频数据
         */
        void onReturnDecodeVideo(int[] nIData, long s, int n);
    }
}
