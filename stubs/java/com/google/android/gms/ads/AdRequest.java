// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an empty request,
// as the app adds nothing to it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build is offered here, while the SDK's Builder also has setters such as addKeyword and
     * setContentUrl.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
