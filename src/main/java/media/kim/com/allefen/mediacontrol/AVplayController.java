/*
 * Singleton that holds timing anchors for keeping audio and video playback in step. It stores the
 * collect and local times of the first audio and first video frame, the latest played audio
 * frame's collect time and frame count, and a running duration. Each anchor is set once per
 * session and cleared by end(). The video methods compare a frame's collect time with the audio
 * playback position from AudioPlayManager. They decide between waiting, dropping or playing within
 * a window of -140 to +90 ms.
 */
package media.kim.com.allefen.mediacontrol;

import media.kim.com.allefen.mediacontrol.audiocontrol.AudioPlayManager;
import media.kim.com.allefen.util.LogUtils;

public class AVplayController {

    private static final String TAG="AudioPlayController";
    private long startCollectTime;
    private long startLocalTime;
    private long audioPlayCollectTime;
    private long audioPlayLocalTime;
    private long duration;
    private long startVideoLocalTime;
    private long startVideoCollectTime;
    /**
     * Window bounds in ms for the audio-minus-video difference. A difference at or beyond either
     * bound triggers a correction in the judge methods.
     */
    private long minDifftime = -140;
    private long maxDifftime = 90;
    private int audioFraNum;

    private AVplayController(){

    }

    public long getDuration() {
        return duration;
    }



    /**
     * First call wins: later calls are ignored until end() zeroes the anchors. A real start time
     * of 0 would leave the anchor open to the next call.
     */
    public void setStartTime(long startTime, long localTime){
        if (startCollectTime != 0 || startLocalTime != 0) {
            return;
        }
        this.startCollectTime=startTime;
        this.startLocalTime=localTime;
    }

    public void setVideoStartTime(long startTime,long localTime){
        if (startVideoCollectTime != 0 || startVideoLocalTime != 0) {
            return;
        }
        this.startVideoCollectTime=startTime;
        this.startVideoLocalTime=localTime;
    }

    /**
     * Called from AudioRec.pause(), so the first frames of the next session set fresh anchors.
     * audioPlayLocalTime is not cleared here.
     */
    public void end() {
        startCollectTime=0;
        startLocalTime=0;
        startVideoLocalTime=0;
        startVideoCollectTime=0;
        duration=0;
        audioPlayCollectTime=0;
        audioFraNum=0;
    }

    public static synchronized AVplayController getInstance() {
        if (mInstance==null){
            mInstance=new AVplayController();
        }
        return mInstance;
    }

    private static AVplayController mInstance;

    /**
     * duration is the collect time elapsed since the audio anchor. For example, an anchor of 1000
     * and a collectTime of 3500 give 2500 ms. allnum is kept as the frame count; num is not used.
     */
    public void setAudioPlayTime(long collectTime, long localTime,int num,int allnum){
        audioPlayLocalTime = localTime;
        audioPlayCollectTime=collectTime;
        audioFraNum=allnum;
        duration=collectTime-startCollectTime;
    }

    public void setVideoPlayTime(long collectTime, long localTime,int frameNum,int allframeNum){
        long localtimeD = localTime - startVideoLocalTime;
        long collectTimeD = collectTime - startVideoCollectTime;
    }

    /**
     * Target local show time = startVideoLocalTime + (collectTime - startVideoCollectTime).
     * Example: anchors local 5000 and collect 2000, frame collect 2100, now 5060 gives 40, which
     * is capped to 30. A frame already past due gets 0.
     */
    public long getVideoSleepTime(long collectTime, long localTime,int framenum){
        long delay=0;
        if (startVideoCollectTime==0)
            return 0;
        long time=startVideoLocalTime+(collectTime-startVideoCollectTime)-localTime;
        if (time<0){
            delay=0;
        }else {
            delay=Math.min(time, 30L);
        }

        long localtimeD = localTime - startVideoLocalTime;
        long collectTimeD = collectTime - startVideoCollectTime;
        LogUtils.i(TAG,"getVideoSleepTime---"+" LocalTimeD:"+localtimeD+" collectTimeD:"+collectTimeD
        +"  framenum:"+framenum+" delay:"+delay);
        return delay;
    }

    public long getVideoSleepTime(long localtime){
        long d = localtime - startVideoLocalTime;
        if (d>=0)
        if (d>=40){
            return 0;
        }
        return 40;
    }

    /**
     * Returns 0 until both duration and the video anchor exist. difference = audio playback ms -
     * video elapsed ms. Audio 500 with video 300 gives 200, which is at least 90, so the result is
     * -1. Audio 100 with video 300 gives -200, so the result is 200. Anything inside the window
     * gives 0.
     */
    public long judgeVideoTime2(long collectTime, long localTime,int framenum,int allframeNum) {
        if (duration==0)
            return 0;
        if (startVideoCollectTime==0)
            return 0;
        long timedifference = AudioPlayManager.getAudioPlayTime();
        long difference =   timedifference - (collectTime -startVideoCollectTime);
        if (difference >= maxDifftime || difference <= minDifftime) {
            if (difference <= minDifftime) {
                return collectTime -startVideoCollectTime - timedifference;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Same window, but against getAudioShowTime's estimate, and -2 is passed through while audio
     * is not playing. At or below the lower bound it returns the overshoot: a difference of -200
     * gives -140 - (-200) = 60.
     */
    public long judgeVideoTime22(long collectTime, long localTime,int framenum,int allframeNum) {
        long audioShowTime = getAudioShowTime();
        if (audioShowTime==-2)
            return -2;
        if (startVideoCollectTime==0)
            return 0;

        long difference =   audioShowTime - collectTime ;
        if (difference >= maxDifftime || difference <= minDifftime) {
            if (difference <= minDifftime) {
                return minDifftime - difference;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Estimates the collect time of the audio now audible. Frames counted but not yet written are
     * audioFraNum - numRec, and each counts as 1024*1000/8000 = 128 ms, so 3 frames give 384 ms.
     * Returns -2 while the playback position is not positive.
     */
    private long getAudioShowTime(){
        int allFarmNum = audioFraNum;
        long audioNowFarmTime = AudioPlayManager.getAudioPlayTime();
        if (audioNowFarmTime<0)
            audioNowFarmTime=0;
        int audioErrorFarmNum = allFarmNum - AudioPlayManager.getNumRec();
        long bufferTime = (long) audioErrorFarmNum * 1024 * 1000 / 8000;
        long oneFarmShowTime = (getDuration() + 120L) - bufferTime-audioNowFarmTime;
        if (audioNowFarmTime>0){
            return audioPlayCollectTime-oneFarmShowTime;
        }else {
            return -2;
        }
    }


}
