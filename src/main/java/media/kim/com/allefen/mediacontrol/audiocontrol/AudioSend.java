package media.kim.com.allefen.mediacontrol.audiocontrol;

import media.kim.com.allefen.jnimanager.AudioEncoder;
import media.kim.com.allefen.network.NetManager;

/**
 * 本端音频发送：每帧 PCM 编码后连同采集时间和帧号交给 NetManager
 */
public class AudioSend {

    private static AudioSend mInstance;
    private AudioEncoder audioEncoder;
    private String localId;
    private String remoteId;
    private boolean isStop = true;

    private AudioSend() {
    }

    public static synchronized AudioSend getInstance() {
        if (mInstance == null) {
            mInstance = new AudioSend();
        }
        return mInstance;
    }

    /**
     * localAudioInfo: {采样率, 声道数, 位深}
     */
    public synchronized void resume(String localId, String remoteId, int[] localAudioInfo) {
        this.localId = localId;
        this.remoteId = remoteId;
        audioEncoder = AudioEncoder.getInstance();
        audioEncoder.initAudio(0, localAudioInfo[0], localAudioInfo[1]);
        isStop = false;
    }

    public synchronized void pause() {
        if (!isStop) {
            isStop = true;
            audioEncoder.endAudio();
        }
    }

    public synchronized void pushAudioOriginalData(byte[] pcm, long timestamp, int frameNum) {
        if (isStop) {
            return;
        }
        NetManager.getInstance().sendAudioData(audioEncoder.encodeAudioData2(pcm), timestamp, frameNum, localId, remoteId);
    }
}
