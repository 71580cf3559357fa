/*
 * Singleton front end that forwards user ids, media info arrays and start/stop calls to the video
 * collect manager and the audio collect manager, which are also singletons. init() must run first,
 * because the setters check both manager fields and throw a RuntimeException while either is null.
 * initVideo registers this object as the audio record-start listener, so recording also starts
 * video collection, and stopVideo removes it. isStartThread records whether a talk session was
 * started and not yet stopped.
 */
package media.kim.com.allefen.mediacontrol;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceView;

import media.kim.com.allefen.mediacontrol.audiocontrol.AudioCollectManager;
import media.kim.com.allefen.mediacontrol.videocontrol.AVCollectManager;
import media.kim.com.allefen.mediacontrol.videocontrol.CameraSurfaceViewCallback;
import media.kim.com.allefen.mediacontrol.videocontrol.ImgsPlayerRender;

public class AVClient implements AudioCollectManager.AudioRecordStartListener{

    private static final String TAG="AVClient";
    private AVCollectManager avCollectManager;
    private AudioCollectManager audioCollectManager;
    private static AVClient mInstance;
    private boolean isStartThread=false;

    /**
     * Synchronized lazy creation: the first call builds the instance and later calls return that
     * same object.
     */
    public static synchronized  AVClient getInstance(){
        if (mInstance==null){
            mInstance=new AVClient();
        }
        return mInstance;
    }

    public  boolean isStartThread() {
        return isStartThread;
    }

    public  void setStartThread(boolean startThread) {
        this.isStartThread = startThread;
    }

    /**
     * Caches both manager singletons. The id and info setters below depend on these fields and
     * fail fast until this has run.
     */
    public void init(){
        avCollectManager=AVCollectManager.getInstance();
        audioCollectManager=AudioCollectManager.getInstance();
    }

    public void setUserID(String localid, String remoteid){
        // Both ids must be non-empty here, so the "u1"/"u2" fallback in
        // AudioCollectManager.setUserID is never reached through this path.
        if (TextUtils.isEmpty(localid)||TextUtils.isEmpty(remoteid)){
            throw new RuntimeException("id is null");
        }
        checkCollectManager(avCollectManager);
        checkCollectManager(audioCollectManager);

        avCollectManager.setUserID(localid,remoteid);
        audioCollectManager.setUserID(localid, remoteid);
    }

    public void setLocalVideoInfo(int[] info){
        checkCollectManager(avCollectManager);
        avCollectManager.setLocalVideoInfo(info);
    }

    public void setRemoteVideoInfo(int[] info){
        checkCollectManager(avCollectManager);
        avCollectManager.setRemoteVideoInfo(info);
    }

    public void setRemoteAudioInfo(int[] info){
        checkCollectManager(audioCollectManager);
        audioCollectManager.setRemoteAudioInfo(info);
    }

    /**
     * Shared precondition check: a null manager can only mean init() has not been called yet.
     */
    private void checkCollectManager(Object object){
        if (object==null){
            throw new RuntimeException("AVClient init() has to be called first ");
        }
    }

    public int[] getLocalAudioInfo(){
        checkCollectManager(audioCollectManager);
        return audioCollectManager.getLocalAudioInfo();
    }


    /**
     * Assumes init() has run, because it uses both manager fields without the null check. It also
     * subscribes this object to onRecordStart.
     */
    public void initVideo(Context context, SurfaceView surfaceView, GLSurfaceView glSurfaceView,
                          ImgsPlayerRender render,CameraSurfaceViewCallback.LocalVideoInfo videoInfo){
        avCollectManager.init(context,surfaceView,glSurfaceView,render,videoInfo);
        audioCollectManager.init();
        audioCollectManager.setRecordStartListener(this);

    }

    public void addVideoInfo(CameraSurfaceViewCallback.LocalVideoInfo videoInfo){
        avCollectManager.addLocalVideoInfo(videoInfo);
    }

    /**
     * resumeSend's result gates everything else. On false, nothing starts and isStartThread keeps
     * its old value. On true, audio resumes before video receive and collection start, and then
     * the flag is set.
     */
    public boolean startVideoTalk(){
        boolean flag=avCollectManager.resumeSend();
        if (flag) {
            audioCollectManager.resume();
            avCollectManager.resumeRec(flag);
            avCollectManager.startCollect();
            setStartThread(true);
        }
        return flag;
    }

    public void resumeStartVideo(){
        avCollectManager.startCollect();
        avCollectManager.startPlayVideo();
    }

    /**
     * Called from the audio side when recording begins, and restarts video collection. It fires
     * only while this object is registered, from initVideo until stopVideo.
     */
    @Override
    public void onRecordStart() {
        avCollectManager.startCollect();
    }

    /**
     * The listener is cleared first, so a late record-start callback cannot restart collection
     * after the pause. needflush is passed to the video pause, and audio pauses only when
     * isstopaudio is true.
     */
    public void stopVideo(boolean needflush,boolean isstopaudio){
        audioCollectManager.setRecordStartListener(null);
        avCollectManager.pause(needflush);
        if (isstopaudio)
            audioCollectManager.pause();
        setStartThread(false);
    }

    public void switchCamera(){
        avCollectManager.switchCamera();
    }

    public void initAudio(){
        audioCollectManager.init();
    }

    /**
     * Audio-only session: resumes audio without touching the video manager.
     */
    public void startAudioTalk(){
        audioCollectManager.resume();
        setStartThread(true);
    }

    public void stopAudio(){
        audioCollectManager.pause();
        setStartThread(false);
    }


}
