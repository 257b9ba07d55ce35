// Stand-in for Google's ad service, which can't be reached here (see README). It logs what it does.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
