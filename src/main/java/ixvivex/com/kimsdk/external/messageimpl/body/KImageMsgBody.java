/*
 * Describes an image message: the shared media fields plus thumbnail locations, an origin flag and
 * pixel size. A local image being sent is built with status 1, remote images with status 4 or a
 * caller-given status, and all but the five-argument constructor funnel into the eight-argument
 * one. thumbUrl() picks the thumbnail to show, and the setters fill in thumbnail and size details
 * after construction, before toJsonBody serializes them.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import android.text.TextUtils;

import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class KImageMsgBody extends KMediaMsgBody {

    private String localThumbPath; // 缩略图路径
    private String remoteThumbUrl; // 缩略图下载地址
    /**
     * Stored as an int; only the value 1 reads as true in isOrigin().
     */
    private int isOrigin; // 是否为原图
    private int imageWidth; // 图片宽度
    /**
     * No constructor sets width or height, so both stay 0 until the setters run.
     */
    private int imagHeight; // 图片高度

    /**
     * Delegates to the local-path constructor with an empty path and isOrigin 0, so length and
     * type come from FileUtils applied to an empty path.
     */
    public KImageMsgBody() {
        this("", 0);
    }

    public KImageMsgBody(String localPath, int isOrigin){
        this("", "", isOrigin, FileUtils.getFileLength(localPath), FileUtils.getFileType(localPath),
                localPath, "", 1);
    }

    public KImageMsgBody(String localThumbPath, String remoteUrl, int isOrigin) {
        this("", "", isOrigin, 0, "", localThumbPath, remoteUrl, 4);
    }

    /**
     * Both thumbnail and original image are remote; length 0 and an empty type are stored, and the
     * download status is the caller's.
     */
    public KImageMsgBody(String thumbUrl, String originUrl, int isOrigin, int downloadStatus) {
        this("", thumbUrl, isOrigin, 0, "", "", originUrl, downloadStatus);
    }

    public KImageMsgBody(long fileLength, String mimeType, String localPath, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
    }

    public KImageMsgBody(String localThumbPath, String remoteThumbUrl, int isOrigin, long fileLength, String mimeType,
                         String localPath, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
        this.localThumbPath = localThumbPath;
        this.remoteThumbUrl = remoteThumbUrl;
        this.isOrigin = isOrigin;
    }

    
    /**
     * Prefers the local thumbnail over the remote one; TextUtils.isEmpty treats null and "" alike,
     * so with local "" and remote "t" it returns "t", and with both null it returns "" rather than
     * null.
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

    public boolean isOrigin() {
        return isOrigin == 1;
    }


    public String getRemoteThumbUrl() {
        return remoteThumbUrl;
    }

    public void setRemoteThumbUrl(String remoteThumbPath) {
        this.remoteThumbUrl = remoteThumbPath;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImagHeight() {
        return imagHeight;
    }

    public void setImagHeight(int imagHeight) {
        this.imagHeight = imagHeight;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KImageMsgBody toJavaBody(String json) {
        return JsonUtil.toJavaBean(json, KImageMsgBody.class);
    }

    @Override
    public String toString() {
        return "KImageMsgBody{" +
                "localThumbPath='" + localThumbPath + '\'' +
                ", remoteThumbUrl='" + remoteThumbUrl + '\'' +
                ", isOrigin=" + isOrigin +
                ", imageWidth=" + imageWidth +
                ", imagHeight=" + imagHeight +
                ", fileLength=" + fileLength +
                ", mimeType='" + mimeType + '\'' +
                ", localPath='" + localPath + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", downloadProgress=" + downloadProgress +
                ", uploadProgress=" + uploadProgress +
                '}';
    }

    @Override
    public int msgType() {
        return 2;
    }
}
