/*
 * Shows nearby ATMs as a list for the position and place type that MapFragment holds in static
 * fields, copied in onCreate. onViewCreated starts the first CustomListTask and the banner ad once
 * per fragment instance, while getList repeats the request after checking network and inputs,
 * cancelling an earlier retry task. CustomListTask asks GoogleDAO for results off the main thread,
 * then either shows a message panel or appends the addresses to list with a type-1 entry before
 * each group of three. Tapping an address opens DetailScreen with its reference and the search
 * coordinates.
 */
package com.tordera.atmfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tordera.atmfinder.adapter.ShowListAdapter;
import com.tordera.atmfinder.dao.GoogleDAO;
import com.tordera.atmfinder.dto.AddressDTO;
import com.tordera.atmfinder.dto.ResultDTO;
import com.tordera.atmfinder.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;

public class ListScreen extends BaseFragment implements View.OnClickListener {
    View view;
    TextView tv_skip, tv_title, setAddress;
    Button btnRetry;
    Context context;

    /**
     * Holds addresses and the inserted type-1 entries together; item clicks read references from
     * it by list position.
     */
    ArrayList<AddressDTO> list = new ArrayList<>();
    ArrayList<AddressDTO> listAddress;
    /**
     * Search inputs; the first three are overwritten in onCreate from MapFragment, while
     * addressList keeps its initial value in this class and is passed on as the detail screen's
     * address.
     */
    String typeList = " ", latitudeList = " ", longitudeList = "", reference = " ", addressList = " ";
    Utilities utilities;
    /**
     * One Bundle reused for every item click; each click overwrites the same keys before handing
     * it to the new DetailScreen.
     */
    Bundle bundle = new Bundle();
    ListView listView;
    ShowListAdapter adapter;
    /**
     * Item clicks open details only while this is 0; it is static, so every instance shares it.
     */
    public static int n;
    LinearLayout llMessage;
    TextView tvMessage;
    RelativeLayout rl_root;
    private CustomListTask customListTask;
    int loadCount = 0;
    private AdView mAdView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied once at creation, so a later change in MapFragment reaches the list only through
        // a new fragment instance.
        latitudeList = MapFragment.latitude;
        longitudeList = MapFragment.longitude;
        typeList = MapFragment.type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.listscreen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        initView();
        initHeader();
        // Assigned after initView, which only installs listeners that read utilities later, on
        // click.
        utilities = Utilities.getInstance(context);
        if (utilities.isNetworkAvailable()) {
            // loadCount limits the ad load and the first fetch to once per instance. When the view
            // is recreated, initView wraps the same list in a new adapter, so loaded items show
            // again without a new request.
            if (loadCount == 0) {
                createAdMob();
                loadCount++;
                new CustomListTask().execute(latitudeList, longitudeList, typeList);
            }
        } else {
            // Offline, only the message panel is shown and no request is made; loadCount stays 0,
            // so the next view creation with a network still runs the first fetch and ad load.
            llMessage.setVisibility(View.VISIBLE);
        }
    }

//<-----------------------------------Admob integration------------------------------------>

    private void createAdMob() {
        // Any exception from loading the ad is printed and otherwise ignored.
        mAdView = view.findViewById(R.id.adView);
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the fixed title and routes the back and settings icons to onClick.
     */
    public void initHeader() {
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("ATM List");
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    void initView() {
        listView = view.findViewById(R.id.listview);
        llMessage = view.findViewById(R.id.ll_message);
        tvMessage = view.findViewById(R.id.tv_message);
        rl_root = view.findViewById(R.id.rl_root);
        setAddress = view.findViewById(R.id.tv_set_address);
        btnRetry = view.findViewById(R.id.btn_retry);
        setAddress.setText(MapFragment.address);
        btnRetry.setOnClickListener(this);


        adapter = new ShowListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        mAdView = view.findViewById(R.id.adView);

//<-----------------------------------Adapter clicks------------------------------------>

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network the click shows an OK dialog and no detail screen is added.
                if (n == 0) {
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                        return;
                    }
                    DetailScreen detailScreen = new DetailScreen();
                    ((MainActivityNew) getActivity()).intiNavInvisible();
                    // The position counts inserted type-1 entries too, so the row index maps
                    // straight into list.
                    reference = list.get(position).getReference();

                    bundle.putString("reference", reference);
                    bundle.putString("latitude", latitudeList);
                    bundle.putString("longitude", longitudeList);
                    bundle.putString("address", addressList);
                    detailScreen.setArguments(bundle);
                    addFragment(detailScreen, "DetailScreen", "ListScreen");
                }
            }
        });
    }

