/*
 * Static slot for a host-supplied Proxy that names the audio download directory; it stays null
 * until setFilePathProxy is called.
 */
package ixvivex.com.kimsdk.utils;

public class FilePathProxy {
    private static Proxy mFilePathProxy;
    public static Proxy getFilePathProxy() {
        return mFilePathProxy;
    }

    public static void setFilePathProxy(Proxy filePathProxy) {
        mFilePathProxy = filePathProxy;
    }

    public interface Proxy{
        String getAudioDownloadDir();
    }
}
