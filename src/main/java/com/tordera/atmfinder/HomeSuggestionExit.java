/*
 * Runs the exit screen: it offers rating the app, returning to the main activity or ending the
 * process, and lists other apps to install or open. When a network is connected, initView starts
 * MoreAppTask, which parses spreadsheet rows into subjectDtoList and redraws the list, and
 * HomeSuggestionTask, which caches a second remote response in AppSession. Offline, that cached
 * JSON array is parsed by parsData instead. subjectDtoList is the shared state: both parsers
 * append to it, setRecyclerView marks which entries are installed, and the item click callback
 * reads it by position to launch or open an app.
 */
package com.tordera.atmfinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.tordera.atmfinder.util.RemoteRequestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSuggestionExit extends BaseFragment implements AppConstants, View.OnClickListener {
    private AppSession appSession;
    /**
     * Shared list behind the adapter; positions reported by the item click callback index straight
     * into it, and initView creates it empty before either loader can append.
     */
    private List<SubjectDto> subjectDtoList;
    TextView tvRateUs, tvNo, tvYes;
    private Context context;
    private Animation animation;
    private RecyclerView mRecyclerView;
    private SuggestionListAdapter suggestionListAdapter;
    private TextView tvSeeMore;
    private WebView webView;
    AdView mAdView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns null when the layout fails to inflate; the fragment then has no view and
        // onViewCreated is not called.
        try {
            return inflater.inflate(R.layout.home_suggestion_exit, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context and appSession are set before initView, which reads both for the list background
        // colour and for the offline cache.
        context = getActivity();
        this.appSession = new AppSession(context);
        this.animation = AnimationUtils.loadAnimation(context, R.anim.translate);
        initView(view);

        Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        tvRateUs.startAnimation(zoomin);
    }


    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_suggestion);
        tvRateUs = view.findViewById(R.id.tv_rate_us);
        tvNo = view.findViewById(R.id.tv_no);
        tvYes = view.findViewById(R.id.tv_yes);
        mAdView = view.findViewById(R.id.s_adView);


        // Recreated on every view creation, so a new view always starts from an empty list.
        subjectDtoList = new ArrayList<>();
        tvSeeMore = view.findViewById(R.id.tv_more_app);

        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.see_more_app_link)));
                startActivity(intent);
            }
        });

        // Attached before any adapter is set, since setRecyclerView only swaps adapters and never
        // sets a layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Online, the visible list comes from MoreAppTask alone; HomeSuggestionTask only refreshes
        // the cache for later offline visits. Offline, the list is built at once from that cache,
        // or stays empty if nothing was cached.
        if (isNetworkAvailable()) {
            new MoreAppTask().execute();
            new HomeSuggestionTask().execute();
            addView(view);
        } else {
            if (appSession.getAdd() != null) {
                parsData(appSession.getAdd());
                setRecyclerView();
            }
        }
        // All three buttons are routed by view id to this fragment's onClick.
        tvRateUs.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    /**
     * Expects a JSON array of objects with id, app_id, name and icon strings; each becomes a
     * SubjectDto whose link is R.string.app_link_url_prefix followed by app_id.
     */
    private void parsData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // read only so that entries without an id are rejected
                jsonObject.getString("id");
                String appId = jsonObject.getString("app_id");
                String name = jsonObject.getString("name");
                String icon = jsonObject.getString("icon");
                SubjectDto subjectDto = new SubjectDto(name, getResources().getString(R.string.app_link_url_prefix) + appId, icon, appId);
                Log.i(getClass().getName(), "==============" + appId + "------------com.tordera.atmfinder");
                // Entries naming this app's own package id are left out of the list.
                if (!"com.tordera.atmfinder".equals(appId))
                    subjectDtoList.add(subjectDto);
            }

        } catch (Exception e) {
            // Any parse error ends the loop; entries added before it stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Downloads the spreadsheet query on a background thread and turns its rows into list entries
     * on the main thread, with a non-cancelable dialog covering the screen meanwhile.
     */
    class MoreAppTask extends AsyncTask<Void, String, String> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(getActivity(), null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the download throws, so onPostExecute skips parsing.
            String response = "";
            try {
                response = new MoreAppsDao().downloadUrl("https://spreadsheets.google.com/tq?tqx=out:JSON&tq=select%20*%20where%20B%20%3D%20TRUE%20order%20by%20C%20%20desc&key=YOUR_SPREADSHEET_KEY");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The screen was left during the download: its dialog and views are gone.
            if (getActivity() == null) return;
            mProgressDialog.dismiss();
            if (result != null && !result.equals("")) {
                int indexStart = result.indexOf("{");
                int indexEnd = result.lastIndexOf("}");
                JSONObject resultJSON;
                try {
                    // The JSON sits inside other text, so parsing starts at the second '{' and
                    // stops before the last '}'. For x({"s":1,"t":{"rows":[]}}); the second '{'
                    // opens the value of t and the last '}' closes the outer object, so
                    // jsonStringData is {"rows":[]}.
                    indexStart = result.indexOf("{", indexStart + 1);
                    String jsonStringData = result.substring(indexStart, indexEnd);
                    resultJSON = new JSONObject(jsonStringData);
                    try {
                        JSONArray jsonArray = resultJSON.getJSONArray("rows");
                        int length = jsonArray.length();
                        String packageName = getActivity().getPackageName();
                        // Each row's c array holds its cells; cells 3, 4 and 5 give the name,
                        // package id and icon through their v values.
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray cells = jsonObject.getJSONArray("c");
                            String name = cells.getJSONObject(3).getString("v");
                            String appId = cells.getJSONObject(4).getString("v");
                            String icon = cells.getJSONObject(5).getString("v");
                            // Rows for this app's own package are skipped; each accepted row
                            // rebuilds the adapter at once, so the list grows row by row.
                            if (!packageName.equals(appId)) {
                                SubjectDto subjectDto = new SubjectDto(name, getResources().getString(R.string.app_link_url_prefix) + appId, icon, appId);
                                subjectDtoList.add(subjectDto);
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
     * Refreshes each entry's installed flag, then wraps the whole list in a new adapter with a
     * fall-down layout animation; calling it again after more entries were appended shows all of
     * them.
     */
    public void setRecyclerView() {
        for (int i = 0; i < subjectDtoList.size(); i++) {
            if (isAppInstalled(subjectDtoList.get(i).getAppId())) {
                subjectDtoList.get(i).setAppInstall(true);
            } else {
                subjectDtoList.get(i).setAppInstall(false);
            }
        }
        suggestionListAdapter = new SuggestionListAdapter(getContext(), subjectDtoList, onItemClickCallback);
        mRecyclerView.setAdapter(suggestionListAdapter);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(controller);
        suggestionListAdapter.notifyDataSetChanged();
    }


    /**
     * Looks the ad view up again, requests a banner and makes it visible; this runs only on the
     * online path.
     */
    private void addView(View view) {
        mAdView = view.findViewById(R.id.s_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the package's launcher activity; returns false without starting anything when the
     * package has no launch intent.
     */
    public static boolean openAnotherApp(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
        return true;
    }

    /**
     * Counts a package as installed only if it has a launch intent, so an installed app without
     * one is treated as missing and opened by its link.
     */
    protected boolean isAppInstalled(String packageName) {
        Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        return mIntent != null;
    }

    /**
     * Installed entries are launched directly; others open their class link, the app link prefix
     * plus package id, with a view intent.
     */
    private OnClickListener.OnClickCallback onItemClickCallback = new OnClickListener.OnClickCallback() {
        @Override
        public void onClicked(View view, int position, String url) {
            if (subjectDtoList != null) {
                if (subjectDtoList.get(position).isAppInstall()) {
                    openAnotherApp(context, subjectDtoList.get(position).getAppId());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(subjectDtoList.get(position).getClassLink()));
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Any exception, such as a call after the fragment has left its activity, is reported as no
     * network.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rate opens R.string.app_link, No returns to MainActivityNew and finishes this activity,
        // Yes ends the whole process.
        switch (v.getId()) {
            case R.id.tv_rate_us:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.app_link)));
                startActivity(intent);
                break;
            case R.id.tv_no:
                startActivity(new Intent(getContext(), MainActivityNew.class));
                getActivity().finish();
                break;
            case R.id.tv_yes:
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                break;
        }
    }

    /**
     * Fetches R.string.url and caches the raw response so the offline branch of initView can
     * rebuild the list.
     */
    class HomeSuggestionTask extends AsyncTask<String, String, String> {
        /**
         * Separate from MoreAppTask's dialog; on the online path both tasks show one at the same
         * time.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(getActivity(), null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            String serviceURL = context.getResources().getString(R.string.url);
            // Any exception from the request leaves res empty and is only printed.
            try {
                res = new RemoteRequestResponse().doRequestAndExecute(serviceURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the dialog and the cache when the fragment is no longer attached.
            if (getActivity() == null) return;
            mProgressDialog.dismiss();
            Log.e(getContext().getPackageName(), result + "");
            // Cached whatever the outcome; parsData reads this value on a later offline visit.
            appSession.setAdd(result);
        }
    }
}
