/*
 * Synchronized, lazily created singleton exposing native encoding. initAudio takes a long fd, an
 * opus sample rate and a channel count. encodeAudioData returns nothing, encodeAudioData2 returns
 * bytes, and endAudio ends encoding.
 */
package media.kim.com.allefen.jnimanager;

/**
 * 本类主要做开放编码库功能
 */
public class AudioEncoder {
    private static AudioEncoder mInstance;
    private AudioEncoder(){}
    public synchronized static AudioEncoder getInstance(){
        if(null == mInstance){
            mInstance = new AudioEncoder();
        }
        return mInstance;
    }

    public native void initAudio(long fd, int opus_samplerate, int opus_channels);
    public native void endAudio();
    public native void encodeAudioData(byte[] mPcm);
    public native byte[] encodeAudioData2(byte[] mPcm);
}
