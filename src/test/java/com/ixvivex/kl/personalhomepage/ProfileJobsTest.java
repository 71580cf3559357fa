package com.ixvivex.kl.personalhomepage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.collect.activity.CollectListActivity;
import com.ixvivex.kl.dynamic.ui.FriendDynamicActivity;
import com.ixvivex.kl.expression.activity.ExpressionStoreActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kl.personalhomepage.user.EditInformationActivity;
import com.ixvivex.kl.personalhomepage.user.UserInformationActivity;
import com.ixvivex.kl.qrcode.QRUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends MeTestBase {

    /** P1: the me tab shows the user and a QR card whose code opens this account. */
    @Test
    public void p1_meTabShowsCardAndQr() {
        meTab();
        waitFor(() -> text(main, R.id.info_name).equals("Alice") && ((ImageView) main.findViewById(R.id.qrCodeImg)).getDrawable() != null);
        assertEquals(me.actNo, text(main, R.id.info_num));
        tap(main.findViewById(R.id.qrCodeImg));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals(me.actNo, ((android.widget.TextView) card.findViewById(R.id.username)).getText().toString());
        ImageView code = card.findViewById(R.id.codebg);
        assertEquals("IM-A" + me.actNo, QRUtils.decodeQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        screenshot(main, "p1_me_tab");
        card.dismiss();
        Class<?>[] rows = {FriendDynamicActivity.class, CollectListActivity.class, null, null, ExpressionStoreActivity.class, null, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(row(main.findViewById(R.id.setting_listView), i));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(rows[i] == null ? null : rows[i].getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    /** P19: the own profile is edited (name, signature, avatar); the server keeps it, friends get the notice. */
    @Test
    public void p19_editProfileAndAvatar() {
        Store.Account bob = friend("13800000002", "Bob");
        meTab();
        hasFriend(bob);
        tap(main.findViewById(R.id.setting_rl));
        UserInformationActivity info = next(main, UserInformationActivity.class);
        waitFor(() -> text(info, R.id.myinfo_nickname).equals("Alice"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_top_right_edit).getVisibility());
        tap(info.findViewById(R.id.rl_top_right_edit));
        EditInformationActivity edit = next(info, EditInformationActivity.class);
        type(edit, R.id.et_nickname, "Alicia");
        type(edit, R.id.et_sdf, "hello world");
        tap(edit.findViewById(R.id.img_edit_information_icon));
        takePhoto(edit);
        tap(edit.findViewById(R.id.submit));
        waitFor(edit::isFinishing);
        synchronized (Store.class) {
            assertEquals("Alicia", me.nickName);
            assertEquals("helloworld", me.signature);
            assertTrue(me.avatarUrl + " " + Store.get().files.keySet(), Store.get().files.containsKey(me.avatarUrl));
        }
        // the change notice (cmd 10) relayed to the friend
        waitFor(() -> sentTo(bob, 7).contains("Alicia"));
        waitFor(() -> text(info, R.id.myinfo_nickname).equals("Alicia"));
        screenshot(info, "p19_profile");
    }

    /** P18: another user's profile (from the QR code handler) shows their data and the add-friend button. */
    @Test
    public void p18_viewOtherProfile() {
        meTab();
        Store.Account carol = account("13800000003", PWD, "Carol");
        QRUtils.handleQRCodeResult("IM-A" + carol.actNo);
        UserInformationActivity info = next(main, UserInformationActivity.class);
        waitFor(() -> text(info, R.id.myinfo_nickname).equals("Carol"));
        waitFor(() -> info.findViewById(R.id.marriage_bt_addFriend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.rl_top_right_edit).getVisibility());
        screenshot(info, "p18_other");
    }
}
