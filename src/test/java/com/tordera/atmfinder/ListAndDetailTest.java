/*
 * Tests the list and detail screens as a user reaches them from the main screen. For the list it
 * covers the nearby places with their ad rows, the network, service and empty-field messages with
 * retry, and recycled rows. For the detail screen it covers the cards, the actions, the error
 * handling and the about screen opened from either header. The stub service answers the points and
 * references used here, and the list and detail helpers set up the two screens the same way for
 * each test.
 */
package com.tordera.atmfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordera.atmfinder.adapter.ShowListAdapter;
import com.tordera.atmfinder.dto.AddressDTO;

import org.junit.Test;

import java.util.ArrayList;

import stubs.Start;

public class ListAndDetailTest extends AppTest {

    /** The list screen, opened from the main screen's nav bar, for the given point and type. */
    private MainActivityNew list(String latitude, String longitude, String type) throws InterruptedException {
        // The list screen shows the point, type and address from MapFragment's static fields, so
        // they are set before the activity launches.
        MapFragment.latitude = latitude;
        MapFragment.longitude = longitude;
        MapFragment.type = type;
        MapFragment.address = "Piccadilly Circus";
        MainActivityNew main = launch(MainActivityNew.class);
        // The nav bar's list button puts a new list screen over the map, and its load begins at
        // once.
        click(main.findViewById(R.id.tv_nav_list));
        return main;
    }

