package com.tordera.atmfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.Start;

/**
 * Registers PointGeocoder, so every Geocoder the app creates in these tests answers from it
 * instead of the framework.
 */
@Config(shadows = MapScreenTest.PointGeocoder.class)
public class MapScreenTest extends AppTest {

    /** The device's geocoder: names each point by its coordinates. */
    @Implements(Geocoder.class)
    public static class PointGeocoder {
        /**
         * Ignores maxResults and always returns exactly one address for any point.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            // Java's double formatting drops trailing zeros, so the fix (51.5100, -0.1346) reads
            // "Near 51.51,-0.1346" and (40.4170, -3.7030) reads "Near 40.417,-3.703".
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    /** The map screen with the permission granted and a fix at Piccadilly Circus. */
    private MainActivityNew mapInLondon() throws InterruptedException {
        // Permission and fix are both in place before launch, so the screen starts with a location
        // instead of asking for one as in the first test.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(51.5100, -0.1346);
        return launch(MainActivityNew.class);
    }

    /**
     * Looks the fragment up by its tag; if the activity has not added it, this returns null and
     * the caller's next call throws.
     */
    private static MapFragment map(MainActivityNew main) {
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag("MapFragment");
    }

    private static ViewGroup markers(MainActivityNew main) {
        return (ViewGroup) map(main).getChildFragmentManager().findFragmentById(R.id.googleMap).getView();
    }

    private static String markerTitles(MainActivityNew main) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < markers(main).getChildCount(); i++) {
            // Each label reads title, newline, snippet, so splitting on the newline keeps the
            // title; with no markers the result is the empty string.
            titles.append(((TextView) markers(main).getChildAt(i)).getText().toString().split("\n")[0]).append(';');
        }
        return titles.toString();
    }

    /** Opens the place search and hands back the place as the user's choice. */
    private static void search(MainActivityNew main, String address, double latitude, double longitude) throws InterruptedException {
        click(main.findViewById(R.id.llOptionMap));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AutocompleteActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(Autocomplete.EXTRA_PLACE, new Place(address, address, new LatLng(latitude, longitude))));
        Start.waitForLoads();
    }

    @Test
    public void mapAsksForLocationThenShowsTheAddressAndNearbyAtms() throws Exception {
        fix(51.5100, -0.1346);
        MainActivityNew main = launch(MainActivityNew.class);
        // Without permission the launch only records a permission request, and no markers are
        // drawn yet.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals("", markerTitles(main));

        // The shadow grant comes before the callback, so any permission check made inside
        // onRequestPermissionsResult passes; Robolectric does not call the callback itself, so the
        // test calls it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Start.waitForLoads();
        assertEquals("Near 51.51,-0.1346", text(main, R.id.tvLocation));
        // The titles come in the order the markers were added.
        assertEquals("Thames Bank ATM;Soho Cash Point;Crown Savings ATM;Strand Cash Machine;", markerTitles(main));
        CameraPosition camera = map(main).map.getCameraPosition();
        assertEquals(51.51125, camera.target.latitude, 1e-6);
        assertEquals(-0.1281, camera.target.longitude, 1e-6);
        assertEquals(14.97, camera.zoom, 0.01);
    }

    @Test
    public void currentLocationButtonLocatesAgainAndReloads() throws Exception {
        MainActivityNew main = mapInLondon();
        fix(40.4170, -3.7030);
        click(main.findViewById(R.id.iv_current_location));
        assertEquals("Near 40.417,-3.703", text(main, R.id.tvLocation));
        assertEquals("Banco Sol ATM;Gran Via Cajero;", markerTitles(main));
    }

    @Test
    public void searchedPlaceBecomesTheAddressAndLoadsItsAtms() throws Exception {
        MainActivityNew main = mapInLondon();
        search(main, "Puerta del Sol, Madrid", 40.4169, -3.7035);
        // The searched place's address replaces the geocoder's "Near ..." text.
        assertEquals("Puerta del Sol, Madrid", text(main, R.id.tvLocation));
        assertEquals("Banco Sol ATM;Gran Via Cajero;", markerTitles(main));
    }

    @Test
    public void tappedMarkerOpensTheSheetWithCallAndDirections() throws Exception {
        MainActivityNew main = mapInLondon();
        View sheet = main.findViewById(R.id.bottom_sheet_view_detail);
        click(markers(main).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("Thames Bank ATM", text(main, R.id.tv_bank_name));
        assertEquals("12 Regent Street, London", text(main, R.id.tv_address));
        assertTrue(shown(main, R.id.llcall));

        click(main.findViewById(R.id.llcall));
        Intent call = started(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+44 20 7946 0011", call.getDataString());
        click(main.findViewById(R.id.ll_item));
        Intent directions = started(main);
        assertEquals("google.navigation:q=12 Regent Street, London", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        // A place without a phone number has no call row.
        click(markers(main).getChildAt(2));
        assertEquals("Crown Savings ATM", text(main, R.id.tv_bank_name));
        assertFalse(shown(main, R.id.llcall));
    }

    @Test
    public void failedLoadsShowTheirMessages() throws Exception {
        online(false);
        MainActivityNew main = mapInLondon();
        // Going offline before launch is enough for the network message to show.
        assertTrue(shown(main, R.id.tv_netword));

        online(true);
        search(main, "Paris", 48.8566, 2.3522);
        // Online, a place with no ATMs shows only the not-found message.
        assertTrue(shown(main, R.id.tv_not_found));
        assertFalse(shown(main, R.id.tv_wrong));
        search(main, "Nowhere", 95, 0);
        assertTrue(shown(main, R.id.tv_wrong));

        online(false);
        search(main, "Puerta del Sol, Madrid", 40.4169, -3.7035);
        // Only the latest failure's message is shown; the earlier two are hidden again.
        assertTrue(shown(main, R.id.tv_netword));
        assertFalse(shown(main, R.id.tv_not_found));
        assertFalse(shown(main, R.id.tv_wrong));
    }

    @Test
    public void noFixOpensTheLocationSettingsPrompt() throws Exception {
        // Permission is granted but no fix is set, which is the case that makes the screen show
        // the settings prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivityNew main = launch(MainActivityNew.class);
        // Reads the dialog straight from the fragment's alertDialogSetting field.
        AlertDialog prompt = map(main).alertDialogSetting;
        assertEquals(app().getString(R.string.turn_on_gps), shadowOf(prompt).getMessage().toString());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens the location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
