// Stand-in for Google Mobile Ads' AdRequest. Loading answers on the main looper as the service
// would: an empty ad unit id is an invalid request, ids listed in the system property ads.nofill
// (comma-separated) get no fill, any other id loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Date;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /** The last request loaded, so the host can see what the service was asked. */
    public static AdRequest lastLoaded;

    private final Builder builder;

    private AdRequest(Builder builder) {
        this.builder = builder;
    }

    public int getGender() {
        return builder.gender;
    }

    public Date getBirthday() {
        return builder.birthday;
    }

    void load(final String adUnitId, final AdListener listener) {
        lastLoaded = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else if (Arrays.asList(System.getProperty("ads.nofill", "").split(",")).contains(adUnitId)) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static final class Builder {
        private int gender = GENDER_UNKNOWN;
        private Date birthday;
        private boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
