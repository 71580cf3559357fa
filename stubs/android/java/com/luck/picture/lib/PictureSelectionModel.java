// Stand-in for PictureSelector (com.luck.picture.lib): the picker's settings, kept as extras of the Intent
// that forResult starts. Settings that only style the original screens are accepted and unused.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent = new Intent();

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        intent.putExtra(PictureSelectorActivity.CAMERA, camera);
    }

    private PictureSelectionModel put(String key, Object value) {
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        return put("max", n);
    }

    public PictureSelectionModel minSelectNum(int n) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        return put("span", n);
    }

    public PictureSelectionModel selectionMode(int mode) {
        return put("mode", mode);
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return put("cameraButton", camera);
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return put("crop", crop);
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        put("ratioX", x);
        return put("ratioY", y);
    }

    public PictureSelectionModel compress(boolean compress) {
        return put("compress", compress);
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return put("minKb", kb);
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return put("cameraPath", path);
    }

    public PictureSelectionModel compressSavePath(String path) {
        return put("compressPath", path);
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> medias) {
        ArrayList<String> paths = new ArrayList<>();
        if (medias != null) {
            for (LocalMedia m : medias) {
                paths.add(m.getPath());
            }
        }
        intent.putStringArrayListExtra("selected", paths);
        return this;
    }

    public PictureSelectionModel theme(int style) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean b) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean b) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    public PictureSelectionModel glideOverride(int w, int h) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean b) {
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean b) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public void forResult(int requestCode) {
        selector.start(intent, requestCode);
    }
}
