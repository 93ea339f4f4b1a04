// Starts the app with Robolectric as its host (stubs/): the web-service replacement serves, the
// launcher activity SplashActivity starts, the 3 s splash and the loads run, and it prints which
// activity and fragment show and the texts on that screen. It taps nothing. Run it as the README
// says. host() and waitForLoads() are the host's part that the tests share.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordera.atmfinder.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final AtomicInteger running = new AtomicInteger();

    @Test
    public void start() throws Exception {
        host();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForLoads();
        // Robolectric only records this start and never creates the next activity, so the
        // fragments and texts printed below are SplashActivity's own, not those of the screen
        // Android would go on to show.
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("Activity: " + (started == null ? "SplashActivity" : started.getComponent().getShortClassName()));
        for (Fragment fragment : ((FragmentActivity) splash).getSupportFragmentManager().getFragments()) {
            System.out.println("Fragment: " + fragment.getClass().getSimpleName());
        }
        printTexts(splash.getWindow().getDecorView());
    }

    /**
     * Starts the web-service replacement and runs the app's AsyncTasks on threads that
     * waitForLoads can wait for.
     */
    public static void host() throws Exception {
        WebServices.start();
        // Each task gets its own thread, so tasks run at the same time, unlike Android's default
        // serial executor, which runs them one after another.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        });
    }

    /** Runs the main looper until no AsyncTask is left running and their results are handled. */
    public static void waitForLoads() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        while (running.get() > 0) {
            Thread.sleep(10);
            looper.idle();
        }
        looper.idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
