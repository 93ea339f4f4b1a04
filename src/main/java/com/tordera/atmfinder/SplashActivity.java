/*
 * Shows a full-screen splash by placing a Splash fragment in the llMain container; the activity
 * finishes itself whenever it is paused.
 */
package com.tordera.atmfinder;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class SplashActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_activity);
		replaceFragmenst(new Splash(), "Splash");
	}

	private void replaceFragmenst(Fragment frag, String tag) {
		getSupportFragmentManager().beginTransaction().replace(R.id.llMain, frag, tag).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps the splash out of the back stack, so coming back from the next
		// screen does not show it again.
		this.finish();
	}
}
