// Stand-in for the ad service's request (the ad service is not rebuilt here): it carries nothing,
// since the stand-in serves the same placeholder to every device.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
