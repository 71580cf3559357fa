/*
 * Answers the SDK's FilePathProxy request for an audio download directory with KimUIFileHelper's
 * voice cache directory.
 */
package com.ixvivex.kimui.util;

import com.ixvivex.kimui.app.KimUIFileHelper;

import ixvivex.com.kimsdk.utils.FilePathProxy;

public class ImFileProxy implements  FilePathProxy.Proxy{

    @Override
    public String getAudioDownloadDir() {
        return KimUIFileHelper.ins().getVoiceCacheDir();
    }
}
