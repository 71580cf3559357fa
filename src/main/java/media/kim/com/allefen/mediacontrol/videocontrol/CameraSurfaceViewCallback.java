/*
 * Opens an Android camera on a background HandlerThread once the preview surface exists, shows the
 * preview on that surface and, while collection is on, turns each preview frame from NV21 into
 * I420, scales it and hands it to a VideoCollectListener. The SurfaceHolder callbacks start and
 * stop the thread and the camera. restartCamae and switchCamera post the same CameraThread
 * runnable again; its run method releases any open camera and opens currentCameraId. mCamera,
 * isStart, the size fields and cameraInfo are shared between the UI thread and the camera thread.
 * setContext must be called with an Activity before the surface is created, because run casts the
 * context to set the display orientation.
 */
package media.kim.com.allefen.mediacontrol.videocontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.ixvivex.kuliaobase.log.LogManager;

import media.kim.com.allefen.jnimanager.FormatChanger;
import media.kim.com.allefen.util.LogUtils;
import media.kim.com.allefen.util.MediaUtils;

/**
 * 摄像头管理类
 */

public class CameraSurfaceViewCallback implements SurfaceHolder.Callback {

    private static final String TAG = CameraSurfaceViewCallback.class.getSimpleName();

    private Context mContext;
    private Camera mCamera;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * A single runnable reused for every open or reopen of the camera; it also receives the
     * preview frames.
     */
    private CameraThread cameraThread;          //相机线程

    //界面宽度、高度
    private int width;
    /**
     * Size passed to CameraManage.setParameters when the camera opens: screen pixels from
     * setContext, replaced by the surface size once surfaceChanged runs.
     */
    private int height;

    /**
     * Target width and height (indexes 0 and 1) for scaling each frame, derived again from the
     * preview size on every open.
     */
    private int[] windowSize;

    private int pixelWidth;         //相机宽高
    private int pixelHeigh;

    /**
     * Gates forwarding of frames; frames that arrive while this is false are dropped, but their
     * buffer is still returned to the camera.
     */
    private boolean isStart = false;

    /**
     * Which camera run opens; it starts as the front camera and flips on each switchCamera.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private VideoCollectListener collectListener;

    private LocalVideoInfo localVideoInfo;

    /**
     * Passed through to CameraManage.setParameters on each open.
     */
    private int pixelLevel = 0;     //默认的设置

    public void setPixelLevel(int pixelLevel) {
        this.pixelLevel = pixelLevel;
    }

    public void setCollectListener(VideoCollectListener collectListener) {
        this.collectListener = collectListener;
    }

    public void setLocalVideoInfo(LocalVideoInfo localVideoInfo) {
        this.localVideoInfo = localVideoInfo;
    }

    public void setContext(Context context) {
        this.mContext = context;
        //获取屏幕宽，高
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A fresh thread and handler are created for each surface, so opening the camera and its
        // preview callbacks stay off the UI thread.
        mHandlerThread = new HandlerThread("video_collect_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        cameraThread = new CameraThread(surfaceHolder);
        mHandler.post(cameraThread);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Only stored here; the new size is used the next time CameraThread runs.
        this.width = w;
        this.height = h;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released before the thread quits; quitSafely still lets runs that are
        // already posted finish.
        CameraManage.stopCamera(mCamera);
        mCamera = null;

        //关闭线程
        if(mHandlerThread != null){
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        mHandler = null;
    }

    /**
     * Runs CameraThread again on the camera thread, which releases the current camera and reopens
     * currentCameraId with the current sizes and pixelLevel.
     */
    public void restartCamae(){
        if(cameraThread != null){
            mHandler.post(cameraThread);
        }
    }

    public void startCollect() {
        isStart = true;
    }

    /**
     * Clearing the preview callback stops frame delivery; if that call throws, the camera is
     * treated as unusable and the reference is cleared.
     */
    public void stopCollect() {
        isStart = false;
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
            } catch (Exception e) {
                mCamera = null;
                LogUtils.e(TAG,e.getMessage());
            }
        }
    }

