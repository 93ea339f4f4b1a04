// Stand-in for the Places SDK's AutocompleteActivityMode (stubs/).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    /**
     * The SDK also has FULLSCREEN.
     */
    OVERLAY
}
