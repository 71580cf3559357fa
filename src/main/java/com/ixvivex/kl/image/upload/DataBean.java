/*
 * Holds one uploaded file's id, size and digest as parsed from the upload response, with a
 * toString that prints all three fields.
 */
package com.ixvivex.kl.image.upload;

/**
 * 接受返回的资源id
 */
public class DataBean {
    public String fileId;
    public long fileSize;
    public String fileDigest;

    @Override
    public String toString() {
        return "DataBean{" +
                "fileId='" + fileId + '\'' +
                ", fileSize=" + fileSize +
                ", fileDigest='" + fileDigest + '\'' +
                '}';
    }
}
