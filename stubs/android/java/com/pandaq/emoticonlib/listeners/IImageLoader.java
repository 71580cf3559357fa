// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib): loads a sticker image file into a view.
package com.pandaq.emoticonlib.listeners;

import android.widget.ImageView;

public interface IImageLoader {
    void displayImage(String path, ImageView target);
}
