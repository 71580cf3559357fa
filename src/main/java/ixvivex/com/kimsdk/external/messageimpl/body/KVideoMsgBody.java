/*
 * Describes a video message: the shared media fields plus a thumbnail held as a local path and/or
 * remote URL, and a duration. A local recording is built from thumbnail and video paths with
 * status 1, while remote videos use status 4; every constructor except the five-argument one
 * delegates to the eight-argument one. thumbUrl() chooses which thumbnail to display,
 * remoteThumbUrl() returns only the remote one, and the setters update thumbnail locations before
 * toJsonBody is called again.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import android.text.TextUtils;

import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class KVideoMsgBody extends KMediaMsgBody {

    private String localThumbPath;
    private String remoteThumbUrl;
    private long duration;

    /**
     * Length and type come from the video file, not the thumbnail; the remote URLs start empty.
     */
    public KVideoMsgBody(String thumbPath, String videoPath, long duration) {
        this(thumbPath, "", duration, FileUtils.getFileLength(videoPath), FileUtils.getFileType(videoPath),
                videoPath, "", 1);
    }

    public KVideoMsgBody(String localThumbPath, String remoteThumbUrl, String localPath, String remoteUrl, long duration, long fileLength, String mimeType) {
        this(localThumbPath, remoteThumbUrl, duration, fileLength, mimeType, localPath, remoteUrl, 4);
    }

    /**
     * Skips the thumbnail fields and duration, leaving them null and 0.
     */
    public KVideoMsgBody(long fileLength, String mimeType, String localPath, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
    }

    /**
     * Parameter order differs from the seven-argument form: fileLength comes before duration here,
     * and the local paths and type are empty.
     */
    public KVideoMsgBody(String videoThumbUrl, String videoUrl, long fileLength, long duration) {
        this("", videoThumbUrl, duration, fileLength, "", "", videoUrl, 4);
    }

    public KVideoMsgBody(String localThumbPath, String remoteThumbUrl, long duration, long fileLength, String mimeType, String localPath,
                         String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
        this.localThumbPath = localThumbPath;
        this.remoteThumbUrl = remoteThumbUrl;
        this.duration = duration;
    }


    /**
     * Same priority as the image thumbnail: a non-empty local path wins, then the remote URL, else
     * "", never null.
     */
    public String thumbUrl() {
        if (!TextUtils.isEmpty(localThumbPath)) {
            return localThumbPath;
        }

        if (!TextUtils.isEmpty(remoteThumbUrl)) {
            return remoteThumbUrl;
        }

        return "";
    }

    public long duration() {
        return duration;
    }


    /**
     * Maps a null remoteThumbUrl to "", so callers can use the result without a null check.
     */
    public String remoteThumbUrl() {
        if (!TextUtils.isEmpty(remoteThumbUrl)) {
            return remoteThumbUrl;
        }

        return "";
    }

    public void setRemoteThumbUrl(String remoteThumbUrl) {
        this.remoteThumbUrl = remoteThumbUrl;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this) ;
    }

    public static KVideoMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KVideoMsgBody.class) ;
    }

    @Override
    public String toString() {
        return "KVideoMsgBody{" +
                "fileLength=" + fileLength +
                ", mimeType='" + mimeType + '\'' +
                ", localPath='" + localPath + '\'' +
                ", localThumbPath='" + localThumbPath + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", remoteThumbUrl='" + remoteThumbUrl + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", duration=" + duration +
                ", downloadProgress=" + downloadProgress +
                ", uploadProgress=" + uploadProgress +
                '}';
    }

    @Override
    public int msgType() {
        return 4;
    }
}
