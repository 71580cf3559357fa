/*
 * Download states as ints from 1 to 4. No value is 0, so an unset int field matches none of them.
 */
package ixvivex.com.kimsdk.external.assistant;

public class MediaDownloadStatus {

    /** 下载中 */
    public static final int DOWNLOADING = 1;
    /** 下载成功 */
    public static final int SUCCESS = 2;
    /** 下载失败 */
    public static final int FAILED = 3;
    /** 下载等待中 */
    public static final int PENDING = 4;
}
