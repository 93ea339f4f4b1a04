/*
 * Tests SplashActivity and its HomeSuggestion list: the splash timer, which rows the list shows
 * online, offline with a cached list and offline without one, how MoreAppTask parses a reply, and
 * that MoreAppsDao.downloadUrl rejects a truncated reply. splash() runs the real timer by
 * advancing the main looper. startScreen() skips the timer and commits HomeSuggestion directly, so
 * the network state set beforehand decides what loads. rows() is the shared reader of the list,
 * and it first checks that every adapter item has been laid out. Some tests call MoreAppTask's
 * callbacks by hand or use a local socket instead of a network reply.
 */
package com.tordera.atmfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordera.atmfinder.dao.MoreAppsDao;
import com.tordera.atmfinder.util.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.Start;

public class StartScreenTest extends AppTest {

    private SplashActivity splash() throws InterruptedException {
        SplashActivity splash = launch(SplashActivity.class);
        // After 2000 ms the list must not be there yet, and after 3000 ms in total it is. The
        // splash tests rely on the timer firing between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("HomeSuggestion"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Start.waitForLoads();
        return splash;
    }

    /** The start screen that Splash would show, put in place with the network as it is now. */
    private SplashActivity startScreen() throws InterruptedException {
        SplashActivity splash = launch(SplashActivity.class);
        // commitNow adds the fragment at once, so its views exist before the loads are awaited.
        splash.getSupportFragmentManager().beginTransaction()
                .replace(R.id.llMain, new HomeSuggestion(), "HomeSuggestion").commitNow();
        Start.waitForLoads();
        return splash;
    }

