/*
 * Holds app-wide state in one lazily built instance: VIP status, filter and tab selection, bitmaps
 * and preview size in memory, and settings in the "config_pref" shared preferences file. Most
 * accessors fetch those preferences from appContext on first use, so appContext must be set before
 * they are called. getBoolean2 instead falls back to the given default when there is no context,
 * and the methods that take a Context use their argument. Long, string and boolean writes go
 * through PreferenceUtils.put, while guide flags, makeup values and purchase data are written with
 * an editor and apply.
 */
package com.cydelor.justshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.cydelor.resource.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppPreferences {

    private boolean vipEnabled;
    private String expirationDate = null;
    private int vipMonths;
    private static AppPreferences instance;
    public static String languageTag ;
    public static String countryTag ;
    public static String cacheKey;

    private ArrayList<Uri> recentUris = new ArrayList<>();
    private int filterIndex;
    public Context appContext = null;

    /**
     * Cached handle to "config_pref", filled by the first accessor that needs it and reused after
     * that.
     */
    private SharedPreferences prefs = null;

    public int selectedIndex;
    public int selectedTab;

    public Bitmap originalBitmap;
    public Bitmap resultBitmap;

    public int previewWidth;
    public int previewHeight;

    private AppPreferences(){
        Locale.getDefault().getLanguage();
        Locale.getDefault().getCountry();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AppPreferences getInstance(){
        if (instance == null ){
            instance = new AppPreferences();
        }
        return instance;
    }

    public void saveLong(String key, long val) {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        PreferenceUtils.put(appContext,"config_pref", key, val);
    }

    public void saveString(String key, String val) {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        PreferenceUtils.put(appContext,"config_pref", key, val);
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void clearCache() {
        recentUris.clear();
    }

    public int getFromType() {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getInt("from_type", 0);
    }

    public boolean isMessageGuideShown(Context context) {
        // Returns true until dismissMessageGuide stores false under the same key. The discover,
        // entry and share pairs below work the same way, each with its own key.
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getBoolean("home_message_guide", true);
    }

    public void dismissMessageGuide(Context context){
        context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit().putBoolean("home_message_guide", false).apply();
    }

    public boolean isDiscoverGuideShown(Context context) {
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getBoolean("home_discover_guide", true);
    }

    public void dismissDiscoverGuide(Context context) {
        context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit().putBoolean("home_discover_guide", false).apply();
    }

    public boolean isEntryGuideShown(Context context) {
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getBoolean("home_entry_guide", true);
    }

    public void dismissEntryGuide(Context context) {
        context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit().putBoolean("home_entry_guide", false).apply();
    }

    public boolean isShareGuideShown(Context context) {
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getBoolean("share_btn_guide", true);
    }

    public void dismissShareGuide(Context context) {
        context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit().putBoolean("share_btn_guide",false).apply();
    }

    public void setVipAds(boolean vipAds) {

        saveBoolean(SP_KEY_VIP_ADS, vipAds);
    }

    public boolean isVipAdsEnabled() {
        // True if either the directly set VIP-ads flag or the point flag is stored as true; both
        // read as false when absent.
        return getBoolean2(SP_KEY_VIP_ADS, false) || isPointVipAds();
    }

    public boolean isPointVipAds() {
        return getBoolean2(SP_KEY_POINT_VIP_ADS, false);
    }

    private static final String SP_KEY_VIP_ADS = "sp_key_vip_ads";
    private static final String SP_KEY_POINT_VIP_ADS = "sp_key_point_vip_ads";

    public void saveBoolean(String key ,boolean value){
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        PreferenceUtils.put(appContext,"config_pref", key, value);
    }

    public String getString(String key,String defValue){
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getString(key ,defValue);
    }

    private static final String SP_KEY_BG_DOWNLOAD_STATUS = "sp_key_bg_download_status";

    public void markBgDownloaded(String bgId) {
        // Downloaded ids are kept as one comma-joined string. Marking "a" on an empty value stores
        // "a", then marking "b" stores "a,b", and marking "a" again changes nothing because it is
        // already in the split list.
        String string = getString(SP_KEY_BG_DOWNLOAD_STATUS, "");
        if (string.isEmpty()) {
            saveString(SP_KEY_BG_DOWNLOAD_STATUS, bgId);
        } else {
            List<String> ids = Arrays.asList(string.split(","));
            if (!ids.contains(bgId)) {
                saveString(SP_KEY_BG_DOWNLOAD_STATUS, string + "," + bgId);
            }
        }
    }

    public boolean isBgDownloaded(String bgId) {
        String string = getString(SP_KEY_BG_DOWNLOAD_STATUS, "");
        if (!string.isEmpty()) {
            // Matching is on whole split elements, so with "a,bc" stored, "b" is not found while
            // "bc" is.
            return Arrays.asList(string.split(",")).contains(bgId);
        }
        return false;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public boolean isVipEnabled() {
        return vipEnabled;
    }
    public void doNothing(int length ){

    }

    private static final String SP_KEY_FIRST_CUT_EDIT = "sp_key_first_cut_edit";

    /**
     * Unlike the other readers, this one never uses a null appContext. With no context and no
     * cached preferences it returns the default it was passed.
     */
    public boolean getBoolean2(String key ,boolean value){
        if (prefs == null && appContext!=null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        if (prefs!=null) {
            return prefs.getBoolean(key, value);
        }
        return value;
    }

    public boolean isFirstCutEdit() {
        return getBoolean2(SP_KEY_FIRST_CUT_EDIT, true);
    }

    public void setFirstCutEdit(boolean isFirst) {

        saveBoolean(SP_KEY_FIRST_CUT_EDIT, isFirst);

    }

    public void setVipMonths(int vipMonths) {
        this.vipMonths = vipMonths;
    }

    public void setVipEnabled(boolean isVipEnable) {

        vipEnabled = isVipEnable;
    }

    public int getVipMonths() {

        // The stored month count is reported only while VIP is enabled; otherwise the result is 0.
        if(!vipEnabled)
            return 0;
        else
            return vipMonths;
    }

    public void recordPurchase(Purchase purchase) {


        if(purchase!=null){
            int duration_temp;
            // Only the first product id decides the length. The monthly id gives 1 month, the
            // twelve-month id gives 12, and any other id or an empty product list gives 0, which
            // makes the expiration the purchase day itself.
            switch (purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0)){
                case "snap_vip_month":
                    duration_temp=1;
                    break;
                case "snap_vip_month12":
                    duration_temp = 12;
                    break;
                default:
                    duration_temp = 0;
                    break;
            }
            Date date = new Date(purchase.getPurchaseTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar clamps the day when adding months, so a purchase on the 31st plus one month
            // lands on the last day of a shorter following month. The date is formatted in the
            // default time zone.
            c.add(Calendar.MONTH, duration_temp);
            expirationDate = sdf.format(c.getTime());

            SharedPreferences sharedPreferences = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Only the stored expiration and length and the expirationDate field change here;
            // vipEnabled and vipMonths are not touched.
            editor.putString("expriation_date", expirationDate);
            editor.putInt("vip_length", duration_temp);
            editor.apply();
        }
    }

    ///makeup
    public void saveInt(Context context , String sp_key, int val) {
        context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit().putInt(sp_key, val).apply();
    }

    public int getInt(Context context , String sp_key, int val) {
        return context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).getInt(sp_key, val);
    }

    public void saveMakeupSelectedIndex(int index, int selectedIndex) {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        // Each makeup entry gets its own key by appending the index, so index 2 is stored as
        // makeup_selected_index_2.
        prefs.edit().putInt("makeup_selected_index_" + index, selectedIndex).apply();
    }

    public int getMakeupSelectedIndex(int index) {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getInt("makeup_selected_index_" + index, 0);
    }

    public void saveMakeupProgress(int index, int selectedCategoryId) {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        prefs.edit().putInt("makeup_progress_" + index, selectedCategoryId).apply();
    }

    public int getMakeupProgress(int index) {
        if (null == prefs) {
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        int progress = 0;
        // When nothing is stored, indexes 0 to 3 default to a progress of 70 and every other index
        // defaults to 0; a stored value for the index always takes precedence.
        if ( 0 == index || 1 == index || 2 == index|| 3 == index) {
            progress = 70;
        }
        return prefs.getInt("makeup_progress_" + index, progress);
    }
}
