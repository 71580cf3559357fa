// Stand-in for PictureSelector (com.luck.picture.lib): media kinds (1 image, 2 video, 3 audio) and their MIME types.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    /** The kind of a MIME type such as "image/jpeg"; unknown or empty types count as images. */
    public static int isPictureType(String type) {
        if (type != null && type.startsWith("video")) {
            return 2;
        }
        return type != null && type.startsWith("audio") ? 3 : 1;
    }

    public static int pictureToVideo(String type) {
        return isPictureType(type);
    }
}
