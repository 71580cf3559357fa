/*
 * Builds, and creates where needed, storage directories for pictures and for per-user cache files.
 * Session and collect cache folders follow base + userNo + module + type, where base is the app
 * folder under external storage when the SD card is available and the internal cache directory
 * otherwise. ROOT_DIR reads KimUI's context while this class is initialized, so KimUI.ins().init
 * must have run before the first use. The directory getters create missing folders with mkdirs.
 */
package com.ixvivex.kimui.app;

import android.os.Environment;

import com.ixvivex.kimui.util.KCommonUtils;

import java.io.File;

public class KimUIFileHelper {

    private static final class KimUIFileHelperHolder {
        private static final KimUIFileHelper INSTANCE = new KimUIFileHelper();
    }

    public static KimUIFileHelper ins() {
        return KimUIFileHelperHolder.INSTANCE;
    }

    private static final String IXVIVEX = "Ixvivex";
    private static final String IXVIVEX_TEMP = "IxvivexTemp";
    private static final String ROOT_DIR = "Android/data/" + KimUI.ins().context().getPackageName();
    private static final String COLLECT_MODULE = "collect";
    private static final String SESSION_MODULE = "session";
    private static final String VIDEO_TYPE = "video";
    private static final String VOICE_TYPE = "voice";
    private static final String FILE_TYPE = "file";

    /**
     * Path segment for the current user; set it before fetching cache dirs, or files go under
     * "default".
     */
    private String userNo = "default";

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    //拍照临时存储路径
    public String getCameraOutPath() {
        // Returns a relative path only, e.g. "/Pictures/Ixvivex/". Nothing is created here.
        return File.separator + Environment.DIRECTORY_PICTURES + File.separator + IXVIVEX + File.separator;
    }

    //拍照压缩输出路径
    public String getCameraCompressOutPath() {
        // Folder under the public Pictures directory; returns its absolute path without a trailing
        // separator, or an empty string when it is missing and mkdirs fails.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + IXVIVEX_TEMP + File.separator;
        File localFile = new File(path);
        if (localFile.exists() && localFile.isDirectory()) {
            return localFile.getAbsolutePath();
        } else {
            boolean makeOK = localFile.mkdirs();
            if (makeOK) {
                return localFile.getAbsolutePath();
            } else {
                return "";
            }
        }
    }

    //保存图片路径
    public String getSaveImagePath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + IXVIVEX + File.separator;
        File localFile = new File(path);
        if (localFile.exists() && localFile.isDirectory()) {
            return localFile.getAbsolutePath();
        } else {
            boolean makeOK = localFile.mkdirs();
            if (makeOK) {
                return localFile.getAbsolutePath();
            } else {
                return localFile.getAbsolutePath();
            }
        }
    }

    //语音缓存文件夹
    public String getVoiceCacheDir() {
        return getSessionCacheDir(VOICE_TYPE);
    }

    //视频缓存文件夹
    public String getVideoCacheDir() {
        return getSessionCacheDir(VIDEO_TYPE);
    }

    //网络文件缓存文件夹
    public String getFileCacheDir() {
        return getSessionCacheDir(FILE_TYPE);
    }

    //收藏语音缓存文件夹
    public String getCollectVoiceCacheDir() {
        return getCollectCacheDir(VOICE_TYPE);
    }

    //收藏视频缓存文件夹
    public String getCollectVideoCacheDir() {
        return getCollectCacheDir(VIDEO_TYPE);
    }

    //收藏网络文件缓存文件夹
    public String getCollectFileCacheDir() {
        return getCollectCacheDir(FILE_TYPE);
    }


    /**
     * Example: with external storage and userNo "u1", the voice type gives
     * .../Android/data/<package>/u1/session/voice/ with a trailing separator, or null if the
     * directories cannot be created.
     */
    private String getSessionCacheDir(String type) {
        String cachePath = getIxvivexCacheDir();
        String path = cachePath + userNo + File.separator + SESSION_MODULE + File.separator + type + File.separator;
        if (createDirs(path)) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Same layout as the session dirs but under the collect module, e.g. .../u1/collect/file/.
     */
    private String getCollectCacheDir(String type) {
        String cachePath = getIxvivexCacheDir();
        String path = cachePath + userNo + File.separator + COLLECT_MODULE + File.separator + type + File.separator;
        if (createDirs(path)) {
            return path;
        } else {
            return null;
        }
    }

    private String getIxvivexCacheDir() {
        StringBuilder builder = new StringBuilder();
        // Each non-null base ends with a separator, so userNo is appended directly.
        if (KCommonUtils.isSDCardEnableByEnvironment()) {
            builder.append(getExternalStoragePath());
        } else {
            builder.append(getCachePath());
        }
        return builder.toString();
    }

    private String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_DIR + File.separator;
        return path;
    }

    private String getCachePath() {
        // Internal app cache directory, used when external storage is not available.
        File cacheDirFile = KimUI.ins().context().getCacheDir();
        if (cacheDirFile == null) {
            return null;
        }
        String cachePath = cacheDirFile.getAbsolutePath() + "/";
        return cachePath;
    }

    private boolean createDirs(String dirs) {
        File file = new File(dirs);
        // An existing directory counts as success; mkdirs returns false when a plain file already
        // sits at this path.
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

}
