/*
 * Hosts every screen in R.id.fragment_main: onCreate puts the map there as the root, with no
 * back-stack entry, and every later screen is pushed onto the back stack above it. The nav bar
 * buttons, the back key and a back-stack listener all act on that one stack, so the map is what
 * shows once the stack is empty. The nav bar is hidden by intiNavInvisible and shown again only by
 * the listener.
 */
package com.tordera.atmfinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The main screen: holds R.id.fragment_main, where BaseFragment swaps screens. It opens on the map
 * and its nav bar switches between the map and the list.
 */
public class MainActivityNew extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        llNav = findViewById(R.id.ll_nav);
        findViewById(R.id.tv_nav_map).setOnClickListener(this);
        findViewById(R.id.tv_nav_list).setOnClickListener(this);

        // The nav bar hides while a detail screen is open and shows again once it is closed.
        final FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any change that leaves no fragment tagged DetailScreen shows the bar, whatever
                // screen is now on top.
                if (manager.findFragmentByTag("DetailScreen") == null) {
                    llNav.setVisibility(View.VISIBLE);
                }
            }
        });
        // On recreation the fragment manager restores the screens itself, and adding the map again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            manager.beginTransaction().replace(R.id.fragment_main, new MapFragment(), "MapFragment").commit();
        }
    }

    /**
     * Nothing in this class calls this; only the back-stack listener in onCreate makes the bar
     * visible again.
     */
    public void intiNavInvisible() {
        llNav.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        FragmentManager manager = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.tv_nav_map:
                // The map is the screen under the back stack.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.tv_nav_list:
                // Without this check each tap would push another list screen.
                if (manager.findFragmentByTag("ListScreen") == null) {
                    // The back-stack entry lets back and the map button pop the list and uncover
                    // the map below it.
                    manager.beginTransaction()
                            .replace(R.id.fragment_main, new ListScreen(), "ListScreen")
                            .addToBackStack("MapFragment")
                            .commit();
                }
                break;
        }
    }

    /**
     * Back closes the open screen; on the map it opens the exit screen.
     */
    @Override
    public void onBackPressed() {
        // With entries on the stack the default pops the top one; with none the map is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, SujjestionActivityExit.class));
            // Finishing means back on the exit screen cannot return here.
            finish();
        }
    }
}