//    <------------------------------ Onclick Methods----------------------------------------->


    @Override
    public void onClick(View v) {
        // Retry reruns the checked request, the settings icon opens About and back defers to the
        // activity.
        switch (v.getId()) {
            case R.id.btn_retry:
                getList();
                break;
            case R.id.iv_setting:
                Fragment fragment = new About();
                addFragment(fragment, "About", "ListScreen");
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Checks network, latitude, longitude and type in that order; the first failure shows its
     * message with the retry button and returns. A retry task still running is cancelled before a
     * new one starts.
     */
    void getList() {
        if (!utilities.isNetworkAvailable()) {
            llMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.network_error));
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        if (latitudeList == null || latitudeList.equals("")) {
            llMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.empty_latitude));
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        if (longitudeList == null || longitudeList.equals("")) {
            llMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.empty_longitude));
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        if (typeList == null || typeList.equals("")) {
            llMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.empty_type));
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        // Only tasks started here are held in customListTask; the first fetch in onViewCreated is
        // not kept.
        if (this.customListTask != null && (!this.customListTask.isCancelled())) {
            this.customListTask.cancel(true);
        }
        this.customListTask = new CustomListTask();
        this.customListTask.execute(latitudeList, longitudeList, typeList);
    }


    /**
     * Takes latitude, longitude and type as its three string parameters and hands a ResultDTO back
     * to the main thread.
     */
    class CustomListTask extends AsyncTask<String, Void, ResultDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Hides any earlier message before the request starts.
            llMessage.setVisibility(View.GONE);
            mProgressDialog = ProgressDialog.show(getContext(), null, null);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setContentView(R.layout.progress_loader);
        }

        @Override
        protected ResultDTO doInBackground(String... strings) {
            // An IOException returns this empty ResultDTO rather than null; result is null in
            // onPostExecute only if getList itself returned null.
            ResultDTO result = new ResultDTO();
            try {
                GoogleDAO googleDAO = new GoogleDAO();
                result = googleDAO.getList(strings[0], strings[1], strings[2]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Null means server error with retry shown; a success code of -1 or any code other
                // than OK shows the server's message with retry hidden; OK appends the addresses.
                if (result == null) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.server_error));
                    btnRetry.setVisibility(View.VISIBLE);
                } else if (result.getSuccess().equals("-1")) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(result.getMessage());
                    btnRetry.setVisibility(View.GONE);
                } else if (result.getSuccess().equals("OK")) {
                    listAddress = result.getAddressList();
                    if (result.getAddressList() != null) {
                        // With five new addresses in an empty list: i=0 inserts at 0 (size 6), i=4
                        // inserts at 4 (size 7), i=8 stops, giving marker, A1, A2, A3, marker, A4,
                        // A5.
                        list.addAll(result.getAddressList());
                        // insert a type-1 entry before every group of three addresses
                        for (int i = 0; i < list.size(); i = i + 4)
                        {
                            AddressDTO addressDTO = new AddressDTO();
                            addressDTO.setType(1);
                            list.add(i,addressDTO);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(result.getMessage());
                    btnRetry.setVisibility(View.GONE);
                }
                // Marks the finished task cancelled, so getList and onDestroy treat it as done and
                // skip cancelling it or dismissing its dialog again.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no view is updated
        // after the fragment is destroyed, and its dialog is dismissed here.
        if (this.customListTask != null && (!this.customListTask.isCancelled())) {
            this.customListTask.cancel(true);
            this.customListTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
