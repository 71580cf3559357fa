/*
 * Drives ImgsPlayer from a GLSurfaceView. Callers hand in a frame as an ARGB int array or as a
 * Bitmap; the renderer keeps it in mBitmap and requests a render, and onDrawFrame draws it on the
 * GL thread. The projection is computed from the bitmap's and the surface's aspect ratios so the
 * image keeps its proportions. When the surface size is known before any frame arrives, the
 * projection is built later, from onDrawFrame, once the first frame comes in.
 */
package media.kim.com.allefen.mediacontrol.videocontrol;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.ixvivex.kuliaobase.log.LogManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <br>
 * </b>标题：</b>ImgsPlayerrender <br>
 * </b>描述：</b>绑定好友视频播放器<br>
 * </b>详解：</b>播放器实体类，管理好友数据，openGLes的触发时机<br>
 */

public class ImgsPlayerRender implements GLSurfaceView.Renderer {
    public static final String TAG = ImgsPlayerRender.class.getSimpleName();

    private ImgsPlayer imgsPlayer;
    private GLSurfaceView glSurfaceView;
    /**
     * Set by each new frame; cleared once a deferred projection has been computed.
     */
    private boolean refreshFlag = false;
    /**
     * True until a projection has been built; after that, onDrawFrame does not rebuild it, and
     * only a surface size change does.
     */
    private boolean changeMaxtrix = true;

    private Bitmap mBitmap;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    private int width;
    private int height;

    public int remoteSample;
    public int remoteWidth;
    public int remoteHeight;

    /**
     * 构造函数
     */
    public ImgsPlayerRender(GLSurfaceView glSurfaceView){
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * 设置视频数据
     */
    public void setDataSouce(int[] bytes){
        // Needs setRemoteVideoInfo first; bytes must hold at least remoteWidth * remoteHeight ARGB
        // pixels, with each row remoteWidth entries long. A new bitmap is made for every frame.
        mBitmap = Bitmap.createBitmap(remoteWidth,remoteHeight,config).copy(config,true);

        if (mBitmap == null || mBitmap.isRecycled()) {
            LogManager.IMMediaLog().file(TAG, "BM null");
            return;
        }

        mBitmap.setPixels(bytes, 0, remoteWidth, 0, 0, remoteWidth, remoteHeight);
        refreshFlag = true;
        glSurfaceView.requestRender();
    }

    /**
     * 设置视频数据
     */
    public void setDataSouce(Bitmap bitmap){
        if (bitmap == null || bitmap.isRecycled()) {
            LogManager.IMMediaLog().file(TAG, "BM null");
            return;
        }
        refreshFlag = true;
        mBitmap = bitmap;
        glSurfaceView.requestRender();
    }

    /**
     * 设置远程采样、宽、高，用于渲染视频
     */
    public void setRemoteVideoInfo(int sample,int w,int h){
        this.remoteSample = sample;
        this.remoteWidth = w;
        this.remoteHeight = h;
    }

    /**
     * The player is created here because its constructor needs the GL context, which exists from
     * this point on.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        imgsPlayer = new ImgsPlayer();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
        // Without a frame there is no aspect ratio yet; onDrawFrame calls this method again once
        // data arrives.
        if (mBitmap == null) {
            return;
        }
        //设置视口
        gl.glViewport(0,0,w,h);
        //初始化产生投影的矩阵
        float bmpPropotion = (float) mBitmap.getWidth() / mBitmap.getHeight();
        // Example: a landscape 1920x1080 surface (ratio 1.778) showing a 640x480 frame (1.333)
        // takes the inner else branch, so x runs from -1.333 to 1.333 and y from -1 to 1, and the
        // quad fills 1440 by 1080 px, which is 4:3.
        float screenPropotion = (float) w / h;
        //判断是纵屏还是横屏
        if(w > h){
            if (bmpPropotion > screenPropotion) {
                //原始比例大于横屏比例
                Matrix.orthoM(imgsPlayer.getmProjectMatrix(), 0, -screenPropotion * bmpPropotion, screenPropotion * bmpPropotion, -1, 1, 3, 5);
            } else {
                //原始比例小于横屏比例
                Matrix.orthoM(imgsPlayer.getmProjectMatrix(), 0, -screenPropotion / bmpPropotion, screenPropotion / bmpPropotion, -1, 1, 3, 5);
            }
        }else {
            // Example: a portrait 1080x1920 surface (ratio 0.5625) with a 640x480 frame gives a =
            // 1.333 / 0.5625 = 2.37, so y runs from -2.37 to 2.37 and the quad is 1080 px wide and
            // 810 px high, again 4:3.
            if (bmpPropotion > screenPropotion) {
                //原始比例大于竖屏比例
                float a = 1f / screenPropotion * bmpPropotion;
                float b = -1f / screenPropotion * bmpPropotion;
                if (a < 1) {
                    Matrix.orthoM(imgsPlayer.getmProjectMatrix(), 0, -1, 1, -1, 1, 3, 5);
                } else {
                    Matrix.orthoM(imgsPlayer.getmProjectMatrix(), 0, -1, 1, b, a, 3, 5);
                }

            } else {
                //原始比例小于竖屏比例
                Matrix.orthoM(imgsPlayer.getmProjectMatrix(), 0, -1, 1, -bmpPropotion / screenPropotion, bmpPropotion / screenPropotion, 3, 5);
            }
        }

        //设置相机的位置，赋值各矩阵给图片摆放位置和方式
        Matrix.setLookAtM(imgsPlayer.getmViewMatrix(), 0,
                0, 0, 5.0f,
                0f, 0f, 0f,
                0f, 1f, 0f);
        //相机和投影的变换
        Matrix.multiplyMM(imgsPlayer.getmMVPMatrix(), 0, imgsPlayer.getmProjectMatrix(), 0, imgsPlayer.getmViewMatrix(), 0);
        changeMaxtrix = false;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (mBitmap == null) {
            return;
        }
        // Builds the deferred projection once both a new frame and a nonzero surface size exist.
        if(refreshFlag && changeMaxtrix){
            if(width != 0 && height != 0){
                this.refreshFlag = false;
                onSurfaceChanged(gl10,width,height);
            }
        }
        //清除颜色和深度缓冲
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // draw recycles mBitmap after uploading it, so later draws without new data show the same
        // texture again.
        imgsPlayer.draw(mBitmap);
    }
}
