package media.kim.com.allefen.mediacontrol.videocontrol;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

import media.kim.com.allefen.util.LogUtils;

/**
 * 相机工具；id 为朝向（Camera.CameraInfo.CAMERA_FACING_FRONT / BACK），没有该朝向时用第一个相机
 */
public class CameraManage {
    private static final String TAG = "media:CameraManage";

    private CameraManage() {
    }

    private static int getCameraIndex(int facing, Camera.CameraInfo info) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        if (count > 0) {
            Camera.getCameraInfo(0, info);
            return 0;
        }
        return -1;
    }

    public static Camera openCamera(int id) {
        int index = getCameraIndex(id, new Camera.CameraInfo());
        if (index < 0) {
            return null;
        }
        try {
            return Camera.open(index);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, e.getMessage());
            return null;
        }
    }

    public static void stopCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    /**
     * 预览格式 NV21；预览尺寸取不超过界面大小、面积最接近 640x480x(pixelLevel+1) 的一个
     */
    public static void setParameters(Camera camera, int width, int height, int pixelLevel) {
        Camera.Parameters parameters = camera.getParameters();
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        long target = 640L * 480 * (pixelLevel + 1);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            boolean fits = Math.max(size.width, size.height) <= longSide && Math.min(size.width, size.height) <= shortSide;
            if (!fits) {
                continue;
            }
            if (best == null || Math.abs((long) size.width * size.height - target)
                    < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        if (best == null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height < best.width * best.height) {
                    best = size;
                }
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
    }

    public static void setCameraDisplayOrientation(Activity activity, int id, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraIndex(id, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * {帧率, 预览宽, 预览高, 画面旋转角度, 是否镜像(前置 1)}
     */
    public static int[] getCamereParam(int id, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraIndex(id, info);
        int mirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
        return new int[]{parameters.getPreviewFrameRate(), size.width, size.height, info.orientation, mirror};
    }
}
