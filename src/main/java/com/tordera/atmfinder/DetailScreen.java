/*
 * Shows the details of one place, using the latitude, longitude, reference and address passed in
 * the fragment arguments. Once the view exists, it looks up the widgets, wires clicks and loads a
 * banner ad. When a network is available, it runs a background task that asks GoogleDAO for
 * details by reference. The task either fills the name, address, phone and website and shows only
 * the non-empty contact cards, or shows a message panel. The click handlers for calling, the
 * website, navigation and SMS sharing read the shop fields that the task fills. onDestroy cancels
 * a running task and dismisses its loader.
 */
package com.tordera.atmfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tordera.atmfinder.dao.GoogleDAO;
import com.tordera.atmfinder.dto.ResultDTO;
import com.tordera.atmfinder.util.Utilities;

import java.io.IOException;

public class DetailScreen extends BaseFragment implements View.OnClickListener {

    /**
     * The onCreate method replaces this with getArguments(), which is null when the fragment was
     * created without arguments.
     */
    Bundle bundle = new Bundle();

    TextView tvDetailHeader, tvDetailAddress, tvMessage, tvDetailWebsite, tvDetailContact;
    ImageView iv_back, tvDetailDirection;
    ImageView ivShare;
    Utilities utilities;
    Button btnRetry;
    LinearLayout llMessage;
    /**
     * These stay empty until a successful detail load, so earlier taps on call, website,
     * directions or share use empty values. After a load they may hold null if the result's fields
     * are null.
     */
    String shopName = "", shopAdress = "", shopPhone = "", shopWebsite = "";
    Context context;
    private CustomDetailTask customDetailTask;
    View view;
    TextView tv_title, tv_skip;
    /**
     * The only parameter passed to the detail task, both on first load and on retry.
     */
    String reference = "";
    String strLatitude = "", strLongitude = "";
    String address = "";
    private AdView mAdView;
    RelativeLayout rlCall;
    private CardView cvPhone, cvWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        bundle = getArguments();
        // Without arguments, the location fields and reference keep their empty defaults.
        if (bundle != null) {
            strLatitude = bundle.getString("latitude");
            strLongitude = bundle.getString("longitude");
            reference = bundle.getString("reference");
            address = bundle.getString("address");
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_new, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept for Utilities and for starting the navigation intent from onClick.
        context = getActivity();
        utilities = Utilities.getInstance(context);

        // Must run before the task starts, because execute() calls onPreExecute on this thread and
        // it touches llMessage.
        initView();
        initHeader();
        createAdMob();
        // Offline, no request is made and this method shows no message; the fields keep whatever
        // the layout provides.
        if (utilities.isNetworkAvailable()) {
            customDetailTask = new CustomDetailTask();
            customDetailTask.execute(reference);
        }
    }

