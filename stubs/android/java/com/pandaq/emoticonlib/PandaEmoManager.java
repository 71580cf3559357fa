// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib): the panel's settings (each Builder
// call sets one at once), the sticker folders (one sub folder per sticker package, "selfSticker"
// for the user's own) and the panel currently shown.
package com.pandaq.emoticonlib;

import android.content.Context;

import com.pandaq.emoticonlib.listeners.IImageLoader;
import com.pandaq.emoticonlib.view.PandaEmoView;

import java.io.File;

public class PandaEmoManager {
    private static final PandaEmoManager INSTANCE = new PandaEmoManager();
    private Context context;
    private boolean showAddTab;
    private boolean showSetTab;
    private boolean showStickers;
    private int emojiColumn = 7;
    private int stickerColumn = 4;
    private IImageLoader imageLoader;
    private PandaEmoView managedView;

    public static PandaEmoManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("PandaEmoManager not built", e);
            }
        }
        return context;
    }

    public String getStickerPath() {
        File dir = new File(context().getFilesDir(), "sticker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getSelfStickerPath() {
        File dir = new File(getStickerPath(), "selfSticker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public boolean isShowStickers() {
        return showStickers;
    }

    public boolean isShowAddTab() {
        return showAddTab;
    }

    public boolean isShowSetTab() {
        return showSetTab;
    }

    public int getEmojiColumn() {
        return emojiColumn;
    }

    public int getStickerColumn() {
        return stickerColumn;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public void manage(PandaEmoView view) {
        managedView = view;
        view.reloadEmos(0);
    }

    public PandaEmoView getManagedView() {
        return managedView;
    }

    public static class Builder {
        private final PandaEmoManager m = INSTANCE;

        public Builder with(Context context) {
            m.context = context.getApplicationContext();
            return this;
        }

        public Builder showAddTab(boolean show) {
            m.showAddTab = show;
            return this;
        }

        public Builder showSetTab(boolean show) {
            m.showSetTab = show;
            return this;
        }

        public Builder showStickers(boolean show) {
            m.showStickers = show;
            return this;
        }

        public Builder emojiColumn(int n) {
            m.emojiColumn = n;
            return this;
        }

        public Builder stickerColumn(int n) {
            m.stickerColumn = n;
            return this;
        }

        public Builder imageLoader(IImageLoader loader) {
            m.imageLoader = loader;
            return this;
        }

        public Builder configFileName(String name) {
            return this;
        }

        public Builder emoticonDir(String dir) {
            return this;
        }

        public Builder sourceDir(String dir) {
            return this;
        }

        public Builder defaultBounds(int dp) {
            return this;
        }

        public Builder cacheSize(int size) {
            return this;
        }

        public Builder defaultTabIcon(int res) {
            return this;
        }

        public Builder emojiRow(int n) {
            return this;
        }

        public Builder stickerRow(int n) {
            return this;
        }

        public void build() {
        }
    }
}
