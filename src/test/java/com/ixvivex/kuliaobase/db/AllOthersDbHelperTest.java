package com.ixvivex.kuliaobase.db;

import android.app.Application;

import com.ixvivex.kuliaobase.user.UserDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import ixvivex.com.kimsdk.external.dynamics.DynamicNotice;
import ixvivex.com.kimsdk.storage.DynamicNoticeTbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AllOthersDbHelperTest {

    private static DynamicNoticeTbManager signIn(Application app, String actNo) {
        UserDefault.setUserInfo("{\"actNo\":\"" + actNo + "\"}");
        return new DynamicNoticeTbManager(AllOthersDbHelper.getInstance(app));
    }

    @After
    public void forgetUser() {
        UserDefault.clearMemory();
    }

    // No database without a signed-in account; each account gets its own <actNo>/dynamics.db, so
    // notices (unread count, mark-all-read) stay with the account that got them.
    @Test
    public void noticesStoredPerAccount() {
        Application app = RuntimeEnvironment.getApplication();
        UserDefault.setUserInfo("{}");
        AllOthersDbHelper open = AllOthersDbHelper.getInstance(app);
        if (open != null) {
            open.close();
        }
        assertNull(AllOthersDbHelper.getInstance(app));

        DynamicNoticeTbManager notices = signIn(app, "10001");
        Date now = new Date();
        assertTrue(notices.addOrUpdateDynamicNotices(Arrays.asList(new DynamicNotice(1L, 7L, "like", 1, "10002", now),
                new DynamicNotice(2L, 7L, "comment", 1, "10002", now))));
        assertTrue(notices.addOrUpdateDynamicNotice(new DynamicNotice(3L, 7L, "like", 1, "10002", now)));
        assertEquals(2, notices.searchDynamicNoticeUnreadNum());
        File dbDir = new File(app.getApplicationInfo().dataDir, "databases");
        assertTrue(new File(dbDir, "10001/dynamics.db").exists());
        AllOthersDbHelper.getInstance(app).close();

        assertEquals(0, signIn(app, "10003").searchDynamicNoticeUnreadNum());
        assertTrue(new File(dbDir, "10003/dynamics.db").exists());
        AllOthersDbHelper.getInstance(app).close();

        notices = signIn(app, "10001");
        assertEquals(2, notices.searchDynamicNoticeUnreadNum());
        assertTrue(notices.setAllDynamicNoticeRead());
        assertEquals(0, notices.searchDynamicNoticeUnreadNum());
        AllOthersDbHelper.getInstance(app).close();
    }
}
