/*
 * Describes a file attachment message: the shared media fields plus a display file name, built
 * either from a local path or from a remote URL, and converted to and from JSON through JsonUtil.
 */
package ixvivex.com.kimsdk.external.messageimpl.body;

import ixvivex.com.kimsdk.utils.FileUtils;
import ixvivex.com.kimsdk.utils.JsonUtil;

public class KFileMsgBody extends KMediaMsgBody {

    private String fileName;

    /**
     * Name, length and type are all derived from the same local path; the remote URL starts empty
     * and the download status is 1.
     */
    public KFileMsgBody(String localPath) {
        this(FileUtils.getFileNameFully(localPath), FileUtils.getFileLength(localPath), FileUtils.getFileType(localPath),
                localPath, "", 1);
    }

    /**
     * The type is taken from the file name because there is no local path here; the local path is
     * empty and the status is 4.
     */
    public KFileMsgBody(String remoteUrl, long fileLength, String fileName) {
        this(fileName, fileLength, FileUtils.getFileType(fileName), "", remoteUrl, 4);
    }

    /**
     * Leaves fileName null, so fileName() returns null for bodies built this way.
     */
    public KFileMsgBody(long fileLength, String mimeType, String localPath, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
    }

    public KFileMsgBody(String fileName, long fileLength, String mimeType, String localPath, String remoteUrl, int downloadStatus) {
        super(fileLength, mimeType, localPath, remoteUrl, downloadStatus);
        this.fileName = fileName;
    }


    public String fileName() {
        return fileName;
    }

    @Override
    public String toJsonBody() {
        return JsonUtil.toJson(this);
    }

    public static KFileMsgBody toJavaBody(String jsonBody) {
        return JsonUtil.toJavaBean(jsonBody, KFileMsgBody.class);
    }

    @Override
    public String toString() {
        return "KFileMsgBody{" +
                "fileName='" + fileName + '\'' +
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
        // Type code 6 marks file bodies; each body class in this package returns its own code.
        return 6;
    }
}
