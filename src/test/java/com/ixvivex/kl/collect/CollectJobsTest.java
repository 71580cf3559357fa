package com.ixvivex.kl.collect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ui.activity.SessionActivity;
import com.ixvivex.kl.collect.activity.CollectDetailActivity;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.collect.activity.CollectShareSelUserActivity;
import com.ixvivex.kl.collect.activity.SearchCollectActivity;
import com.ixvivex.kl.conversationlist.ChatsTestBase;
import com.ixvivex.kl.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import overpass.msgmanger.msg.ImMsg;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectJobsTest extends ChatsTestBase {
    Store.Account me, bob;
    MainActivity main;

    /** Alice keeps Bob's messages in her favourites (long-press, 收藏 in the chat), then opens the list from the me tab. */
    CollectListActivity favourites(String... texts) {
        if (me == null) me = account("13800000001", "secret123", "Alice");
        bob = account("13800000002", "pw123456", "Bob");
        main = login(me, "secret123");
        befriend(me, bob);
        for (String t : texts) send(bob, 1, String.valueOf(me.actId), new KTextMsgBody(t));
        SessionActivity chat = openChat(main, "Bob");
        for (String t : texts) {
            waitText(chat, t).performLongClick();
            click(row(dialogText("收藏")));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("收藏成功"));
            ShadowToast.reset();
        }
        chat.finish();
        click(main.findViewById(R.id.tab_me));
        click(rowAt(main.findViewById(R.id.setting_listView), 1));
        return next(main, CollectListActivity.class);
    }

    static int saved(Store.Account a) throws Exception {
        return new com.google.gson.JsonParser().parse(api(a, "im-service/collect/query", "{\"pageNo\":1}")).getAsJsonObject().getAsJsonArray("data").size();
    }

    /** V8: a message kept from a chat shows in the favourites list; a long press deletes it. */
    @Test
    public void v8_favouritesListDelete() throws Exception {
        CollectListActivity list = favourites("周末去爬山吗");
        View item = row(waitText(list, "周末去爬山吗"));
        screenshot(list, "v8_favourites");
        item.performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button1));
        waitFor(() -> text(list.getWindow().getDecorView(), "周末去爬山吗") == null);
        assertEquals(0, saved(me));
    }

    /** V9: the favourites search finds by keyword and by type. */
    @Test
    public void v9_favouritesSearch() {
        CollectListActivity list = favourites("周末去爬山吗", "好的");
        waitText(list, "好的");
        click(list.findViewById(R.id.searchBoxLL));
        SearchCollectActivity search = next(list, SearchCollectActivity.class);
        assertEquals("搜索", String.valueOf(((EditText) search.findViewById(com.ixvivex.kimui.R.id.et_search)).getHint()));
        RecyclerView found = search.findViewById(R.id.rvCollect);
        ((EditText) search.findViewById(com.ixvivex.kimui.R.id.et_search)).setText("爬山");
        waitText(search, "周末去爬山吗");
        assertEquals(1, found.getAdapter().getItemCount());
        screenshot(search, "v9_search");
        click(search.findViewById(R.id.ib_clear_search));
        click(search.findViewById(R.id.text_type));
        waitFor(() -> found.getAdapter().getItemCount() == 2);
    }

    /** V10: a favourite opens in its detail with the sender and the text. */
    @Test
    public void v10_favouriteDetail() {
        CollectListActivity list = favourites("周末去爬山吗");
        click(row(waitText(list, "周末去爬山吗")));
        CollectDetailActivity detail = next(list, CollectDetailActivity.class);
        assertEquals("周末去爬山吗", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        waitText(detail, "Bob");
        screenshot(detail, "v10_detail");
    }

    /** V11: favourites picked in edit mode are shared to a friend, who receives them. */
    @Test
    public void v11_shareFavouritesToFriend() {
        CollectListActivity list = favourites("周末去爬山吗");
        click(list.findViewById(R.id.tvEdit));
        click(row(waitText(list, "周末去爬山吗")));
        click(list.findViewById(R.id.share_collection));
        CollectShareSelUserActivity share = next(list, CollectShareSelUserActivity.class);
        click(row(waitText(share, "我的好友")));
        click(row(waitText(share, "Bob")));
        screenshot(share, "v11_share");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(() -> {
            synchronized (Store.class) {
                for (ImMsg.MsgEntity m : Store.get().history)
                    if (m.getSenderUserId() == me.actId && m.getReceiverUserId() == bob.actId && m.getTxtMsg().getMsgContent().equals("周末去爬山吗")) return true;
            }
            return false;
        });
        waitFor(share::isFinishing);
    }

    /** An image favourite whose file has expired is neither opened nor shared. */
    @Test
    public void v8_expiredImageRefused() throws Exception {
        me = account("13800000001", "secret123", "Alice");
        api(me, "im-service/collect/save", "{\"type\":\"IMG\",\"content\":\"old.png\",\"videoCover\":\"old.png\",\"sourceType\":\"im-chat\",\"userName\":\"Bob\"}");
        CollectListActivity list = favourites();
        View item = row(waitText(list, "Bob"));
        click(item);
        waitFor(() -> "文件已过期".equals(ShadowToast.getTextOfLatestToast()));
        click(list.findViewById(R.id.tvEdit));
        click(item);
        click(list.findViewById(R.id.share_collection));
        dialogText("所选收藏中有文件已过期，无法分享");
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
