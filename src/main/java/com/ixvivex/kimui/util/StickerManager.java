/*
 * Configures the emoticon panel library in one of two ways. Both read emoji.xml from the
 * emoji/default assets, use the same grid sizes, and load images through a Glide-based loader.
 * They differ only in whether the add tab, sticker pages and settings tab are shown. The shared
 * instance is obtained through ins().
 */
package com.ixvivex.kimui.util;

import android.content.Context;
import android.widget.ImageView;

import com.ixvivex.kimui.R;
import com.ixvivex.kuliaobase.utils.KGlideHelper;
import com.pandaq.emoticonlib.PandaEmoManager;
import com.pandaq.emoticonlib.listeners.IImageLoader;

/**
 * Description: 趣聊表情管理
 */
public class StickerManager {

    private static final class StickerManagerHolder {
        private static final StickerManager INSTANCE = new StickerManager();
    }

    public static StickerManager ins() {
        return StickerManagerHolder.INSTANCE;
    }

    /**
     * Full panel: an emoji grid of 7 columns by 3 rows plus sticker pages of 4 columns by 2 rows,
     * with the add and settings tabs shown.
     */
    public void configPandaEmoView(Context context) {
        new PandaEmoManager.Builder()
                .with(context)
                .configFileName("emoji.xml")
                .emoticonDir("emoji")
                .sourceDir("default")
                .showAddTab(true)
                .showStickers(true)
                .showSetTab(true)
                .defaultBounds(20)
                .cacheSize(1024)
                .defaultTabIcon(R.drawable.ic_default)
                .emojiColumn(7)
                .emojiRow(3)
                .stickerRow(2)
                .stickerColumn(4)
                .imageLoader(new IImageLoader() {
                    // Image loading is delegated to KGlideHelper, which loads the url straight
                    // into the given view.
                    @Override
                    public void displayImage(String url, ImageView target) {
                        KGlideHelper.with()
                                .load(url)
                                .into(target);
                    }
                })
                .build();
    }

    /**
     * Emoji-only variant with the same sources and grid sizes; sticker pages and the add and
     * settings tabs are hidden, although the sticker row and column values are still passed.
     */
    public void configSimplePandaEmoView(Context context) {
        new PandaEmoManager.Builder()
                .with(context)
                .configFileName("emoji.xml")
                .emoticonDir("emoji")
                .sourceDir("default")
                .showAddTab(false)
                .showStickers(false)
                .showSetTab(false)
                .defaultBounds(20)
                .cacheSize(1024)
                .defaultTabIcon(R.drawable.ic_default)
                .emojiColumn(7)
                .emojiRow(3)
                .stickerRow(2)
                .stickerColumn(4)
                .imageLoader(new IImageLoader() {
                    @Override
                    public void displayImage(String url, ImageView target) {
                        KGlideHelper.with()
                                .load(url)
                                .into(target);
                    }
                })
                .build();
    }
}
