/*
 * Singleton receive side. Packets from AudioCollectManager go into clAjb under a lock, and one
 * decode thread pulls frames, decodes them with the Speex decoder at 8000 Hz and hands the PCM to
 * AudioPlayManager. resume() builds a new decoder and clAjb, sets up playback from the remote info
 * array and restarts the thread. pause() stops the thread, destroys the decoder, clears
 * AVplayController timing and releases the track. isStop gates both pushing and the decode loop.
 */
package media.kim.com.allefen.mediacontrol.audiocontrol;

import HeavenTao.Audio.Ajb;
import HeavenTao.Audio.SpeexDecoder;

import com.ixvivex.kuliaobase.log.LogManager;

import media.kim.com.allefen.mediacontrol.AVplayController;
import media.kim.com.allefen.util.MediaUtils;

public class AudioRec {
    private static AudioRec mInstance;
    private final Object AUDIO_REC_DECODE_SYNCHRONIZATION = new Object();
    Ajb clAjb;
    private SpeexDecoder speexDecoder;
    private AudioDecodeThread mAudioDecodeThread;

    private static final String TAG="media:"+AudioRec.class.getSimpleName();

    private static final int REC_IDB = 160;       // 接收缓存长度。
    private AVplayController aVplayController;
    private boolean isStop=false;

    private AudioRec(){};

    /**
     * Lazy creation, with the null check repeated under the class lock.
     */
    public static AudioRec getInstance(){
        if (mInstance==null){
            synchronized (AudioRec.class){
                if (mInstance==null){
                    mInstance=new AudioRec();
                }
            }
        }
        return mInstance;
    }

    public void resume(int[] remoteAudioInfo,int desiredFrames,long outputLatency){
        isStop=false;
        speexDecoder=new SpeexDecoder();
        // Init failures of the decoder and of clAjb are only logged, and resume carries on.
        long nRet = speexDecoder.Init(8000);
        if (nRet != 0) {
            LogManager.IMMediaLog().file("resume","解码初始化失败");
        }
        clAjb = new Ajb();
        nRet = clAjb.Init(8000, REC_IDB, 0);
        if (nRet != 0) {
            LogManager.IMMediaLog().file(TAG,"初始化自适应抖动缓冲器类对象失败！返回值："
                    + nRet);
        }
        MediaUtils mediaUtils=new MediaUtils();
        // The remote info array needs at least three entries: index 0 is the sample rate, index 1
        // goes to audioIsStereo and index 2 to audioIs16Bit.
        AudioPlayManager.audioInit(remoteAudioInfo[0], mediaUtils.audioIs16Bit(remoteAudioInfo[2]),
                mediaUtils.audioIsStereo(remoteAudioInfo[1]), desiredFrames, outputLatency);
        aVplayController=AVplayController.getInstance();
        initTask();
    }

    private void initTask(){
        startAudioDecodeThread();
    }

    private void startAudioDecodeThread(){
        // Any earlier thread is interrupted and dropped before a new one is built, so this field
        // refers to one decode thread at most.
        stopThread();
        if (mAudioDecodeThread==null){
            mAudioDecodeThread=new AudioDecodeThread("audio_decode_thread");
        }
        if (!mAudioDecodeThread.isAlive()){
            mAudioDecodeThread.start();
        }
    }

    /**
     * isStop is set first so pushes and the loop stop. Then the thread is stopped, the decoder
     * destroyed, the sync anchors cleared, the track released and playAfterTime zeroed.
     */
    public void pause(){
        isStop=true;
        stopThread();
        if (speexDecoder!=null){
            speexDecoder.Destory();
            speexDecoder=null;
        }

        if (aVplayController!=null)
            aVplayController.end();

        AudioPlayManager.audioQuit();
        AudioPlayManager.setPlayAfterTime(0);
    }

    private void stopThread(){

        if (mAudioDecodeThread!=null){
            mAudioDecodeThread.interrupt();
            try {
                // Waits at most 30 ms, and an InterruptedException here is ignored.
                mAudioDecodeThread.join(30);
            } catch (InterruptedException e) {
            }
            mAudioDecodeThread=null;
        }

    }

    public void pushAudioRecData(byte[] data,long collectTime,int frameNum,long localTime){
        if (isStop){
            return;
        }
        // Shares its lock with the decode loop, so puts into and gets from clAjb never interleave.
        synchronized (AUDIO_REC_DECODE_SYNCHRONIZATION) {
            if(clAjb != null) {
                clAjb.PutByteAudioData(data, data.length, collectTime);
            }
            AUDIO_REC_DECODE_SYNCHRONIZATION.notifyAll();
        }
    }

    class AudioDecodeThread extends Thread {

        private int iTemp;

        public AudioDecodeThread(String threadname) {
            super(threadname);
        }

        @Override
        public void run() {
            // The interrupt from stopThread() ends the loop too, also while isStop is false.
            while (!isStop && !isInterrupted()) {
                // Fresh buffers on each pass, so a frame dropped on the last pass leaves nothing
                // behind.
                byte sDataForDecode[] = new byte[REC_IDB];
                short sDataForPlay[] = new short[REC_IDB];
                Integer sDataForDecodeLen = new Integer(REC_IDB);
                synchronized (AUDIO_REC_DECODE_SYNCHRONIZATION) {
                    if (clAjb != null)
                        clAjb.GetByteAudioData(sDataForDecode, sDataForDecodeLen);
                    // A zero length means no frame was taken, so nothing is played on this pass.
                    if (sDataForDecodeLen != 0) {
                        try {
                            iTemp = speexDecoder.Decode(sDataForDecode, sDataForDecodeLen, sDataForPlay);
                        } catch (Exception e) {
                            LogManager.IMMediaLog().file(TAG,"speexDecoder error");
                        }
                        // A nonzero decoder result is logged and the frame is dropped.
                        if (iTemp != 0){
                            LogManager.IMMediaLog().file(TAG,"clSpeexDecoder.Decode() 出错！错误码：" + iTemp);
                            sDataForPlay = null;
                        }
                    } else {
                        sDataForPlay = null;
                    }
                }
                // The write happens outside the lock, so a slow track write does not block
                // pushAudioRecData.
                if (sDataForPlay!=null)
                AudioPlayManager.audioWriteByteBuffer(sDataForPlay);


            }
        }
    }
}