    private void createAdMob() {
        mAdView = view.findViewById(R.id.adView);
        // An ad failure is only printed, so the rest of the screen still opens.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initHeader() {
        tv_title = view.findViewById(R.id.tv_title);
        tv_skip = view.findViewById(R.id.tv_skip);
        iv_back = view.findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);
        // The settings icon is handled in onClick, where it opens About.
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    void initView() {
        rlCall = view.findViewById(R.id.rlCall);
        ivShare = view.findViewById(R.id.ivShare);
        cvPhone = view.findViewById(R.id.cvPhone);
        cvWeb = view.findViewById(R.id.cvWeb);
        cvPhone = view.findViewById(R.id.cvPhone);
        tvDetailHeader = view.findViewById(R.id.tv_detail_header);
        tvDetailAddress = view.findViewById(R.id.tv_detail_address);
        tvDetailDirection = view.findViewById(R.id.tv_detail_direction);
        tvDetailContact = view.findViewById(R.id.tv_detail_contact);
        tvDetailWebsite = view.findViewById(R.id.tv_detail_website);
        llMessage = view.findViewById(R.id.ll_message);
        tvMessage = view.findViewById(R.id.tv_message);
        btnRetry = view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        rlCall.setOnClickListener(this);
        tvDetailContact.setOnClickListener(this);
        tvDetailWebsite.setOnClickListener(this);
        tvDetailDirection.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.rlCall:
                utilities.makeCall(shopPhone);
                break;
            case R.id.tv_detail_contact:
                utilities.makeCall(shopPhone);
                break;
            case R.id.tv_detail_website:
                utilities.showUrl(shopWebsite);
                break;
            case R.id.tv_detail_direction:
                // The formatted address from the detail result is placed directly into the
                // navigation query; the latitude and longitude arguments are not used here. The
                // intent is restricted to the Google Maps package.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + shopAdress);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);

                break;
            case R.id.iv_setting:
                // Added on top with the back-stack name "DetailScreen", so Back returns to this
                // screen.
                addFragment(new About(), "About", "DetailScreen");
                break;
            case R.id.btn_retry:
                // A new task instance is needed each time, because an AsyncTask can be executed
                // only once.
                customDetailTask = new CustomDetailTask();
                customDetailTask.execute(reference);
                break;
            case R.id.ivShare:

                Uri uri = Uri.parse("smsto:" + "+");
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                // The SMS body is built from the loaded name and address, which are empty if
                // details never loaded.
                i.putExtra("sms_body", "Visit The ATM -" + "\n\nName :  " + shopName + "\n\nAddress :  " + shopAdress);
                startActivity(i);
                break;

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Fetches place details off the main thread and applies them to the views on the main thread,
     * with a full-screen loader shown in between.
     */
    class CustomDetailTask extends AsyncTask<String, Void, ResultDTO> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            llMessage.setVisibility(View.GONE);
            // The dialog is shown first and then restyled: a transparent window background plus
            // the custom loader layout.
            mProgressDialog = ProgressDialog.show(DetailScreen.this.getContext(), null, null);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setContentView(R.layout.progress_loader);
        }

        @Override
        protected ResultDTO doInBackground(String... params) {
            // If getDetail throws IOException, this empty ResultDTO is returned instead of null.
            ResultDTO result = new ResultDTO();

            try {
                result = new GoogleDAO().getDetail(params[0]);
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
                // There are four outcomes. A null result shows the server error with Retry. A "-1"
                // status shows the result's message without Retry. "OK" fills the details. Any
                // other status shows the message without Retry.
                if (result == null) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.server_error));
                    btnRetry.setVisibility(View.VISIBLE);
                } else if (result.getSuccess().equals("-1")) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(result.getMessage());
                    btnRetry.setVisibility(View.GONE);
                } else {
                    if (result.getSuccess().equals("OK")) {
                        shopName = result.getAddressDTO().getName();
                        shopAdress = result.getAddressDTO().getFormattedAddress();
                        shopPhone = result.getAddressDTO().getPhoneNo();
                        shopWebsite = result.getAddressDTO().getWebsite();
                        tvDetailHeader.setText(shopName);
                        tvDetailAddress.setText(shopAdress);
                        tvDetailContact.setText(shopPhone);
                        tvDetailWebsite.setText(shopWebsite);
                        // A card is shown only for a non-null, non-empty value; for example, a
                        // phone of "" with a website set hides the phone card and shows the web
                        // card.
                        if (shopPhone != null && !shopPhone.equals("")) {
                            cvPhone.setVisibility(View.VISIBLE);
                        } else {
                            cvPhone.setVisibility(View.GONE);
                        }
                        if (shopWebsite != null && !shopWebsite.equals("")) {
                            cvWeb.setVisibility(View.VISIBLE);
                        } else {
                            cvWeb.setVisibility(View.GONE);
                        }
                        if ((shopPhone == null || shopPhone.equals("")) && (shopWebsite == null || shopWebsite.equals(""))) {
                            cvWeb.setVisibility(View.GONE);
                            cvPhone.setVisibility(View.GONE);
                        }

                    } else {
                        llMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText(result.getMessage());
                        btnRetry.setVisibility(View.GONE);
                    }
                }
                // Marking the finished task as cancelled makes onDestroy's isCancelled() check
                // skip it, so it does not dismiss the already-closed dialog again.
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only a task not yet marked cancelled is stopped, and its dialog is dismissed along with
        // it.
        if (customDetailTask != null && !customDetailTask.isCancelled()) {
            customDetailTask.cancel(true);
            customDetailTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
