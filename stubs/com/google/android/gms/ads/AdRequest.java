// Stand-in for Google's ad service, which can't be reached here (see README). It logs what it does.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
