/*
 * Checks that CmakeGlobalData.init records the user's id and ticket and creates a database file
 * for that user, and that a second init with no active network changes the stored resource rows of
 * that user. logout runs between the two inits and again at the end, so each init starts from a
 * logged-out state and the next test finds no user logged in.
 */
package com.fenvilin.player.strongclasslib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fenvilin.player.strongclasslib.database.ResourceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmakeGlobalDataTest {

    @Test
    public void loginOpensTheUsersDatabaseAndOfflineLoginPausesItsDownloads() {
        Context ctx = RuntimeEnvironment.getApplication();
        CmakeGlobalData.init(ctx, "", 42L, "Tom", "tk", 3L);
        assertEquals(42L, CmakeGlobalData.getUserId());
        assertEquals("tk", CmakeGlobalData.getTicket());
        // The database file name carries the user id, so user 42 gives cmarkplayer.db_42.
        assertTrue(ctx.getDatabasePath("cmarkplayer.db_42").exists());
        ResourceDao.addResource(7L, 42L, "/tmp/cw", "7.zip", 2);
        ResourceDao.addResource(8L, 42L, "/tmp/cw", "8.zip", 6);

        CmakeGlobalData.logout();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info before the second init is what makes that init see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        CmakeGlobalData.init(ctx, "", 42L, "Tom", "tk2", 3L);
        // Both rows, stored with status 2 and status 6, read 4 after the offline init.
        assertEquals(4, ResourceDao.queryResource(7L, 42L).status);
        assertEquals(4, ResourceDao.queryResource(8L, 42L).status);
        CmakeGlobalData.logout();
    }
}
