/*
 * Describes a voice message: the shared media fields plus a duration and an isListened flag. The
 * local-path constructor marks the clip as listened with status 1, the remote one marks it
 * unlistened with status 4 and a fixed "voice" type, and setIsListened changes the flag
 * afterwards.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class KVoiceMsgBody extends KMediaMsgBody {

    private long duration;
    private int isListened;

    public KVoiceMsgBody(String path, long duration) {
        // Length and type are read from the file at path; the remote URL starts empty.
        this(duration, 1, FileUtils.getFileLength(path), FileUtils.getFileType(path), path, "", 1);
    }

    public KVoiceMsgBody(String url, long fileLength, long duration) {
        // The mime type is the literal "voice" instead of one derived from the URL, and the local
        // path is empty.
        this(duration, 0, fileLength, "voice", "", url, 4);
    }

    public KVoiceMsgBody(long duration, int isListened, long fileLength, String mimeType, String localUri, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localUri, remoteUrl, downloadStatus);
        this.duration = duration;
        this.isListened = isListened;
    }

    public long duration() {
        return duration;
    }

    /**
     * Only 1 counts as listened; 0 or any other stored value yields false.
     */
    public boolean isListened() {
        return isListened == 1;
    }

    public void setIsListened(int isListened) {
        this.isListened = isListened;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KVoiceMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KVoiceMsgBody.class);
    }

    @Override
    public String toString() {
        return "KVoiceMsgBody{" +
                "duration=" + duration +
                ", isListened=" + isListened +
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
        return 3;
    }
}
