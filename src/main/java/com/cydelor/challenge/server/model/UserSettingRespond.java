/*
 * The server's answer holding a user's match settings: a top-level hideMe, a settingFlag and a
 * nested UserSettingConfig that Gson fills, with two fields read from differently named JSON keys.
 * The config provides a copy and value equality over all seven of its fields, so a copy compares
 * equal to its source until one field changes.
 */
package com.cydelor.challenge.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * The match settings of a user. settingFlag 1 means the server holds a full userSetting; otherwise
 * only hideMe is the server's.
 */
public class UserSettingRespond implements Serializable {
    public int settingFlag;
    public boolean hideMe;
    /**
     * Gson leaves this null when the JSON has no userSetting, so readers must handle a missing
     * config.
     */
    public UserSettingConfig userSetting;

    public static class UserSettingConfig implements Serializable {
        public int showMeGender;
        public boolean hideMe;
        public int maxDistance;
        public int minAge;
        public int maxAge;
        /**
         * The JSON key stays "autoLoading" whatever the field is named, so renaming the field does
         * not change the wire format.
         */
        @SerializedName("autoLoading")
        public int loadImageNonWifi;
        @SerializedName("pauseAccount")
        public int mPauseAccount;

        /** The user's card is kept out of matching while hidden or while the account is paused. */
        public boolean hideMatchCard() {
            // Example: hideMe false with mPauseAccount 1 gives true. Any pause value other than 1
            // counts as not paused.
            return hideMe || mPauseAccount == 1;
        }

        /**
         * All seven fields are primitives, so the copy shares no state with its source.
         */
        public UserSettingConfig copy() {
            UserSettingConfig c = new UserSettingConfig();
            c.showMeGender = showMeGender;
            c.hideMe = hideMe;
            c.maxDistance = maxDistance;
            c.minAge = minAge;
            c.maxAge = maxAge;
            c.loadImageNonWifi = loadImageNonWifi;
            c.mPauseAccount = mPauseAccount;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UserSettingConfig)) {
                return false;
            }
            UserSettingConfig c = (UserSettingConfig) o;
            // Compares the same seven fields that hashCode hashes, which keeps the two consistent.
            // A new field must go into equals, hashCode and copy together.
            return showMeGender == c.showMeGender && hideMe == c.hideMe && maxDistance == c.maxDistance
                    && minAge == c.minAge && maxAge == c.maxAge && loadImageNonWifi == c.loadImageNonWifi
                    && mPauseAccount == c.mPauseAccount;
        }

        @Override
        public int hashCode() {
            return Objects.hash(showMeGender, hideMe, maxDistance, minAge, maxAge, loadImageNonWifi, mPauseAccount);
        }
    }
}
