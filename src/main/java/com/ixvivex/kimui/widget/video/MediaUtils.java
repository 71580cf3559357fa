package com.ixvivex.kimui.widget.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvivex.kimui.util.KCommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Camera preview on a SurfaceView and MediaRecorder recording into targetDir/targetName.
 * Recorder type 1 records video with sound; any other type records sound only.
 */
@SuppressWarnings("deprecation")
public class MediaUtils implements SurfaceHolder.Callback {

    private final Activity activity;
    private int offsetHeight;
    private int recorderType = 1;
    private File targetDir;
    private String targetName;
    private File targetFile;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private boolean isRecording;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera.Size previewSize;

    public MediaUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    public String getTargetFilePath() {
        return targetFile == null ? null : targetFile.getPath();
    }

    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecordSave();
        releaseCamera();
    }

    private void startPreview() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            previewSize = bestSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * The supported size whose shape is closest to the full screen (its height plus the
     * offset of the bars); sizes are landscape, the screen portrait.
     */
    private Camera.Size bestSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float ratio = (dm.heightPixels + offsetHeight) / (float) dm.widthPixels;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            float diff = Math.abs(size.width / (float) size.height - ratio);
            float bestDiff = Math.abs(best.width / (float) best.height - ratio);
            if (diff < bestDiff || (diff == bestDiff && size.width <= 1280 && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void record() {
        if (isRecording || targetDir == null) {
            return;
        }
        targetDir.mkdirs();
        targetFile = new File(targetDir, targetName);
        mediaRecorder = new MediaRecorder();
        try {
            if (recorderType == 1 && camera != null) {
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            }
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (recorderType == 1 && camera != null) {
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                if (previewSize != null) {
                    mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
                }
                mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
                mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            mediaRecorder.setOutputFile(targetFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    public void stopRecordSave() {
        if (!isRecording) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any data was written: the file is unusable.
            deleteTargetFile();
        }
        releaseRecorder();
    }

    public void stopRecordUnSave() {
        stopRecordSave();
        deleteTargetFile();
    }

    private void releaseRecorder() {
        isRecording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void deleteTargetFile() {
        if (targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }
    }

    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        releaseCamera();
        startPreview();
    }

    public void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /**
     * Saves the first frame as a JPEG beside the video and returns its path ("" on failure).
     */
    public String getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return "";
            }
            File thumb = new File(path.substring(0, path.lastIndexOf('.')) + "_thumb.jpg");
            out = new FileOutputStream(thumb);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumb.getPath();
        } catch (Exception e) {
            return "";
        } finally {
            KCommonUtils.close(out);
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Duration in milliseconds, 0 when unreadable.
     */
    public long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
