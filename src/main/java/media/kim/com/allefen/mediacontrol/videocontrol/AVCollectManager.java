package media.kim.com.allefen.mediacontrol.videocontrol;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import media.kim.com.allefen.network.NetManager;

/**
 * 视频两端的连接：本地摄像头帧交给 VideoSend 编码发送，收到的远端帧交给 VideoPlayDataRecQueue 解码播放
 */
public class AVCollectManager implements CameraSurfaceViewCallback.VideoCollectListener, NetManager.VideoRecListener {

    private static AVCollectManager mInstance;
    private CameraSurfaceViewCallback cameraCallback;
    private ImgsPlayerRender render;
    private String localId;
    private String remoteId;
    /**
     * local: {帧率, 宽, 高, 旋转角度, 镜像}; remote: {帧率, 宽, 高}
     */
    private int[] localVideoInfo;
    private int[] remoteVideoInfo;
    private int videoId = 0;

    private AVCollectManager() {
    }

    public static synchronized AVCollectManager getInstance() {
        if (mInstance == null) {
            mInstance = new AVCollectManager();
        }
        return mInstance;
    }

    public void setUserID(String localId, String remoteId) {
        this.localId = localId;
        this.remoteId = remoteId;
    }

    public void setLocalVideoInfo(int[] info) {
        localVideoInfo = info;
    }

    public void setRemoteVideoInfo(int[] info) {
        remoteVideoInfo = info;
    }

    /**
     * 本地预览挂到 surfaceView 上，远端画面由 render 绘制到 glSurfaceView
     */
    public void init(Context context, SurfaceView surfaceView, GLSurfaceView glSurfaceView,
                     ImgsPlayerRender render, CameraSurfaceViewCallback.LocalVideoInfo videoInfo) {
        this.render = render;
        cameraCallback = new CameraSurfaceViewCallback();
        cameraCallback.setContext(context);
        cameraCallback.setLocalVideoInfo(videoInfo);
        cameraCallback.setCollectListener(this);
        surfaceView.getHolder().addCallback(cameraCallback);
        NetManager.getInstance().addRecVideoBack(this);
    }

    /**
     * 换一个本地参数接收者，并重新打开摄像头以再次取得参数
     */
    public void addLocalVideoInfo(CameraSurfaceViewCallback.LocalVideoInfo videoInfo) {
        cameraCallback.setLocalVideoInfo(videoInfo);
        cameraCallback.restartCamae();
    }

    /**
     * 两端参数都有才开始编码发送
     */
    public boolean resumeSend() {
        if (localVideoInfo == null || remoteVideoInfo == null) {
            return false;
        }
        videoId = 0;
        VideoSend.getInstance().resume(localId, remoteId, localVideoInfo, remoteVideoInfo);
        return true;
    }

    public void resumeRec(boolean isResume) {
        render.setRemoteVideoInfo(remoteVideoInfo[0], remoteVideoInfo[1], remoteVideoInfo[2]);
        if (isResume) {
            VideoPlayDataRecQueue.getInstance().resume(render);
        } else {
            VideoPlayDataRecQueue.getInstance().againResume(render);
        }
    }

    public void startCollect() {
        cameraCallback.startCollect();
    }

    /**
     * 通话中重新进入视频界面：新的 render 接着播放
     */
    public void startPlayVideo() {
        resumeRec(false);
    }

    /**
     * needflush: 编码发送和解码播放已开启，需要一并停止
     */
    public void pause(boolean needflush) {
        cameraCallback.stopCollect();
        if (needflush) {
            VideoSend.getInstance().pause();
            VideoPlayDataRecQueue.getInstance().pause();
        }
    }

    public void switchCamera() {
        cameraCallback.switchCamera();
    }

    @Override
    public void onGotVideoData(byte[] yuvFrame, int angle, int mirror) {
        VideoSend.getInstance().pushVideoOriginalData(yuvFrame, System.currentTimeMillis(), ++videoId, angle, mirror);
    }

    @Override
    public void onRecVideoData(byte[] video, long time, int frame) {
        VideoPlayDataRecQueue.getInstance().pushVideoReceiverDecodeQueue(video, time, frame);
    }
}
