// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib): a sticker was tapped (pkgTag = its package folder,
// stickerName = its file name), or the "+" cell of the user's own stickers.
package com.pandaq.emoticonlib.listeners;

public interface IStickerSelectedListener {
    void onStickerSelected(String pkgTag, String stickerName);

    void onCustomAdd();
}
