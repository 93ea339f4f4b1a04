/*
 * Tests the exit screen that back opens from the map. It must list the suggested apps and cache
 * that list for an offline start, show the cached list when offline, and take no harm from replies
 * that arrive after it is destroyed. Its buttons rate, return to the main screen or end the app,
 * and back does nothing.
 */
package com.tordera.atmfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import com.tordera.atmfinder.util.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import stubs.Start;

public class ExitScreenTest extends AppTest {

    @Test
    public void backOnTheMapOpensTheExitScreen() throws Exception {
        MainActivityNew main = launch(MainActivityNew.class);
        // With no back-stack entries, back leaves the map for the exit screen.
        main.onBackPressed();
        assertEquals(SujjestionActivityExit.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitScreenListsTheAppsAndCachesTheListForAnOfflineStart() throws Exception {
        SujjestionActivityExit exit = launch(SujjestionActivityExit.class);
        assertEquals("Install Bus Finder;Install Fuel Finder;Install Currency Converter;",
                StartScreenTest.rows((RecyclerView) exit.findViewById(R.id.rv_suggestion)));
        assertTrue(shown(exit, R.id.s_adView));
        // The downloaded reply is stored in AppSession, and the offline start below depends on it.
        assertTrue(new AppSession(app()).getAdd().contains("\"app_id\": \"com.example.busfinder\""));

        online(false);
        // The splash screen launches offline, so its suggestion fragment can show only what the
        // exit screen cached.
        SplashActivity splash = launch(SplashActivity.class);
        splash.getSupportFragmentManager().beginTransaction().replace(R.id.llMain, new HomeSuggestion()).commitNow();
        Start.waitForLoads();
        // From the same cache the start screen expects two rows in a different order from the exit
        // screen's three.
        assertEquals("Install Currency Converter;Install Bus Finder;",
                StartScreenTest.rows((RecyclerView) splash.findViewById(R.id.rv_suggestion)));
    }

    @Test
    public void offlineExitScreenShowsTheCachedList() throws Exception {
        // A one-app cache is written before launch, and offline the screen must build its rows
        // from this string alone.
        new AppSession(app()).setAdd("[{\"id\": \"1\", \"app_id\": \"com.example.a\", \"name\": \"A\", \"icon\": \"i\"}]");
        online(false);
        SujjestionActivityExit exit = launch(SujjestionActivityExit.class);
        assertEquals("Install A;", StartScreenTest.rows((RecyclerView) exit.findViewById(R.id.rv_suggestion)));
    }

    @Test
    public void exitScreenLeftDuringTheDownloadsIgnoresTheReplies() throws Exception {
        // Unlike launch, this keeps the controller so the activity can be destroyed partway
        // through the test.
        ActivityController<SujjestionActivityExit> controller = Robolectric.buildActivity(SujjestionActivityExit.class).setup();
        Start.waitForLoads();
        HomeSuggestionExit exit = (HomeSuggestionExit) controller.get().getSupportFragmentManager().findFragmentByTag("HomeSuggestionExit");
        // Both tasks are run step by step by hand, so their results can be delivered after the
        // activity is gone.
        HomeSuggestionExit.MoreAppTask apps = exit.new MoreAppTask();
        HomeSuggestionExit.HomeSuggestionTask cache = exit.new HomeSuggestionTask();
        apps.onPreExecute();
        cache.onPreExecute();
        String reply = apps.doInBackground();
        // The activity ends after the download but before either result is handed over.
        controller.pause().stop().destroy();
        apps.onPostExecute(reply);
        // The test passes if delivering both late results throws nothing.
        cache.onPostExecute("[]");
    }

    @Test
    public void exitScreenRatesReturnsOrEndsTheAppAndIgnoresBack() throws Exception {
        SujjestionActivityExit exit = launch(SujjestionActivityExit.class);
        exit.onBackPressed();
        // Back on the exit screen does nothing, so the activity stays open.
        assertFalse(exit.isFinishing());

        click(exit.findViewById(R.id.tv_rate_us));
        assertEquals(app().getString(R.string.app_link), started(exit).getDataString());
        click(exit.findViewById(R.id.tv_no));
        // No returns to the main screen and closes the exit screen.
        assertEquals(MainActivityNew.class.getName(), started(exit).getComponent().getClassName());
        assertTrue(exit.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // System.exit throws under this manager instead of ending the test JVM, and every other
        // permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.findViewById(R.id.tv_yes).performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
            // Yes ends the app with exit status 1.
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restored in finally so the tests that follow run under the previous manager.
            System.setSecurityManager(before);
        }
        // Yes also kills the app's own process, as ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
