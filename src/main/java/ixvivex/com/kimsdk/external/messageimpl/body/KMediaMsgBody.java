/*
 * Holds the fields shared by file, image, video and voice bodies: size, type, local and remote
 * locations, and transfer state, exposed through the MediaMsgBody getters. Only localPath,
 * remoteUrl and downloadStatus have setters; the two progress fields have none and start at 0.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import com.google.gson.annotations.SerializedName;

import ixvivex.com.kimsdk.external.message.body.MediaMsgBody;

public abstract class KMediaMsgBody extends KMessageBody implements MediaMsgBody {

    protected long fileLength;
    protected String mimeType;
    protected String localPath;

    protected String remoteUrl;
    protected int downloadStatus;
    protected int downloadProgress;
    /**
     * Gson writes and reads this field under the key "uploadPro", so renaming the Java field keeps
     * existing JSON readable but changing the annotation does not.
     */
    @SerializedName("uploadPro")
    protected int uploadProgress;

    public KMediaMsgBody(long fileLength, String mimeType, String localPath, String remoteUrl, int downloadStatus) {
        this.fileLength = fileLength;
        this.mimeType = mimeType;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.downloadStatus = downloadStatus;
    }

    @Override
    public long length() {
        return fileLength;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public String localPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String remoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public int downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public int downloadProgress() {
        return downloadProgress;
    }

    @Override
    public int uploadProgress() {
        return uploadProgress;
    }
}
