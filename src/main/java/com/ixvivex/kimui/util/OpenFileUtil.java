package com.ixvivex.kimui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ixvivex.kimui.app.KimUI;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app, the MIME type taken from its extension.
 */
public final class OpenFileUtil {

    private OpenFileUtil() {
    }

    private static String mimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Audio and video files (they cannot be played during a call).
     */
    public static boolean isMedia(String path) {
        String type = mimeType(path);
        return type != null && (type.startsWith("audio/") || type.startsWith("video/"));
    }

    public static Intent openFile(String path) {
        Context context = KimUI.ins().context();
        File file = new File(path);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        String type = mimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        return intent;
    }
}
