package com.ixvivex.kl.expression;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.blankj.utilcode.util.SPUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kimui.widget.input.KChatInputMainLayout;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.expression.activity.ExpressionInfoActivity;
import com.ixvivex.kl.expression.activity.ExpressionRecommendActivity;
import com.ixvivex.kl.expression.activity.ExpressionSearchActivity;
import com.ixvivex.kl.expression.activity.ExpressionSettingActivity;
import com.ixvivex.kl.expression.activity.ExpressionStoreActivity;
import com.ixvivex.kl.main.activity.MainActivity;
import com.pandaq.emoticonlib.PandaEmoManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import overpass.msgmanger.msg.ImMsg;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionJobsTest extends ChatsTestBase {
    Store.Account me;

    /** SPUtils keeps its preferences across tests: start without a sticker sync done. */
    @Before
    public void noSyncYet() {
        SPUtils.getInstance().clear();
    }

    static String[] stickers(String pkg) {
        String[] files = new File(PandaEmoManager.getInstance().getStickerPath(), pkg).list();
        return files == null ? new String[0] : files;
    }

    /** V12: at login the user's sticker set is synced: its packages downloaded, a package no longer held removed. */
    @Test
    public void v12_stickerSyncAtLogin() throws Exception {
        me = account("13800000001", "secret123", "Alice");
        api(me, "im-service/expPkg/save", "{\"id\":\"1\"}");
        File stale = new File(PandaEmoManager.getInstance().getStickerPath(), "3");
        stale.mkdirs();
        assertTrue(new File(stale, "301.png").createNewFile());
        login(me, "secret123");
        waitFor(() -> stickers("1").length == 4);
        assertFalse(stale.exists());
    }

    /** V13: in the sticker store (me tab) a package found in the recommended list and by search is downloaded in its detail; a sticker of it is sent in a chat. */
    @Test
    public void v13_storeDownloadAndSendSticker() {
        me = account("13800000001", "secret123", "Alice");
        Store.Account bob = account("13800000002", "pw123456", "Bob");
        MainActivity main = login(me, "secret123");
        befriend(me, bob);
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 4));
        ExpressionStoreActivity store = next(main, ExpressionStoreActivity.class);
        click(store.findViewById(R.id.expressionMoreTv));
        waitText(next(store, ExpressionRecommendActivity.class), "小圆点");
        click(store.findViewById(R.id.llSearch));
        ExpressionSearchActivity search = next(store, ExpressionSearchActivity.class);
        assertEquals("搜索表情", String.valueOf(((EditText) search.findViewById(R.id.searchEt)).getHint()));
        ((EditText) search.findViewById(R.id.searchEt)).setText("彩虹");
        waitText(search, "共1个表情");
        click(row(waitText(search, "四种颜色的占位表情")));
        ExpressionInfoActivity info = next(search, ExpressionInfoActivity.class);
        click(info.findViewById(R.id.operationTv));
        waitFor(() -> stickers("3").length == 4);
        screenshot(info, "v13_package");
        SessionActivity chat = openChat(main, "Bob");
        click(chat.findViewById(R.id.flEmojiIcon));
        View panel = ((KChatInputMainLayout) chat.findViewById(R.id.kChatInputMainLayout)).getEmojiLayout();
        click(waitText(panel, "3"));
        GridView grid = (GridView) ((ViewGroup) panel).getChildAt(0);
        frame();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> {
            synchronized (Store.class) {
                for (ImMsg.MsgEntity m : Store.get().history)
                    if (m.getSenderUserId() == me.actId && m.getReceiverUserId() == bob.actId && m.getTxtMsg().getExt().contains("attr_expression_content")) return true;
            }
            return false;
        });
    }

    /** V13 (downloaded packages): removing a package in the sticker settings deletes it on the server and its stickers here. */
    @Test
    public void v13_removePackageDeletesStickers() throws Exception {
        me = account("13800000001", "secret123", "Alice");
        api(me, "im-service/expPkg/save", "{\"id\":\"2\"}");
        MainActivity main = login(me, "secret123");
        waitFor(() -> stickers("2").length == 4);
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 4));
        ExpressionStoreActivity store = next(main, ExpressionStoreActivity.class);
        click(store.findViewById(R.id.img_setting));
        ExpressionSettingActivity set = next(store, ExpressionSettingActivity.class);
        click(row(waitText(set, "色块")).findViewById(R.id.operationTv));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1));
        waitFor(() -> stickers("2").length == 0);
        assertTrue(api(me, "im-service/expPkg/queryDownload", "{\"pageNo\":1}").contains("\"data\":[]"));
    }
}
