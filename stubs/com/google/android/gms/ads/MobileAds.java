// Stand-in for Google's ad service, which can't be reached here (see README). It logs what it does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** The one log tag of every ad stand-in. */
    public static final String TAG = "Ads";

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialized");
        listener.onInitializationComplete(new InitializationStatus());
    }
}
