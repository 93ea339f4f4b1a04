/*
 * Wraps platform services behind one shared object. getInstance creates it once and rebinds its
 * context on every call, so isNetworkAvailable, makeCall and showUrl always use the context of the
 * most recent caller. dialogOK takes its own context instead.
 */
package com.tordera.atmfinder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Shared helpers for the network state, calls, links and messages. One instance serves the app;
 * each getInstance call hands it the caller's context.
 */
public class Utilities {

    private static Utilities instance;
    private Context context;

    public static Utilities getInstance(Context context) {
        if (instance == null) {
            instance = new Utilities();
        }
        instance.context = context;
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        // Reports false both when no network is active and when the active one is not yet
        // connected.
        return active != null && active.isConnected();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void makeCall(String phone) {
        // The number goes into the tel: address as given, spaces included.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public void showUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog; cancelable decides
     * whether back or a tap outside can dismiss it as well.
     */
    public void dialogOK(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
