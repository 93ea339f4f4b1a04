// Stand-in for the Places SDK's AutocompleteActivity (stubs/): the place search needs Google's
// service, so this screen searches nothing; Back closes it with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;
}
