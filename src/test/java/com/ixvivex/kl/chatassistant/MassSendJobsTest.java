package com.ixvivex.kl.chatassistant;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kimui.ChatTestBase;
import com.ixvivex.kl.chatassistant.activity.CreateMassInfoActivity;
import com.ixvivex.kl.chatassistant.activity.GroupAssistantActivity;
import com.ixvivex.kl.contactlist.activity.SelectContactsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import ixvivex.com.kimsdk.ImPeer;
import ixvivex.com.kimsdk.external.messageimpl.body.KTextMsgBody;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mass send (M8) through the chat assistant, reached from the messages tab's "+" menu. */
public class MassSendJobsTest extends ChatTestBase {
    /** M8: the chat assistant (messages tab, "+", 群发助手) sends one text to two friends picked in the contact picker; both get it. */
    @Test
    public void m8_massSend() throws Exception {
        users();
        Store.Account carol = account("13800000003", "secret123", "Carol");
        befriend(alice, carol);
        ImPeer carolPeer = new ImPeer(carol);
        main = login(alice, "secret123");
        tap(main.findViewById(R.id.tab_message));
        tap(main.findViewById(R.id.iv_recent_add));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().getItem(3);
        assertEquals("群发助手", item.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        Activity assistant = started(GroupAssistantActivity.class);
        tap(assistant.findViewById(R.id.create_group_assistant_ll));
        Activity picker = started(SelectContactsActivity.class);
        tap(text(picker, "我的好友（2）"));
        tap(text(picker, "Bob"));
        tap(text(picker, "Carol"));
        tap(picker.findViewById(R.id.next_step_ll));
        Activity mass = started(CreateMassInfoActivity.class);
        ((EditText) mass.findViewById(R.id.edtContent)).setText("party at 8");
        tap(mass.findViewById(R.id.btnSend));
        until(() -> "party at 8".equals(lastText()) && carolPeer.last(1) != null);
        assertEquals("party at 8", ((KTextMsgBody) carolPeer.last(1).msgBody()).content());
    }
}
