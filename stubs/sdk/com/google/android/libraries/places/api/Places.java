// Stand-in for the Places SDK's Places (stubs/): there is no service to sign in to, so the key is
// not used.
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {

    public static void initialize(Context context, String apiKey) {
    }
}
