// Stand-in for Google's ad service, which can't be reached here (see README). It logs what it does.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
