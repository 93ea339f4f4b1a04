/*
 * Inflates the about layout and fills its version line from the package manager's record of this
 * app, formatting the version name into R.string.version.
 */
package com.tordera.atmfinder;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the app's name and version.
 */
public class About extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        TextView tvVersion = view.findViewById(R.id.tv_version);
        try {
            // Asks the package manager for this app's own package with no extra flags; only
            // versionName is read.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the text view keeps whatever the layout gave it, and the view is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }
}
