// Stand-in for Google's ad service, which can't be reached here (see README). It logs what it does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** Shows a loaded banner as one solid light grey-blue block. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(0xFFB0BEC5);
        Log.i(MobileAds.TAG, "banner loaded");
    }
}