    /**
     * Does nothing unless a camera is open and the camera thread is running.
     */
    public void switchCamera() {
        if(mCamera == null){
            return;
        }
        if(mHandler == null){
            return;
        }
        if(cameraThread == null){
            return;
        }

        if(currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }else{
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        // The old camera is fully released here, before the post, so the device is free when run
        // opens the other facing.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;

        mHandler.post(cameraThread);
    }

    /**
     * Runs on the camera thread: run configures the camera and registers this object as the
     * buffered preview callback, so onPreviewFrame is called on the thread that opened the camera.
     */
    private class CameraThread implements Runnable, Camera.PreviewCallback {

        private SurfaceHolder holder;

        private byte[] buffer;

        private int[] cameraInfo;

        public CameraThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // A camera still open from an earlier run (restartCamae) is released first, on this
            // thread, so it is not released while a preview frame is being processed.
            CameraManage.stopCamera(mCamera);
            //打开摄像头
            mCamera = CameraManage.openCamera(currentCameraId);
            if (mCamera != null) {
                //成功
                try {
                    // Every step from here to startPreview is inside the try, so any failure,
                    // including the Activity cast of mContext, releases the camera.
                    CameraManage.setParameters(mCamera, width, height,pixelLevel);

                    //获取相机参数
                    Camera.Parameters getParameters = mCamera.getParameters();
                    //图像每个像素所占的bit
                    int bitPerPix = ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat());

                    //得到相机的像素大小
                    Camera.Size cameraResolution = getParameters.getPreviewSize();
                    pixelWidth = cameraResolution.width;
                    pixelHeigh = cameraResolution.height;

                    // The frame buffer below is sized as bits per pixel * width * height / 8; for
                    // example, an NV21 preview (12 bits per pixel) at 640x480 needs 640 * 480 * 12
                    // / 8 = 460800 bytes. Only this one buffer is queued, so the next frame
                    // arrives only after the previous one has given it back.
                    windowSize = MediaUtils.getWindowSize(pixelWidth,pixelHeigh);

                    //帧数缓存buffer: 每个像素占用bit * 宽 * 高 / 8
                    //开辟空间
                    buffer = new byte[cameraResolution.width * cameraResolution.height * bitPerPix / 8];
                    //设置预览回调
                    mCamera.setPreviewCallbackWithBuffer(this);
                    //将分配的内存空间加入到缓冲区中
                    mCamera.addCallbackBuffer(buffer);
                    //调节摄像头方向
                    CameraManage.setCameraDisplayOrientation((Activity) mContext,currentCameraId,mCamera);

                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (Exception e) {
                    // A failure while configuring leaves no camera open.
                    CameraManage.stopCamera(mCamera);
                    mCamera = null;
                }
            } else {
                LogManager.IMMediaLog().file(TAG, "surfaceCreated 摄像头打开失败...");
            }

            //获取摄像头调节参数
            try {
                // Runs even when opening failed and mCamera is null; if it throws, cameraInfo
                // keeps its previous value (null on the first run).
                cameraInfo = CameraManage.getCamereParam(currentCameraId,mCamera);
                //将调节参数传递给外部引用
                if(localVideoInfo != null){
                    localVideoInfo.getLocalVideoParams(cameraInfo);
                }
            }catch (Exception e){
                mCamera = null;
            }
        }

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // The buffer is re-queued on every frame after processing, even when nothing is
            // forwarded, so the camera never runs out of buffers.
            try {
                if (collectListener != null && isStart) {
                    // Frames are not forwarded until camera parameters are available.
                    if(cameraInfo == null){
                        return;
                    }

                    //将nv21转i420
                    bytes = FormatChanger.getInstance().nv21ToI420(bytes, pixelWidth, pixelHeigh);
                    //缩放数据
                    bytes = FormatChanger.getInstance().scaleI420(bytes, pixelWidth, pixelHeigh, windowSize[0],
                            windowSize[1], 0);
                    // The frame is scaled from the preview size to windowSize; cameraInfo[3] and
                    // cameraInfo[4] go out as the listener's length and rotation arguments.
                    collectListener.onGotVideoData(bytes, cameraInfo[3], cameraInfo[4]);
                }
            } finally {
                try {
                    camera.addCallbackBuffer(buffer);
                } catch (Exception e) {
                    // Released meanwhile from the UI thread (surfaceDestroyed, switchCamera).
                    LogUtils.e(TAG,e.getMessage());
                }
            }
        }
    }

    /**
     * Receives each converted and scaled I420 frame on the camera thread.
     */
    public interface VideoCollectListener {
        void onGotVideoData(byte[] yuvFrame, int length, int rotation);
    }

    /**
     * Receives the array from CameraManage.getCamereParam after each camera open.
     */
    public interface LocalVideoInfo{
        void getLocalVideoParams(int[] data);
    }
}
