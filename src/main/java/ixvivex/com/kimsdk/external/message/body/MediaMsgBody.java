/*
 * Media message body contract exposing remote URL, local path, MIME type, size and transfer
 * progress and status.
 */
package ixvivex.com.kimsdk.external.message.body;

public interface MediaMsgBody extends MessageBody {

    String remoteUrl();

    String localPath();

    String mimeType();

    long length();

    int uploadProgress();

    int downloadProgress();

    int downloadStatus();

}