    /** Each row's name, or "ad" for an ad row. */
    private static String rows(MainActivityNew main) {
        ListView list = main.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // An ad row hides its data part, so that part's visibility tells a place row from an
            // ad row.
            rows.append(row.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.tv_agency_name)).getText() : "ad").append(';');
        }
        return rows.toString();
    }

    private static MainActivityNew detail(String reference) throws InterruptedException {
        MainActivityNew main = launch(MainActivityNew.class);
        // The detail screen reads the place's reference from its arguments under the "reference"
        // key.
        DetailScreen detail = new DetailScreen();
        Bundle arguments = new Bundle();
        arguments.putString("reference", reference);
        detail.setArguments(arguments);
        // The tag must be "DetailScreen", because MainActivityNew shows its nav bar again only
        // when no fragment with that tag is left; add leaves the screen below in place.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_main, detail, "DetailScreen").addToBackStack("ListScreen").commit();
        Start.waitForLoads();
        return main;
    }

    @Test
    public void listShowsTheNearbyAtmsWithAnAdRowBeforeEveryThree() throws Exception {
        // The test starts offline, so the first load stops at the network check.
        online(false);
        MainActivityNew main = list("51.5100", "-0.1346", "atm");
        assertEquals("Piccadilly Circus", text(main, R.id.tv_set_address));
        assertTrue(shown(main, R.id.ll_message));
        assertEquals(app().getString(R.string.network_error), text(main, R.id.tv_message));

        online(true);
        click(main.findViewById(R.id.btn_retry));
        assertFalse(shown(main, R.id.ll_message));
        // Four places give six rows: an ad at position 0, three places, an ad at position 4, then
        // the fourth place.
        assertEquals("ad;Thames Bank ATM;Soho Cash Point;Crown Savings ATM;ad;Strand Cash Machine;", rows(main));
        click(main.findViewById(R.id.iv_back));
        // The list's back arrow pops the list and leaves the map, which is the root of the stack.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof MapFragment);
    }

    @Test
    public void recycledRowWithTheDefaultAtmIconShowsNoEarlierIcon() throws Exception {
        ArrayList<AddressDTO> addresses = new ArrayList<>();
        for (String icon : new String[]{"bank-71.png", "atm-71.png"}) {
            AddressDTO address = new AddressDTO();
            // The first address uses a bank icon and the second the default ATM icon, so the
            // second row should show the app's own drawable.
            address.setIcon("https://maps.gstatic.com/mapfiles/place_api/icons/" + icon);
            addresses.add(address);
        }
        ShowListAdapter adapter = new ShowListAdapter(launch(MainActivityNew.class), addresses);
        View row = adapter.getView(0, null, null);
        ImageView icon = row.findViewById(R.id.iv_agency_icon);
        // The bank's icon, as Picasso puts it in place once loaded.
        icon.setImageDrawable(new ColorDrawable(Color.RED));
        // Binding the second address into the first row's view checks that the adapter resets the
        // icon to R.drawable.atmd instead of keeping the earlier image.
        adapter.getView(1, row, null);
        assertEquals(R.drawable.atmd, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void retryNamesTheEmptyLatitudeLongitudeOrType() throws Exception {
        // Each case leaves one of the three fields empty and names the message its retry must
        // show.
        Object[][] cases = {{"", "-0.1346", "atm", R.string.empty_latitude}, {"51.5100", "", "atm", R.string.empty_longitude},
                {"51.5100", "-0.1346", "", R.string.empty_type}};
        for (Object[] c : cases) {
            MainActivityNew main = list((String) c[0], (String) c[1], (String) c[2]);
            // After retry the message names the empty field, and the list holds no rows.
            click(main.findViewById(R.id.btn_retry));
            assertEquals(app().getString((Integer) c[3]), text(main, R.id.tv_message));
            assertEquals("", rows(main));
        }
    }

    @Test
    public void listShowsTheServicesOwnMessageWithoutRetry() throws Exception {
        // On the first load an empty latitude reaches the service, which answers with its own
        // message, and a service answer offers no retry.
        MainActivityNew main = list("", "-0.1346", "atm");
        assertEquals("Invalid request. Invalid 'location' parameter.", text(main, R.id.tv_message));
        assertFalse(shown(main, R.id.btn_retry));
    }

    @Test
    public void listRowOpensTheDetailScreenWithItsActions() throws Exception {
        MainActivityNew main = list("51.5100", "-0.1346", "atm");
        ListView list = main.findViewById(R.id.listview);
        // Position 1 is the first place, since position 0 is an ad row.
        list.performItemClick(null, 1, 1);
        Start.waitForLoads();
        // Opening the detail hides the nav bar, and it stays hidden while the detail is on the
        // stack.
        assertFalse(shown(main, R.id.ll_nav));
        View detail = main.getSupportFragmentManager().findFragmentByTag("DetailScreen").getView();
        assertEquals("Thames Bank ATM", ((TextView) detail.findViewById(R.id.tv_detail_header)).getText().toString());
        assertEquals("12 Regent Street, London SW1Y 4PE, United Kingdom",
                ((TextView) detail.findViewById(R.id.tv_detail_address)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvPhone).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvWeb).getVisibility());

        click(detail.findViewById(R.id.rlCall));
        // Call opens the dialer with the place's phone number after tel:.
        assertEquals("tel:+44 20 7946 0011", started(main).getDataString());
        click(detail.findViewById(R.id.tv_detail_website));
        assertEquals("https://thamesbank.example.com/atm/regent-street", started(main).getDataString());
        click(detail.findViewById(R.id.tv_detail_direction));
        // Directions pass the full address to navigation as the query.
        assertEquals("google.navigation:q=12 Regent Street, London SW1Y 4PE, United Kingdom", started(main).getDataString());
        click(detail.findViewById(R.id.ivShare));
        Intent share = started(main);
        // Share opens a messaging intent with the place's name and full address in sms_body.
        assertEquals("smsto:+", share.getDataString());
        assertEquals("Visit The ATM -\n\nName :  Thames Bank ATM\n\nAddress :  12 Regent Street, London SW1Y 4PE, United Kingdom",
                share.getStringExtra("sms_body"));

        click(detail.findViewById(R.id.iv_back));
        // The back arrow removes the detail screen, and the back-stack listener then shows the nav
        // bar again.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DetailScreen"));
        assertTrue(shown(main, R.id.ll_nav));
    }

    @Test
    public void detailCardsShowOnlyForValues() throws Exception {
        // This place has a phone number but no website, so only the phone card shows.
        View detail = detail("ref-lon-soho").getSupportFragmentManager().findFragmentByTag("DetailScreen").getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvPhone).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cvWeb).getVisibility());
        // With neither value, both cards stay hidden.
        detail = detail("ref-lon-longacre").getSupportFragmentManager().findFragmentByTag("DetailScreen").getView();
        assertEquals(View.GONE, detail.findViewById(R.id.cvPhone).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cvWeb).getVisibility());
    }

    @Test
    public void detailServerErrorOffersRetryAndServiceErrorsShowTheirMessage() throws Exception {
        // getDetail returns null for this reference, and the screen reports that as a server error
        // with a retry button.
        MainActivityNew main = detail("%zz");
        DetailScreen detail = (DetailScreen) main.getSupportFragmentManager().findFragmentByTag("DetailScreen");
        assertEquals(app().getString(R.string.server_error), text(main, R.id.tv_message));
        assertTrue(shown(main, R.id.btn_retry));
        // The server answers again.
        detail.reference = "ref-lon-regent";
        // Retry reads the reference field again rather than the arguments, so the value set above
        // is what the next load asks for.
        click(main.findViewById(R.id.btn_retry));
        assertFalse(shown(main, R.id.ll_message));
        assertEquals("Thames Bank ATM", text(main, R.id.tv_detail_header));

        main = detail("");
        // An empty reference gets the service's own message, with no retry.
        assertEquals("Invalid request. Missing the 'reference' parameter.", text(main, R.id.tv_message));
        assertFalse(shown(main, R.id.btn_retry));
    }

    @Test
    public void aboutOpensFromTheListAndDetailHeaders() throws Exception {
        MainActivityNew main = list("51.5100", "-0.1346", "atm");
        // The settings icon in the list header opens the about screen.
        click(main.findViewById(R.id.iv_setting));
        assertEquals("Version 1.0", text(main, R.id.tv_version));
        main = detail("ref-lon-regent");
        View detail = main.getSupportFragmentManager().findFragmentByTag("DetailScreen").getView();
        // The detail header has its own settings icon, which opens the same screen.
        click(detail.findViewById(R.id.iv_setting));
        assertEquals("Version 1.0", text(main, R.id.tv_version));
    }
}
