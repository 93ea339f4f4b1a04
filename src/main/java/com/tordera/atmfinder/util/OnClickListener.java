/*
 * Lets one callback serve many rows. Each row gets its own instance, built with its position and
 * tag, and a click forwards the view with those fixed values so the callback can tell which row
 * was tapped.
 */
package com.tordera.atmfinder.util;

import android.view.View;

/**
 * A click listener that hands the clicked view, its list position and a tag to a callback.
 */
public class OnClickListener implements View.OnClickListener {

    private int position;
    private OnClickCallback onClickCallback;
    private String data;

    public OnClickListener(int position, OnClickCallback onClickCallback, String data) {
        this.position = position;
        this.onClickCallback = onClickCallback;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        onClickCallback.onClicked(view, position, data);
    }

    public interface OnClickCallback {
        void onClicked(View view, int position, String data);
    }
}
