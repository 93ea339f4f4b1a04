/*
 * Lists other apps for the user to open or install, alongside a button that continues into
 * MainActivityNew. With a network, it downloads rows from a spreadsheet query behind a loading
 * dialog, builds SubjectDto entries and loads a banner ad. Offline, it parses a JSON list cached
 * in AppSession, or replaces the container with MapFragment when nothing is cached. Before
 * display, each entry is marked installed if the package manager has a launch intent for it. A tap
 * then either launches that app or opens the entry's link. Both parsing paths leave out this app's
 * own package.
 */
package com.tordera.atmfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tordera.atmfinder.adapter.SuggestionListAdapter;
import com.tordera.atmfinder.dao.MoreAppsDao;
import com.tordera.atmfinder.dto.SubjectDto;
import com.tordera.atmfinder.util.AppConstants;
import com.tordera.atmfinder.util.AppSession;
import com.tordera.atmfinder.util.OnClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSuggestion extends BaseFragment implements AppConstants {

    /**
     * Shared by the parsing code, setRecyclerView and the item callback; click positions index
     * into this list.
     */
    private List<SubjectDto> subjectDtoList;
    private RecyclerView mRecyclerView;
    private SuggestionListAdapter suggestionListAdapter;
    private TextView tvSeeMore;
    private RelativeLayout tvContinue, rlHeader;
    private LinearLayout llBottomHeader;
    private Context context;
    private AppSession appSession;
    private AdView mAdView;

    /**
     * The installed flag, set in setRecyclerView, decides whether a tap launches the app or opens
     * its link.
     */
    private OnClickListener.OnClickCallback onItemClickCallback = new OnClickListener.OnClickCallback() {

        @Override
        public void onClicked(View view, int position, String data) {

            if (subjectDtoList != null) {
                if (subjectDtoList.get(position).isAppInstall()) {
                    // The result of openAnotherApp is ignored, so nothing happens if the package
                    // has no launch intent.
                    openAnotherApp(context, subjectDtoList.get(position).getAppId());
                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(subjectDtoList.get(position).getClassLink()));
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = null;

        // On InflateException, null is returned and the fragment has no view.
        try {

            rootview = inflater.inflate(R.layout.home_suggestion, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        initView(view);

    }


    private void initView(View view) {
        // A fresh list is made each time the view is created, so entries from an earlier view are
        // not carried over.
        subjectDtoList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.rv_suggestion);
        mRecyclerView.setNestedScrollingEnabled(false);
        tvContinue = view.findViewById(R.id.rl_data);
        tvSeeMore = view.findViewById(R.id.tv_more_app);
        tvSeeMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.see_more_app_link)));
                startActivity(intent);
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivityNew.class);
                startActivity(intent);
                // Finishing the activity keeps Back from returning to this suggestion screen.
                getActivity().finish();

            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // The ad is loaded only on the online path. Offline, the cached list is shown, or
        // MapFragment takes over when there is no cache.
        if (isNetworkAvailable()) {
            new MoreAppTask().execute();
            addView(view);
        } else {
            if (appSession.getAdd() != null) {
                parsData(appSession.getAdd());
                setRecyclerView();
            } else {
                MapFragment mapFragment = new MapFragment();
                // This targets R.id.container with the back-stack name "MapFragment", not the
                // fragment_main container used by BaseFragment.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mapFragment)
                        .addToBackStack("MapFragment")
                        .commit();
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with id, app_id, name and icon strings. A missing key
     * throws, which stops parsing but keeps the entries already added.
     */
    private void parsData(String string) {
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                object.getString("id");
                String app_id = object.getString("app_id");
                String name = object.getString("name");
                String icon = object.getString("icon");
                // The link is the app_link_url_prefix string followed by the package; for example,
                // the prefix plus "com.example.app".
                SubjectDto dto = new SubjectDto(name, getResources().getString(R.string.app_link_url_prefix) + app_id, icon, app_id);
                Log.i(getClass().getName(), "==============" + app_id + "------------" + "com.tordera.atmfinder");
                if (!"com.tordera.atmfinder".equals(app_id))
                    subjectDtoList.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecyclerView() {
        // Installed flags are recomputed on every call, so they reflect the device state at
        // display time.
        for (int i = 0; i < subjectDtoList.size(); i++) {
            if (isAppInstalled(subjectDtoList.get(i).getAppId()))
                subjectDtoList.get(i).setAppInstall(true);
            else
                subjectDtoList.get(i).setAppInstall(false);
        }
        // A new adapter is built on every call, replacing the previous one.
        suggestionListAdapter = new SuggestionListAdapter(getContext(), subjectDtoList, onItemClickCallback);
        mRecyclerView.setAdapter(suggestionListAdapter);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(animation);
        suggestionListAdapter.notifyDataSetChanged();
    }

    private void addView(View view) {

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the app list as text and, on the main thread, parses it into the shared list.
     */
    class MoreAppTask extends AsyncTask<Void, String, String> {


        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled by the user; onPostExecute dismisses it once the
            // screen is still attached.
            mProgressDialog = ProgressDialog.show(getActivity(), null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            // On IOException the empty string is returned, and onPostExecute then shows nothing
            // beyond dismissing the dialog.
            String downloaded = "";
            try {

                //initialize service url & call
                MoreAppsDao moreAppsDao = new MoreAppsDao();
                // The query filters rows on spreadsheet column B, orders them by column C and asks
                // for JSON output.
                downloaded = moreAppsDao.downloadUrl("https://spreadsheets.google.com/tq?tqx=out:JSON&tq=select%20*%20where%20B%20%3D%20TRUE%20order%20by%20C%20%20desc&key=YOUR_SPREADSHEET_KEY");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return downloaded;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left during the download: its dialog and views are gone.
            if (getActivity() == null) return;
            mProgressDialog.dismiss();
            if (result != null && !result.equals("")) {
                // The JSON is taken from the second '{' up to, but not including, the last '}'.
                // For example, x({"v":1,"t":{"rows":[]}}) yields {"rows":[]}, the inner object
                // without the outer wrapper.
                int startIndex = result.indexOf("{");
                startIndex = result.indexOf("{", startIndex + 1);
                int endIndex = result.lastIndexOf("}");
                try {

                    String jsonresult = result.substring(startIndex, endIndex);
                    JSONObject jsonObject = new JSONObject(jsonresult);

                    try {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        String currentPackageName = getActivity().getPackageName();


                        for (int i = 0; i < rows.length(); i++) {

                            JSONObject obj = rows.getJSONObject(i);
                            JSONArray cells = obj.getJSONArray("c");
                            // Cells 3, 4 and 5 of each row hold the name, package and icon, each
                            // read from the cell's "v" value.
                            String name = cells.getJSONObject(3).getString("v");
                            String appId = cells.getJSONObject(4).getString("v");
                            String icon = cells.getJSONObject(5).getString("v");


                            // Rows for this app's own package are skipped.
                            if (!currentPackageName.equals(appId)) {
                                SubjectDto dto = new SubjectDto(name, getResources().getString(R.string.app_link_url_prefix) + appId, icon, appId);
                                subjectDtoList.add(dto);
                                // The list is rebuilt after each added row, so the final call
                                // shows every accepted row.
                                setRecyclerView();

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when the package has no launch intent. Otherwise it starts the app's launcher
     * activity and returns true.
     */
    public static boolean openAnotherApp(Context context, String applicationId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationId);
        if (null == intent) {
            return false;
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * A package counts as installed only if the package manager gives it a launch intent, so an
     * app without a launcher activity counts as not installed.
     */
    protected boolean isAppInstalled(String packageName) {
        Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, fragment, tag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }


    /**
     * Returns true only when an active network exists and reports connected. Any exception, such
     * as getContext() returning null, gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isNetwork = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivity.getActiveNetworkInfo();

            if (active != null && active.isConnected()) {
                isNetwork = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isNetwork;
    }

}
