package com.ixvivex.kl.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivex.kl.AppTestBase;
import com.ixvivex.kl.widget.NiftyDialogBuilder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.storage.DbManager;
import stubs.server.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the moments and home-tab tests: friends, taps, rows, dialogs, the picture picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DhTestBase extends AppTestBase {
    protected static final String PWD = "secret123";

    /** The IM SDK outlives a test (static connection): logged out so that each test connects afresh (as ChatsTestBase does). */
    @Before
    @After
    public void imLogout() {
        boolean[] out = new boolean[1];
        KimClient.getInstance().logout((code, msg) -> out[0] = true);
        waitFor(() -> out[0], 5000);
    }

    /** A new process keeps no Application of the last one: the location helper's (kept in a static) is this test's. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(com.ixvivex.kl.test.location.LocationManager.class, "sApplication", app);
    }


    /** Two accounts that are friends on the server (the app takes its contacts at login). */
    protected static Store.Account[] friends(String nick1, String nick2) {
        Store.Account a = account("13800000001", PWD, nick1), b = account("13800000002", PWD, nick2);
        synchronized (Store.class) {
            for (Store.Account[] p : new Store.Account[][]{{a, b}, {b, a}}) {
                Store.Friend f = new Store.Friend();
                f.actNo = p[1].actNo;
                p[0].friends.put(f.actNo, f);
            }
        }
        return new Store.Account[]{a, b};
    }

    protected static void hasFriend(Store.Account f) {
        waitFor(() -> DbManager.getInstance().getFriendTbManager().getFriend(f.actNo) != null);
    }

    /** A user's tap: past the 500 ms double-click guard of the click aspect. */
    protected static void tap(View v) {
        ReflectionHelpers.setStaticField(AspectViewClickManager.class, "lastClickTime", 0L);
        v.performClick();
        settle(50);
    }

    protected static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Button 1 (or 2) of the dialog shown last that is still open. */
    protected static void dialogButton(int n) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof NiftyDialogBuilder && shown.get(i).isShowing()) {
                tap(shown.get(i).findViewById(n == 1 ? com.ixvivex.ixvivex.R.id.nifty_button1 : com.ixvivex.ixvivex.R.id.nifty_button2));
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** A screenshot after a frame (layout) has run. */
    protected static void shot(Activity a, String name) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        screenshot(a, name);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row at a position of a list, laid out where the list is. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        int w = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + list.getMeasuredHeight());
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** The device's media store: the pictures a test put there. */
    public static class Media extends ContentProvider {
        static Cursor cursor;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A small JPEG in the app's external cache. */
    protected File picture(String name, int color) throws Exception {
        File f = new File(app.getExternalCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** Picks n pictures of the gallery in the picker the activity opened, and hands the result back. */
    @SuppressWarnings("unchecked")
    protected void pickPictures(Activity from, int n) throws Exception {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < n; i++) c.addRow(new Object[]{picture("pic" + i + ".jpg", Color.rgb(60 * i, 120, 200)).getAbsolutePath()});
        Media.cursor = c;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Intent req = nextIntent(from, 5000);
        Activity picker = start((Class<Activity>) Class.forName(req.getComponent().getClassName()), req);
        GridView grid = first(picker.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(1).performClick();
        waitFor(picker::isFinishing);
        shadowOf(from).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(200);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = first(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
