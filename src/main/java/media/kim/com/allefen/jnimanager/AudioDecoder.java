/*
 * Synchronized, lazily created singleton exposing native decoding. Call init with a timestamp
 * first and uninit to end. decode returns nothing, while decode2 returns a byte array.
 */
package media.kim.com.allefen.jnimanager;

/**
 * 本类主要做开放解码库功能
 */
public class AudioDecoder {
    private AudioDecoder(){}
    private static AudioDecoder mInstance;
    public synchronized static AudioDecoder getInstance(){
        if(null == mInstance){
            mInstance = new AudioDecoder();
        }
        return mInstance;
    }

    public native void init(long timeStamp);
    public native void uninit();
    public native void decode(byte[] byteKVideoData);
    public native byte[] decode2(byte[] byteKVideoData);
}
