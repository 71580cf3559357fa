/*
 * Singleton that sits between microphone capture, the network and the audio send and receive
 * pipelines. init() points the AudioRecordManager and NetManager callbacks at itself and caches
 * the local audio info and output latency. resume() starts recording, sending and receiving only
 * when both the local and remote info arrays are set. Captured buffers get an increasing audioId
 * and a wall-clock time before going to AudioSend, and received packets go to AudioRec with their
 * arrival time. pause() sets isStop so both callbacks drop data.
 */
package media.kim.com.allefen.mediacontrol.audiocontrol;

import android.text.TextUtils;

import media.kim.com.allefen.network.NetManager;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.MediaUtils;

public class AudioCollectManager implements AudioRecordManager.RecordListener,NetManager.AudioRecListener{

    private static final String TAG = "media:"+AudioCollectManager.class.getSimpleName();
    private AudioRecordManager audioRecordManager;
    private NetManager netManager;
    private AudioSend audioSend;
    private AudioRec audioRec;

    private String localId,remoteId;
    private int audioId=0;
    private long outputLatency;
    private int[] localAudioInfo,remoteAudioInfo;

    private boolean isStop=false;

    private static AudioCollectManager instance;

    private AudioCollectManager(){}

    private AudioRecordStartListener recordStartListener;

    public void setRecordStartListener(AudioRecordStartListener listener){
        recordStartListener=listener;
    }

    public interface AudioRecordStartListener{
        public void onRecordStart();
    }

    /**
     * Lazy creation without synchronization, unlike AVClient.getInstance.
     */
    public static AudioCollectManager getInstance(){
        if (instance==null)
            instance=new AudioCollectManager();
        return instance;
    }

    public int[] getLocalAudioInfo() {
        return localAudioInfo;
    }

    /**
     * Empty ids fall back to "u1" and "u2" instead of being rejected.
     */
    public void setUserID(String local,String remote){
        if (TextUtils.isEmpty(local)){
            local="u1";
        }
        if (TextUtils.isEmpty(remote)){
            remote="u2";
        }
        localId=local;
        remoteId=remote;
    }

    public void setRemoteAudioInfo(int[] info){

        remoteAudioInfo=info;

    }

    /**
     * Clears isStop, so callbacks pass data again after an earlier pause().
     */
    public void init(){

        isStop=false;
        audioRecordManager=AudioRecordManager.getInstance();
        audioRecordManager.setOnRecordListener(this);
        netManager=NetManager.getInstance();
        localAudioInfo=audioRecordManager.getAudioinfo();
        audioSend=AudioSend.getInstance();
        audioRec=AudioRec.getInstance();
        // outputLatency is later passed through AudioRec.resume into AudioPlayManager.audioInit.
        outputLatency=new MediaUtils().getOutputLatency();
        netManager.addAudioBack(this);
    }

    public void resume(){
        // localAudioInfo comes from init() and remoteAudioInfo from setRemoteAudioInfo. If either
        // is missing, resume logs and starts nothing.
        if (remoteAudioInfo==null||localAudioInfo==null){
            LogUtils.e(TAG,"remoteAudioInfo null or localAudioInfo null");
            return;
        }
        audioRecordManager.initAudioRecorder();
        audioRecordManager.startRecord();
        audioSend.resume(localId,remoteId,localAudioInfo);
        audioRec.resume(remoteAudioInfo, 0, outputLatency);
    }

    public void pause(){
        // The counter restarts, so the first frame of the next session gets id 1.
        audioId=0;
        isStop=true;
        audioRecordManager.stopRecord();
        audioSend.pause();
        audioRec.pause();
    }

    @Override
    public void onGotAudioData(byte[] data) {

        if (data == null || isStop)
            return;
        // Incremented before use, so the first frame sent carries id 1.
        audioId++;
        audioSend.pushAudioOriginalData(data,System.currentTimeMillis(),audioId);
    }

    @Override
    public void onRecAudioData(byte[] data, long collectTime, int frameNum) {

        // The arrival time is taken before the checks and is passed on as the local timestamp.
        long localTimeStamp = System.currentTimeMillis();
        if (data == null || isStop) {
            return;
        }
        audioRec.pushAudioRecData(data,collectTime,frameNum,localTimeStamp);
    }

}
