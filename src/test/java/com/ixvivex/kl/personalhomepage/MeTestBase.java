package com.ixvivex.kl.personalhomepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.main.activity.MainActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SetApplicationActivity;
import com.ixvivex.kl.personalhomepage.setting.activity.SettingsActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.utils.Utils;
import com.ixvivex.kuliaobase.picture.KIMPictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import ixvivex.com.kimsdk.storage.DbManager;
import stubs.server.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's steps: log in, open the tab, rows, dialogs, taps past the double-click guard, a photo from the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MeTestBase extends AppTestBase {
    static final String PWD = "secret123";
    Store.Account me;
    MainActivity main;

    Store.Account me() {
        if (me == null) me = account("13800000001", PWD, "Alice");
        return me;
    }

    /** Logs in as Alice and opens the me tab; friends made before come in with the contacts. */
    MainActivity meTab() {
        main = login(me(), PWD);
        tap(main.findViewById(R.id.tab_me));
        return main;
    }

    /** A friend of Alice on the server (before login: the app takes its contacts at login). */
    Store.Account friend(String mobile, String nick) {
        me(); // Alice first: the IM SDK (a singleton that outlives a test) stays logged in as the first account's id
        Store.Account f = account(mobile, PWD, nick);
        synchronized (Store.class) {
            Store.Friend a = new Store.Friend(), b = new Store.Friend();
            a.actNo = f.actNo;
            b.actNo = me().actNo;
            me.friends.put(f.actNo, a);
            f.friends.put(me.actNo, b);
        }
        return f;
    }

    /** Waits until the local friend table holds the friend. */
    static void hasFriend(Store.Account f) {
        waitFor(() -> DbManager.getInstance().getFriendTbManager().getFriend(f.actNo) != null);
    }

    /** What the IM server relayed to the user, of the kind (7 = command), as text. */
    static String sentTo(Store.Account to, int kind) {
        synchronized (Store.class) {
            return Store.get().history.stream().filter(m -> m.getReceiverUserId() == to.actId && m.getMsgKind() == kind)
                    .map(Object::toString).reduce("", String::concat);
        }
    }

    /** A user's tap: past the 500 ms double-click guard of the click aspect. */
    static void tap(View v) {
        ReflectionHelpers.setStaticField(AspectViewClickManager.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        v.performClick();
        settle(50);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at the position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** The me tab's settings row, then SettingsActivity. */
    SettingsActivity settings() {
        if (main == null) meTab();
        tap(row(main.findViewById(R.id.setting_listView), 6));
        return next(main, SettingsActivity.class);
    }

    /** Settings' application row: SetApplicationActivity. */
    static SetApplicationActivity application(SettingsActivity settings) {
        tap(row(settings.findViewById(R.id.setListView), 1));
        return next(settings, SetApplicationActivity.class);
    }

    /** The row of SetApplicationActivity (0 account safety, 1 privacy, 2 moments visibility), opened. */
    <T extends Activity> T appRow(int i, Class<T> type) {
        SetApplicationActivity apps = application(settings());
        tap(row(apps.findViewById(R.id.setListView), i));
        return next(apps, type);
    }

    /** Button 1 (or 2) of the dialog shown last. */
    static void dialogButton(int n) {
        tap(ShadowDialog.getLatestDialog().findViewById(n == 1 ? R.id.nifty_button1 : R.id.nifty_button2));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes a photo with the picker's camera button; returns the picker's result for the screen that asked. */
    static void takePhoto(Activity asker) {
        Intent pick = nextIntent(asker, 5000);
        PictureSelectorActivity picker = start(KIMPictureSelectorActivity.class, pick);
        Button camera = null;
        for (View v : picker.getWindow().getDecorView().getTouchables()) if (v instanceof Button && "拍照".contentEquals(((Button) v).getText())) camera = (Button) v;
        camera.performClick();
        Intent capture = shadowOf(picker).getNextStartedActivity();
        File out = ReflectionHelpers.getField(picker, "captureFile");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(picker::isFinishing);
        shadowOf(asker).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
