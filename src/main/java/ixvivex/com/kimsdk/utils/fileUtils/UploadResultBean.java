package ixvivex.com.kimsdk.utils.fileUtils;

/**
 * One uploaded file: its server id (used as the media's remote url), size and digest.
 */
public class UploadResultBean {

    private String fileId;
    private long fileSize;
    private String fileDigest;

    public UploadResultBean(String fileId, long fileSize, String fileDigest) {
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.fileDigest = fileDigest;
    }

    public String getFileId() {
        return fileId;
    }
}
