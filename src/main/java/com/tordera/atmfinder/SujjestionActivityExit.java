/*
 * Full-screen host activity that places a HomeSuggestionExit fragment in the suggetion_container
 * layout and ignores the back button.
 */
package com.tordera.atmfinder;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class SujjestionActivityExit extends AppCompatActivity {
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

	// Hides the status bar through the decor view's system UI visibility before the layout is set.
	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

	setContentView(R.layout.sujjestion_activity);

	replaceFragment(new HomeSuggestionExit(), "HomeSuggestionExit");
}

private void replaceFragment(Fragment frag, String tag) {
	getSupportFragmentManager().beginTransaction().replace(R.id.suggetion_container, frag, tag).commit();
}

// Back navigation is disabled on this screen
@Override
public void onBackPressed() {
}

}
