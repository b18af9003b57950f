package com.google.android.ump;

/**
 * A stand-in for Google's User Messaging Platform ConsentRequestParameters (the UMP SDK is not
 * served here).
 */
public class ConsentRequestParameters {
    private final String adMobAppId;
    private final boolean underAgeOfConsent;

    private ConsentRequestParameters(Builder builder) {
        adMobAppId = builder.adMobAppId;
        underAgeOfConsent = builder.underAgeOfConsent;
    }

    public String getAdMobAppId() {
        return adMobAppId;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static class Builder {
        private String adMobAppId;
        private boolean underAgeOfConsent;

        public Builder setAdMobAppId(String id) {
            adMobAppId = id;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean value) {
            underAgeOfConsent = value;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