    /** Each row's button and name; the list shows all that its adapter holds. */
    static String rows(RecyclerView list) {
        // The list must hold as many laid-out rows as its adapter has items; otherwise a row that
        // was never laid out would go unnoticed in the text below.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes "button text, space, name;", for example "Install Bus Finder;".
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_button)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_class_name)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void splashShowsTheStartScreenAfterThreeSecondsOnline() throws Exception {
        SplashActivity splash = splash();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.llMain) instanceof HomeSuggestion);
        // Online, the splash replaces its own content and starts no activity.
        assertNull(started(splash));
    }

    @Test
    public void splashOpensTheMainScreenOffline() throws Exception {
        online(false);
        SplashActivity splash = launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Offline, the splash goes straight to the main screen after three seconds and finishes
        // itself.
        assertEquals(MainActivityNew.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startScreenOpensAnInstalledAppAndTheStoreForTheOthers() throws Exception {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName fuelFinder = new ComponentName("com.example.fuelfinder", "com.example.fuelfinder.Main");
        // Registering the activity with a launcher filter makes the package look installed, so its
        // row reads Open while the others read Install.
        packages.addActivityIfNotPresent(fuelFinder);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(fuelFinder, launcher);

        SplashActivity splash = splash();
        RecyclerView list = splash.findViewById(R.id.rv_suggestion);
        // The sheet's shown rows by its order column, descending, without this app.
        assertEquals("Install Bus Finder;Open Fuel Finder;Install Currency Converter;", rows(list));

        // The Open button of the installed app launches that package.
        click(list.getChildAt(1).findViewById(R.id.tv_button));
        assertEquals("com.example.fuelfinder", started(splash).getComponent().getPackageName());
        // A click on an uninstalled app's row opens its store page, built from its app id.
        click(list.getChildAt(0));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.busfinder", started(splash).getDataString());
        click(splash.findViewById(R.id.tv_more_app));
        assertEquals(app().getString(R.string.see_more_app_link), started(splash).getDataString());
        click(splash.findViewById(R.id.rl_data));
        assertEquals(MainActivityNew.class.getName(), started(splash).getComponent().getClassName());
        // Leaving for the map closes the splash, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStartScreenShowsTheCachedListUpToABrokenEntry() throws Exception {
        // Caches four entries: this app, A, one with no id, and C. The expected "Install A;" shows
        // that this app is left out and that the entry without an id ends the list, so C is never
        // shown.
        new AppSession(app()).setAdd("[{\"id\": \"1\", \"app_id\": \"com.tordera.atmfinder\", \"name\": \"ATM Finder\", \"icon\": \"i\"},"
                + "{\"id\": \"2\", \"app_id\": \"com.example.a\", \"name\": \"A\", \"icon\": \"i\"},"
                + "{\"app_id\": \"com.example.b\", \"name\": \"No id\", \"icon\": \"i\"},"
                + "{\"id\": \"4\", \"app_id\": \"com.example.c\", \"name\": \"C\", \"icon\": \"i\"}]");
        online(false);
        SplashActivity splash = startScreen();
        assertEquals("Install A;", rows((RecyclerView) splash.findViewById(R.id.rv_suggestion)));
        // The ad view is hidden while offline.
        assertFalse(shown(splash, R.id.adView));
    }

    @Test
    public void offlineStartScreenWithoutCacheShowsTheMap() throws Exception {
        online(false);
        SplashActivity splash = startScreen();
        // Offline with nothing cached, the start screen shows MapFragment in place of the list.
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
    }

    @Test
    public void sheetReplyIsSlicedToItsTableAndABrokenRowEndsIt() throws Exception {
        // An empty cached list keeps HomeSuggestion in place, unlike no cache at all, so the test
        // can find it and drive its task.
        new AppSession(app()).setAdd("[]");
        online(false);
        SplashActivity splash = startScreen();
        HomeSuggestion home = (HomeSuggestion) splash.getSupportFragmentManager().findFragmentByTag("HomeSuggestion");
        // MoreAppTask is an inner class of the fragment. Calling its callbacks directly on the
        // main thread skips the background step, so no network is used.
        HomeSuggestion.MoreAppTask task = home.new MoreAppTask();
        task.onPreExecute();
        // The reply is wrapped in a comment line and a setResponse call, which the task must cut
        // away. Of the four rows, this app's is dropped and the third row's null cells end the
        // list, so only A shows.
        task.onPostExecute("/*O_o*/\nsetResponse({\"status\":\"ok\",\"table\":{\"rows\":["
                + "{\"c\":[{\"v\":1},{\"v\":true},{\"v\":3},{\"v\":\"Self\"},{\"v\":\"com.tordera.atmfinder\"},{\"v\":\"i\"}]},"
                + "{\"c\":[{\"v\":2},{\"v\":true},{\"v\":2},{\"v\":\"A\"},{\"v\":\"com.example.a\"},{\"v\":\"i\"}]},"
                + "{\"c\":[{\"v\":3},{\"v\":true},{\"v\":1},null,null,null]},"
                + "{\"c\":[{\"v\":4},{\"v\":true},{\"v\":0},{\"v\":\"C\"},{\"v\":\"com.example.c\"},{\"v\":\"i\"}]}]}});");
        Start.waitForLoads();
        assertEquals("Install A;", rows((RecyclerView) splash.findViewById(R.id.rv_suggestion)));
    }

    @Test
    public void splashLeftWithinThreeSecondsOpensNothing() throws Exception {
        ActivityController<SplashActivity> stopped = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<SplashActivity> destroyed = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One splash is only stopped and the other is destroyed, both one second into the
        // three-second wait.
        stopped.pause().stop();
        destroyed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two more seconds pass the timer's deadline; a splash left early must neither show the
        // list nor start an activity.
        assertNull(stopped.get().getSupportFragmentManager().findFragmentByTag("HomeSuggestion"));
        assertNull(started(destroyed.get()));
    }

    @Test
    public void startScreenLeftDuringTheDownloadIgnoresTheReply() throws Exception {
        // The reply is fetched up front, so the only thing under test is delivering it after the
        // activity is gone.
        String reply = new MoreAppsDao().downloadUrl("https://spreadsheets.google.com/tq?tqx=out:JSON&tq=select%20*");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        HomeSuggestion home = new HomeSuggestion();
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.llMain, home).commitNow();
        HomeSuggestion.MoreAppTask task = home.new MoreAppTask();
        task.onPreExecute();
        controller.pause().stop().destroy();
        // There is no assertion; the test passes if onPostExecute on a destroyed host returns
        // without throwing.
        task.onPostExecute(reply);
    }

    @Test
    public void sheetReplyCutShortIsAnError() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    // The chunk header announces 0x40 = 64 bytes, but only the 21 bytes of
                    // setResponse({"table": follow before the socket closes, so the body ends
                    // mid-chunk.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\nsetResponse({\"table\":".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            try {
                new MoreAppsDao().downloadUrl("http://localhost:" + server.getLocalPort() + "/tq");
                // Reached only if downloadUrl returned normally; the test passes only when it
                // throws IOException.
                fail("a reply cut short was taken as the whole");
            } catch (IOException expected) {
            }
        }
    }
}
