/*
 * Profile of the signed-in user, built from a login result and convertible back into one.
 * copyFromLoginResult takes the login fields and, when the same uid is already signed in, carries
 * over profile fields that login does not return. equals compares a fixed subset of profile
 * fields, while clone copies every field into fresh collections. The photo helpers read headImages
 * and fall back to headImg.
 */
package com.cydelor.challenge.user;

import com.google.gson.annotations.SerializedName;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.EqualityUtils;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.LoginResultModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBaseInfo implements Serializable { // 个人基础信息
    public static final int MIN_AGE_TO_USE = 13;

    public static final int SEX_TYPE_UNKNOWN = 0;
    public static final int SEX_TYPE_MALE = 1;
    public static final int SEX_TYPE_FAMALE = 2;
    public static final int SEX_TYPE_CUSTOM = 3;

    public static final int USER_TYPE_FACEBOOK = 1;
    public static final int USER_TYPE_GOOGLE = 2;
    public static final int USER_TYPE_VISITOR = 3;

    public static final int USER_SUBSCRIPTION_TYPE_NORMAL = 0;
    public static final int USER_SUBSCRIPTION_TYPE_VIP = 1;

    public String uid = "";
    public String userName = "";
    public int gender = UserBaseInfo.SEX_TYPE_UNKNOWN;
    public String description = "";
    /**
     * Long.MIN_VALUE marks an unset birth time, and copyFromLoginResult derives an age only when
     * birthTime is above 0.
     */
    public long birthTime = Long.MIN_VALUE;
    public String location = "";
    public String hometown = "";
    public int subType = USER_SUBSCRIPTION_TYPE_NORMAL; //1为地位用户
    public int age = 0;
    public String headImg = "";

    @SerializedName("firstImg")
    public String firstImage = "";

    public String token = "";

    public int thirdPartType = USER_TYPE_VISITOR; //{1：facebook登录，2：google登录，3：游客登录}

    public boolean ifNewUser; //本次登录是否是新用户

    /**
     * The profile photos in order, headImg first when the server sends it.
     */
    public List<String> headImages = new ArrayList<>();

    /**
     * Local file of each uploaded photo URL, kept on this device only.
     */
    public Map<String, String> headImageMap = new HashMap<>();

    /**
     * Indexes into headImages of the photos the server flagged as illegal.
     */
    public List<Integer> illegalHeadImgIdx = new ArrayList<>();

    public int receiveRewards;

    /**
     * The pictures shown at the top of the profile.
     */
    public ArrayList<String> galleryList;


    /**
     * Expects model.uid to be non-null, since equals is called on it.
     */
    public static UserBaseInfo copyFromLoginResult(LoginResultModel model) {
        UserBaseInfo user = new UserBaseInfo();
        user.uid = model.uid;
        user.userName = model.userName;
        user.gender = model.gender;
        user.birthTime = model.birthTime;
        user.token = model.token;
        user.headImg = model.headImg;
        user.thirdPartType = model.type;
        user.ifNewUser = model.isNewUser;

        UserManager userManager = UserManager.getInstance();
        UserBaseInfo local = userManager.getCurrentUser();
        // Only a matching uid keeps the local profile fields. The photo collections and
        // galleryList are never carried over, so they start empty or null.
        if (local != null && model.uid.equals(local.uid)) {
            user.firstImage = local.firstImage;
            user.age = local.age;
            // An age of 0 with a known birth time is derived from birthTime through
            // ActivityUtils.daysSinceMillis.
            if (user.age == 0 && user.birthTime > 0) {
                user.age = ActivityUtils.daysSinceMillis(user.birthTime);
            }
            user.description = local.description;
            user.location = local.location;
            user.hometown = local.hometown;
            user.subType = local.subType;
        }
        return user;
    }

    /**
     * subType, token, login type, ifNewUser, the photo collections, receiveRewards and galleryList
     * are not compared, so changing any of them alone keeps two instances equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserBaseInfo)) {
            return false;
        }

        UserBaseInfo other = (UserBaseInfo) obj;
        return EqualityUtils.stringsEqual(other.uid, uid)
                && EqualityUtils.stringsEqual(other.userName, userName)
                && EqualityUtils.intsEqual(other.gender, gender)
                && EqualityUtils.stringsEqual(other.firstImage, firstImage)
                && EqualityUtils.stringsEqual(other.headImg, headImg)
                && EqualityUtils.stringsEqual(other.description, description)
                && EqualityUtils.longsEqual(other.birthTime, birthTime)
                && EqualityUtils.stringsEqual(other.location, location)
                && EqualityUtils.stringsEqual(other.hometown, hometown)
                && EqualityUtils.intsEqual(other.age, age);
    }

    /**
     * The photo at index; index 0 falls back to headImg when no list was sent. Out of range gives
     * "".
     */
    public String getHeadImageUrl(int index) {
        if (headImages != null && index >= 0 && index < headImages.size()) {
            return headImages.get(index);
        }
        // A null headImg at index 0 also yields "".
        return index == 0 && headImg != null ? headImg : "";
    }

    /**
     * Returns the live list, so changes made by callers alter this user directly.
     */
    public List<String> getHeadImageList() {
        return headImages;
    }

    /**
     * Creates the list if it is null, then appends the URL without checking for duplicates.
     */
    public void addHeadImage(String url) {
        if (headImages == null) {
            headImages = new ArrayList<>();
        }
        headImages.add(url);
    }

    public void updateGalleryList(ArrayList<String> urls) {
        // Stores the caller's list itself, not a copy.
        galleryList = urls;
    }

    public boolean isHeadImageValid() {
        // Checks only headImg, not the headImages list.
        return !StringUtils.isEmpty(headImg);
    }

    public boolean isNonage() {
        // An unknown age of 0 counts as under age: 12 gives true and 13 gives false.
        return age < MIN_AGE_TO_USE;
    }

    public boolean isVipOrFemale() {
        return isVipUser() || gender == SEX_TYPE_FAMALE;
    }


    public boolean isVipUser() {
        // Any subType other than 0 counts as VIP.
        return subType != USER_SUBSCRIPTION_TYPE_NORMAL;
    }

    /**
     * Carries back only the login fields that copyFromLoginResult reads, so profile data is
     * dropped.
     */
    public LoginResultModel toLoginModel() {
        LoginResultModel user = new LoginResultModel();
        user.uid = uid;
        user.userName = userName;
        user.gender = gender;
        user.birthTime = birthTime;
        user.token = token;
        user.headImg = headImg;
        user.type = thirdPartType;
        user.isNewUser = ifNewUser;
        return user;
    }

    @Override
    public UserBaseInfo clone() {
        UserBaseInfo user = new UserBaseInfo();
        user.uid = uid;
        user.userName = userName;
        user.gender = gender;
        user.description = description;
        user.birthTime = birthTime;
        user.location = location;
        user.hometown = hometown;
        user.subType = subType;
        user.age = age;
        user.headImg = headImg;
        user.firstImage = firstImage;
        user.token = token;
        user.thirdPartType = thirdPartType;
        user.ifNewUser = ifNewUser;
        // Each collection is copied into a new one so the clone can be edited on its own, and a
        // null collection stays null.
        user.headImages = headImages == null ? null : new ArrayList<>(headImages);
        user.headImageMap = headImageMap == null ? null : new HashMap<>(headImageMap);
        user.illegalHeadImgIdx = illegalHeadImgIdx == null ? null : new ArrayList<>(illegalHeadImgIdx);
        user.receiveRewards = receiveRewards;
        user.galleryList = galleryList == null ? null : new ArrayList<>(galleryList);
        return user;
    }
}
