/*
 * Lazily created singleton exposing native audio calls. First set up frame size, filter length and
 * sample rate, then process frames with echo data, then exit.
 */
package media.kim.com.allefen.audio;

public class AudioSpeex {
    private static AudioSpeex mInstance;
    private AudioSpeex (){}

    public static AudioSpeex getInstance(){
        if (null == mInstance){
            mInstance = new AudioSpeex();
        }
        return mInstance;
    }

    public native int initAudioAec(int frameSize, int filterLength, int sample_rate);
    public native byte[] audioAecProc(byte[] audioData, byte[] echoData, byte[] outData);
    public native int exitSpeexDsp();
}
