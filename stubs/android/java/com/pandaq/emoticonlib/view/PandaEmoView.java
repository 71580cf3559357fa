// Stand-in for PandaQ EmoticonLib (com.pandaq.emoticonlib.view.PandaEmoView): an emoji / sticker
// panel. A grid above a row of tabs: Unicode emoji (typed into the attached EditText, last cell
// deletes), then, when stickers are shown, the user's own stickers ("+" cell first) and one tab per
// sticker package folder, and the optional "add" and "settings" tabs.
package com.pandaq.emoticonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pandaq.emoticonlib.PandaEmoManager;
import com.pandaq.emoticonlib.listeners.IEmoticonMenuClickListener;
import com.pandaq.emoticonlib.listeners.IStickerSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PandaEmoView extends LinearLayout {
    private static final String[] EMOJI = ("😀 😁 😂 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 😗 😙 😚 🙂 🤗 🤔 😐 😑 "
            + "😶 🙄 😏 😣 😥 😮 😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 😷 😢 😭 😨 😱 😡 😠 👍 👎 👏 🙏 "
            + "💪 👌 ✌ ❤ 💔 🌹 🎉 🔥").split(" ");
    private static final String DELETE = "⌫";

    private final GridView grid;
    private final LinearLayout tabs;
    private EditText editText;
    private IEmoticonMenuClickListener menuListener;
    private IStickerSelectedListener stickerListener;

    public PandaEmoView(Context context) {
        this(context, null);
    }

    public PandaEmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridView(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        scroll.addView(tabs);
        addView(scroll);
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    public void setEmoticonMenuClickListener(IEmoticonMenuClickListener listener) {
        menuListener = listener;
    }

    public void setEmoticonSelectedListener(IStickerSelectedListener listener) {
        stickerListener = listener;
    }

    /** Rebuilds the tabs from the current settings and sticker folders and opens tab index. */
    public void reloadEmos(int index) {
        PandaEmoManager m = PandaEmoManager.getInstance();
        tabs.removeAllViews();
        List<Runnable> pages = new ArrayList<>();
        addTab("😀", pages, () -> showEmoji(m));
        if (m.isShowStickers()) {
            File self = new File(m.getSelfStickerPath());
            addTab("★", pages, () -> showStickers(m, self, true));
            File[] dirs = new File(m.getStickerPath()).listFiles();
            if (dirs != null) {
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    if (dir.isDirectory() && !dir.equals(self)) {
                        addTab(dir.getName(), pages, () -> showStickers(m, dir, false));
                    }
                }
            }
        }
        if (m.isShowAddTab()) {
            addTab("+", null, null).setOnClickListener(v -> {
                if (menuListener != null) {
                    menuListener.onTabAddClick(v);
                }
            });
        }
        if (m.isShowSetTab()) {
            addTab("⚙", null, null).setOnClickListener(v -> {
                if (menuListener != null) {
                    menuListener.onTabSettingClick(v);
                }
            });
        }
        pages.get(index < pages.size() ? index : 0).run();
    }

    private TextView addTab(String label, List<Runnable> pages, Runnable page) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setSingleLine();
        tab.setPadding(30, 15, 30, 15);
        if (page != null) {
            pages.add(page);
            tab.setOnClickListener(v -> page.run());
        }
        tabs.addView(tab);
        return tab;
    }

    private void showEmoji(PandaEmoManager m) {
        List<Object> cells = new ArrayList<>(Arrays.asList((Object[]) EMOJI));
        cells.add(DELETE);
        show(cells, m.getEmojiColumn(), cell -> {
            if (editText == null) {
                return;
            }
            if (DELETE.equals(cell)) {
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), (String) cell);
            }
        });
    }

    private void showStickers(PandaEmoManager m, File dir, boolean self) {
        List<Object> cells = new ArrayList<>();
        if (self) {
            cells.add("+");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    cells.add(f);
                }
            }
        }
        show(cells, m.getStickerColumn(), cell -> {
            if (stickerListener == null) {
                return;
            }
            if (cell instanceof File) {
                stickerListener.onStickerSelected(dir.getName(), ((File) cell).getName());
            } else {
                stickerListener.onCustomAdd();
            }
        });
    }

    private interface OnCell {
        void click(Object cell);
    }

    private void show(List<Object> cells, int columns, OnCell onCell) {
        grid.setNumColumns(columns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cells.size();
            }

            @Override
            public Object getItem(int position) {
                return cells.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object cell = cells.get(position);
                int size = parent.getWidth() > 0 ? parent.getWidth() / columns : 120;
                View view;
                if (cell instanceof File) {
                    ImageView iv = new ImageView(parent.getContext());
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (PandaEmoManager.getInstance().getImageLoader() != null) {
                        PandaEmoManager.getInstance().getImageLoader().displayImage(((File) cell).getAbsolutePath(), iv);
                    }
                    view = iv;
                } else {
                    TextView tv = new TextView(parent.getContext());
                    tv.setText((String) cell);
                    tv.setTextSize(24);
                    tv.setGravity(Gravity.CENTER);
                    view = tv;
                }
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> onCell.click(cells.get(position)));
    }
}
