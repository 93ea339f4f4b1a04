/*
 * Shows the splash layout and, after a 3-second delay, picks the next screen by network state.
 * When online, it swaps HomeSuggestion into the activity's llMain container in place of itself;
 * when offline, it starts MainActivityNew and finishes the current activity. The delayed step is
 * skipped if the fragment has left its activity or its state is already saved.
 */
package com.tordera.atmfinder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tordera.atmfinder.util.Utilities;

public class Splash extends BaseFragment {


    //timer for Splash screen
    private final int SPLASH_DELAY = 3;


    public Splash() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=null;
        try { // tryToInflate the view
            view = inflater.inflate(R.layout.splash_screen, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Returns null when inflation throws InflateException, and onViewCreated then never runs,
        // so no delayed step is scheduled.
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goWithDelay(3000);
    }

    private void goWithDelay(long milliseconds) {
        try {
            // The no-argument Handler binds to the calling thread's looper, which here is the main
            // thread, since this is called from onViewCreated.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left or closed within the delay: nothing is opened.
                    if (getActivity() == null || isStateSaved()) return;
                    // The isStateSaved check above matters because committing a fragment
                    // transaction after the state has been saved throws IllegalStateException.
                    Utilities utilities = Utilities.getInstance(getContext());

                    if(utilities.isNetworkAvailable())
                    {
                        replaceFragmenst(new HomeSuggestion(), "HomeSuggestion");
                    }
                    else
                    {
                      Intent i=new Intent(getActivity(),MainActivityNew.class);
                      startActivity(i);
                      getActivity().finish();
                    }
                }
            }, milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replaceFragmenst(Fragment fragment, String tag) {
        // The transaction is not added to the back stack, so Back does not return to the splash
        // screen.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.llMain, fragment, tag)
                .commit();
    }


}
