/*
 * Base class of the app's Robolectric tests. Before each test, host starts the stub service and
 * resets MapFragment's static search fields. The helpers let a test switch the network, set a
 * location fix, launch an activity, tap views and read what the app showed or started. launch and
 * click both wait for the loads that Start tracks, so any assertion after them sees a finished
 * screen.
 */
package com.tordera.atmfinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Start;

/**
 * Runs the app under Robolectric with the web-service replacement of stubs/ serving.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The network info Robolectric reports at start, kept so that online(true) can restore it
     * after online(false) has cleared it.
     */
    private NetworkInfo connected;

    @Before
    public void host() throws Exception {
        Start.host();
        connected = connectivity().getActiveNetworkInfo();
        // MapFragment keeps the searched point in static fields, which outlive one test.
        MapFragment.latitude = " ";
        MapFragment.longitude = "";
        MapFragment.type = " ";
        MapFragment.address = " ";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void online(boolean online) {
        // With no active network info, Utilities.isNetworkAvailable reports offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? connected : null);
    }

    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Only the GPS provider gets the fix, which is the provider GPSTracker reads first.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static <T extends Activity> T launch(Class<T> activityClass) throws InterruptedException {
        // setup drives the activity through create, start and resume, so its first fragments are
        // attached before the wait.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        Start.waitForLoads();
        return activity;
    }

    /** Taps the view, which must have a listener, and lets the loads that it starts finish. */
    static void click(View view) throws InterruptedException {
        // performClick returns false when the view has no listener, and that fails the test here.
        assertTrue(view.performClick());
        Start.waitForLoads();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent started(Activity activity) {
        // Each call removes and returns the next started intent, so calls in a row see the starts
        // in order, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
