/*
 * Lets the user search for nearby ATMs on a Google map, starting from the device's position or
 * from a place picked with Places autocomplete. The chosen location goes into static fields, and
 * CustomListTask sends it to GoogleDAO.getList off the main thread. The returned list is drawn by
 * showMap, or the camera is moved to the location when nothing is found. Tapping a marker looks up
 * its entry by title and starts PhoneNumberTask to fetch the phone number, and only when that task
 * finishes does openSlider fill and expand the bottom sheet. The map reference is set only once
 * onMapReady fires.
 */
package com.tordera.atmfinder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tordera.atmfinder.adapter.ShowListAdapter;
import com.tordera.atmfinder.dao.GoogleDAO;
import com.tordera.atmfinder.dto.AddressDTO;
import com.tordera.atmfinder.dto.ResultDTO;
import com.tordera.atmfinder.util.GPSTracker;
import com.tordera.atmfinder.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {

    View view;
    ImageView ivCurrent;
    Context context;
    LinearLayout layoutBottomSheet;
    TextView tvLocation;
    GoogleMap map;

    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private TextView tvWrong;
    TextView tv_netword;
    private TextView tvNotFound;

    /**
     * Static, so every instance shares these values and they survive the fragment being recreated.
     * latitude, longitude and type are what each search sends, and reference is set from the
     * info-window listener. longitude starts empty, so the first view created in a process takes
     * the current-location branch in onViewCreated.
     */
    public static String longitude = "", latitude = " ", reference = " ", type = " ";

    /**
     * Last fix read from GPSTracker; getCurrentLocation treats 0.0 in either coordinate as "no
     * fix".
     */
    public static Double lati = 0.0,longi = 0.0;
    public static String address=" ";

    RelativeLayout rl_root;
    LinearLayout llOptionMap;
    /**
     * Marker whose details the bottom sheet shows; set in onMarkerClick before PhoneNumberTask
     * starts, and read by openSlider and by the collapse branches in onClick.
     */
    private Marker shopMarker;

    private LinearLayout llItem;
    private TextView tvbankName;
    private TextView tvAddress;
    private LinearLayout llcall;
    BottomSheetBehavior sheetBehavior;

    private CustomListTask customListTask;

    ListView listView;
    ArrayList<AddressDTO> listAddress = new ArrayList<>();
    ShowListAdapter adapter;
    Utilities utilities;

    private TextView tvdetailContact;
    private AdView mAdView;
    private GPSTracker gps;
    /**
     * Marker that was last opened in the sheet, recorded by openSlider so the next marker tap can
     * restore its plain pin icon.
     */
    Marker lastClicked;
    /**
     * Kept so showSettingsAlert can dismiss an open alert before showing a new one.
     */
    AlertDialog alertDialogSetting;

    /**
     * Details of the tapped shop, copied from listAddress in onMarkerClick; shopPhone is reset
     * there and filled in by PhoneNumberTask before openSlider reads all three.
     */
    String shopPhone = "";
    String shopName = "";
    String ShopAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces gps with a new tracker each call and reads one fix from it; it updates the shared
     * search fields but does not start a search itself, so callers run getList or CustomListTask
     * afterwards.
     */
    private void getCurrentLocation() {
        gps = new GPSTracker(context);
        lati = gps.getLatitude();
        longi = gps.getLongitude();
        // Both coordinates must be non-zero: a fix of (12.5, 0.0) counts as missing and opens the
        // settings prompt, leaving latitude and longitude unchanged.
        if (lati != 0.0 && longi != 0.0) {
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

            try {
                // Asks for at most one result; an IOException is only printed, so addresses stays
                // null.
                addresses = geocoder.getFromLocation(lati, longi, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no geocoder result, address keeps its previous value, and that value is shown
            // in tvLocation.
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }

            latitude = lati.toString();
            longitude = longi.toString();
            type = "atm";
            tvLocation.setText(address);
        } else {
            showSettingsAlert();
        }
    }

    /**
     * Builds a prompt whose positive button opens the system location settings, falling back to
     * the general settings screen if that fails. Any exception while building or showing it is
     * printed and swallowed.
     */
    public void showSettingsAlert() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(getResources().getString(R.string.warning));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.turn_on_gps))
                    .setPositiveButton(getResources().getString(R.string.setting_c), new DialogInterface.OnClickListener() {
                        // on pressing settings button
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // onActivityResult acts only on 2222, so coming back from settings
                                // with code 111 triggers nothing here; the user must tap the
                                // current-location button again.
                                startActivityForResult(intent, 111);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 111);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 111);
                            }
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_c), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Only one settings alert is visible at a time, because a repeat call replaces the one
            // already showing.
            if (alertDialogSetting != null && alertDialogSetting.isShowing()) {
                alertDialogSetting.dismiss();
            }
            alertDialogSetting = alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // context and initView must come first: the rest of this method and every click handler
        // use the views and listeners they set up.
        context = getActivity();
        initView();
        Places.initialize(getContext(), "YOUR_PLACES_API_KEY");
        utilities = Utilities.getInstance(context);

        // Request code 10 is handled in onRequestPermissionsResult, which repeats the location, ad
        // and search steps once the permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);

        } else {
            gps = new GPSTracker(context);
            //checking internet connection
            if (utilities.isNetworkAvailable()) {
                tv_netword.setVisibility(View.GONE);
                // Only fetches a fix when no location is stored yet; otherwise it reuses the
                // static values left by an earlier search or autocomplete pick.
                if (latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase("")) {
                    getCurrentLocation();
                }
                tvLocation.setText(address);
                type = "atm";
            } else {
                tv_netword.setVisibility(View.VISIBLE);
            }
            utilities = Utilities.getInstance(context);
            // Network is checked again here, and this second check alone decides whether the
            // banner ad loads and the search runs.
            if (utilities.isNetworkAvailable()) {
                createAdMob();
                new CustomListTask().execute(latitude, longitude, type);
            } else tv_netword.setVisibility(View.VISIBLE);
        }

    }

    private void createAdMob() {
        mAdView = view.findViewById(R.id.adView);
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission directly instead of reading grantResults; if it was denied,
        // nothing further happens.
        if (requestCode == 10) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                utilities = Utilities.getInstance(context);

                gps = new GPSTracker(context);
                if (utilities.isNetworkAvailable()) {
                    tv_netword.setVisibility(View.GONE);
                    // Unlike onViewCreated, this always refreshes the fix, since the stored
                    // location was never set while permission was missing.
                    getCurrentLocation();
                } else tv_netword.setVisibility(View.VISIBLE);
                utilities = Utilities.getInstance(context);
                if (utilities.isNetworkAvailable()) {
                    createAdMob();
                    new CustomListTask().execute(latitude, longitude, type);
                } else tv_netword.setVisibility(View.VISIBLE);
            }
        }
    }

    //function to get address from google intent
    private void getLocationFromGoogleIntent() {

        // Asks only for the fields onActivityResult reads: the coordinates and the address, plus
        // ID and name.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME);

// Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(getActivity());
        // Request code 2222 is the one onActivityResult matches.
        startActivityForResult(intent, 2222);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, including 111 from the settings prompt, fall through untouched, and
        // a cancelled picker is ignored too.
        if (requestCode == 2222) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                LatLng latLng = place.getLatLng();          //getting lat and lng from address selected
                // Coordinates are stored as strings because CustomListTask and showMapToLocation
                // take and parse strings.
                latitude = latLng.latitude + "";
                longitude = latLng.longitude + "";
                address = place.getAddress() + "";

                type = "atm";
                // getList cancels any search it started earlier, so results for the previous
                // location never overwrite the new one.
                getList();
                tvLocation.setText(address);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("Constraints", status.getStatusMessage());
            }
        }
    }

    //initializations of views
    void initView() {
        llcall = view.findViewById(R.id.llcall);
        tvdetailContact = view.findViewById(R.id.tv_detail_contact);
        tvWrong = view.findViewById(R.id.tv_wrong);
        tvNotFound = view.findViewById(R.id.tv_not_found);
        tv_netword = view.findViewById(R.id.tv_netword);

        layoutBottomSheet = view.findViewById(R.id.bottom_sheet_view_detail);
        // The collapse and expand calls in onClick, onMarkerClick and openSlider all go through
        // this behaviour.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        tvLocation = view.findViewById(R.id.tvLocation);
        llItem = view.findViewById(R.id.ll_item);
        ivCurrent = view.findViewById(R.id.iv_current_location);
        ivCurrent.setOnClickListener(this);
        llItem.setOnClickListener(this);
        llOptionMap = view.findViewById(R.id.llOptionMap);

        rl_root = view.findViewById(R.id.rl_root);
        tvbankName = view.findViewById(R.id.tv_bank_name);
        tvAddress = view.findViewById(R.id.tv_address);

        llOptionMap.setOnClickListener(this);
        llcall.setOnClickListener(this);

        // The adapter is built on the list instance that exists at this point.
        adapter = new ShowListAdapter(getActivity(), listAddress);

        mAdView = view.findViewById(R.id.adView);

        // map stays null until onMapReady fires. showMapToLocation dereferences it, so it must not
        // run before then; showMap places no markers until then.
        try { // Try to get the SupportMapFragment
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


// various click listeners

    @Override
    public void onClick(View v) {
        // Both collapse branches restore shopMarker's plain icon. The sheet reaches STATE_EXPANDED
        // only through openSlider, which runs after shopMarker is set.
        switch (v.getId()) {

            case R.id.iv_back: {
                getActivity().onBackPressed();
            }
            break;

            case R.id.iv_current_location: {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    shopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);

                } else {
                    //checking internet connection
                    if (utilities.isNetworkAvailable()) {

                        // Both calls run on the main thread in order: the fix and the static
                        // fields are updated first, and getList then searches with them.
                        getCurrentLocation();
                        getList();

                    } else tv_netword.setVisibility(View.VISIBLE);
                }

            }
            break;

            case R.id.ll_item: {
                // The navigation query is the address text shown in the sheet, so it reflects the
                // last shop openSlider displayed.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + (tvAddress.getText().toString()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to the Google Maps app package, so no other handler is
                // offered.
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
            break;
            case R.id.llOptionMap: {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    shopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                getLocationFromGoogleIntent();
            }
            break;
            case R.id.llcall: {
                // shopPhone is the number PhoneNumberTask fetched. The call row is visible only
                // when that number is non-empty.
                utilities.makeCall(shopPhone);
            }
            break;
            default:
                break;
        }
    }

    //showing map with the markers for the found places
    public void showMap() {
        Log.d("map", map + "");
        if (map != null) {
            // Removes all old markers before drawing, so the map shows only the current list.
            map.clear();
            if (listAddress != null && listAddress.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < listAddress.size(); i++) {

                    // Entries whose type is 1 get no marker, and their bounds are not included.
                    if (!(listAddress.get(i).getType() == 1)) {

                        String title = listAddress.get(i).getName();
                        String message = listAddress.get(i).getAddress();
                        Marker marker = map.addMarker(new MarkerOptions().
                                position(new LatLng((Double.parseDouble(listAddress.get(i).getLatitude())), Double.parseDouble(listAddress.get(i).getLongitude()))).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                                .title(title)
                                .snippet(message));

                        builder.include(new LatLng((Double.parseDouble(listAddress.get(i).getLatitude())), Double.parseDouble(listAddress.get(i).getLongitude())));

                        // Bounds are rebuilt and the camera animated after each marker, with 20 px
                        // padding. The last animation covers every included point, e.g. for three
                        // markers the final call spans all three.
                        LatLngBounds bounds = builder.build();
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));

                        // Saves the marker id on the entry, so the info-window listener can map a
                        // marker back to its row.
                        listAddress.get(i).setMarkerId(marker.getId());
                    }
                }

            }
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(true);

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    Log.i("1111111111", "1111111111111");

                    for (int i = 0; i < listAddress.size(); i++) {
                        Log.i("----------------", "--------------------- I ==> " + i);
                        Log.i("333333333", "33333333333 MarkerID ==> " + marker.getId());
                        Log.i("444444444", "44444444444 MarkerID ==> " + listAddress.get(i).getMarkerId());

                        // Ids are matched in list order, and the first entry with this marker id
                        // supplies the static reference.
                        if (marker.getId().equals(listAddress.get(i).getMarkerId())) {
                            Log.i("555555555555", "55555555555555555 MarkerID ==> " + marker.getId());
                            reference = listAddress.get(i).getReference();
                            break;
                        }

                    }
                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the tap, so the map's default marker handling is
                    // skipped. false is returned only when listAddress is null.
                    if (listAddress != null) {
                        // Reset the icon of the previously clicked marker
                        if (lastClicked != null) {
                            // Tapping the same title again only resets its icon and leaves the
                            // sheet expanded, so openSlider then takes its collapse branch.
                            // Tapping another marker collapses the sheet first, so openSlider
                            // takes the expand branch.
                            if (lastClicked.getTitle().equalsIgnoreCase(marker.getTitle())) {
                                lastClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                            } else {
                                try {
                                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    lastClicked.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
                                } catch (Exception e) {
                                }
                            }
                        }

                        llcall.setVisibility(View.GONE);

                        for (int i = 0; i < listAddress.size(); i++) {
                            // Entries are matched by title, i.e. name: with two ATMs sharing a
                            // name, the first in the list supplies the details for either marker.
                            if (listAddress.get(i).getName().equals(marker.getTitle())) {
                                shopPhone = "";
                                shopMarker = marker;
                                shopName = listAddress.get(i).getName();
                                ShopAddress = listAddress.get(i).getAddress();
                                String reference = listAddress.get(i).getReference();


                                // The sheet is not opened here: PhoneNumberTask calls openSlider
                                // from onPostExecute, once the phone lookup has finished.
                                new PhoneNumberTask().execute(reference);


                                break;
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });

        }
    }


 //function to open or close the bottom sheet
    private void openSlider() {
        // Opening or closing, the marker shown is recorded as lastClicked.
        lastClicked = shopMarker;

        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            int zoom = (int) map.getCameraPosition().zoom;
            // scale is 0 divided by 2^zoom, i.e. 0.0, so the camera centres exactly on the marker
            // at the current zoom cut to an integer (14.7 becomes 14), animated over 700 ms.
            double scale = 0 / Math.pow(2, zoom);
            LatLng newLatLngZoom = new LatLng(shopMarker.getPosition().latitude + scale, shopMarker.getPosition().longitude);
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(newLatLngZoom, zoom);
            map.animateCamera(location, 700, null);

            // The selected marker uses a separate highlight drawable until a collapse path
            // restores the plain pin.
            shopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

            tvbankName.setText(shopName);
            tvAddress.setText(ShopAddress);

            // The call row appears only when the lookup returned a non-empty number; otherwise it
            // stays hidden.
            if (shopPhone != null && !shopPhone.equals("")) {
                llcall.setVisibility(View.VISIBLE);
                tvdetailContact.setText(shopPhone);
            } else
                llcall.setVisibility(View.GONE);

            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } else {
            // Closing clears the texts and resets the icon, leaving the sheet empty until the next
            // marker tap fills it.
            shopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
            tvbankName.setText("");
            tvAddress.setText("");
            if (shopPhone != null && !shopPhone.equals("")) {
                llcall.setVisibility(View.VISIBLE);
                tvdetailContact.setText("");
            } else
                llcall.setVisibility(View.GONE);

            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    @Override
    public void onMapReady(GoogleMap tempmap) {
        // Nothing is redrawn here: a search that finished before this point leaves the map without
        // markers until the next showMap call.
        map = tempmap;
    }

    /**
     * Tasks started directly from onViewCreated and onRequestPermissionsResult are not kept in
     * customListTask, so only tasks started here are cancelled here and in onDestroy.
     */
    void getList() {
        if (!utilities.isNetworkAvailable()) {
            tv_netword.setVisibility(View.VISIBLE);
            tvNotFound.setVisibility(View.GONE);
            tvWrong.setVisibility(View.GONE);
        } else {
            tv_netword.setVisibility(View.GONE);
            tvNotFound.setVisibility(View.GONE);
            tv_netword.setVisibility(View.GONE);
            if (customListTask != null && (!customListTask.isCancelled())) {
                customListTask.cancel(true);
            }
            customListTask = new CustomListTask();
            // Arguments are passed in the order doInBackground reads them: latitude, longitude,
            // type.
            customListTask.execute(latitude, longitude, type);
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so no view or map code runs after the
        // fragment is gone, and its dialog is dismissed here.
        if (customListTask != null && (!customListTask.isCancelled())) {
            customListTask.cancel(true);
            customListTask.mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    //Loads the list of places for the given location and type
    class CustomListTask extends AsyncTask<String, Void, ResultDTO> {

        /**
         * Created in onPreExecute and dismissed either in onPostExecute or in onDestroy.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The old results are cleared before the request goes out, so a failed search leaves
            // the list empty.
            listAddress.clear();
            // A dialog with no title or message and a transparent window, showing only the
            // progress_loader layout.
            mProgressDialog = ProgressDialog.show(getContext(), null, null);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setContentView(R.layout.progress_loader);
        }

        @Override
        protected ResultDTO doInBackground(String... strings) {
            GoogleDAO dao = new GoogleDAO();
            ResultDTO obj = new ResultDTO();
            try {
                // On IOException the ResultDTO built above is returned in place of a response.
                obj = dao.getList(strings[0], strings[1], strings[2]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(final ResultDTO result) {
            try {
                // All UI updates sit in one try block, so an exception, e.g. from
                // showMapToLocation, skips the remaining visibility changes and is only printed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Status mapping: null and ZERO_RESULTS show "not found", "-1" shows "wrong", and
                // OK draws markers. Any other status shows both messages, and every case except OK
                // moves the camera to the search location.
                if (result == null) {
                    showMapToLocation();
                    tvNotFound.setVisibility(View.VISIBLE);
                    tvWrong.setVisibility(View.GONE);
                    tv_netword.setVisibility(View.GONE);
                } else if (result.getSuccess().equals("-1")) {
                    showMapToLocation();
                    tvWrong.setVisibility(View.VISIBLE);
                    tvNotFound.setVisibility(View.GONE);
                    tv_netword.setVisibility(View.GONE);
                } else if (result.getSuccess().equals("OK")) {
                    tvWrong.setVisibility(View.GONE);
                    tvNotFound.setVisibility(View.GONE);
                    tv_netword.setVisibility(View.GONE);
                    // listAddress is replaced by the result's list, and the marker listeners in
                    // showMap read this new reference.
                    listAddress = result.getAddressList();
                    adapter.notifyDataSetChanged();
                    showMap();
                } else if (result.getSuccess().equals("ZERO_RESULTS")) {
                    showMapToLocation();
                    tvNotFound.setVisibility(View.VISIBLE);
                    tvWrong.setVisibility(View.GONE);
                    tv_netword.setVisibility(View.GONE);
                } else {
                    showMapToLocation();
                    tvNotFound.setVisibility(View.VISIBLE);
                    tvWrong.setVisibility(View.GONE);
                    tv_netword.setVisibility(View.GONE);
                    tvWrong.setVisibility(View.VISIBLE);
                }
                // Marks the finished task as cancelled, which getList and onDestroy read through
                // isCancelled.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMapToLocation() {
        int zoom = (int) map.getCameraPosition().zoom;
        // As in openSlider, scale is 0.0, so this centres on the stored search point at the
        // current integer zoom.
        double scale = 0 / Math.pow(2, zoom);
        // Parses the shared string fields, so it shows the location of the last search, not the
        // last tapped marker.
        LatLng newLatLngZoom = new LatLng(Double.parseDouble(latitude) + scale, Double.parseDouble(longitude));
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(newLatLngZoom, zoom);
        map.animateCamera(location, 700, null);
    }

    //Fetches place details by shop reference to get the phone number
    class PhoneNumberTask extends AsyncTask<String, Void, ResultDTO> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResultDTO doInBackground(String... strings) {
            GoogleDAO dao = new GoogleDAO();
            ResultDTO obj = new ResultDTO();
            try {
                obj = dao.getDetail(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(final ResultDTO result) {
            try {
                // A non-OK status leaves shopPhone empty, so openSlider hides the call row.
                if (result.getSuccess().equals("OK")) {
                    shopPhone = result.getAddressDTO().getPhoneNo();

                } else {
                    shopPhone = "";
                }
                // If result is null or has no status, the exception is caught before this line, so
                // the sheet stays closed for that tap.
                openSlider();
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
