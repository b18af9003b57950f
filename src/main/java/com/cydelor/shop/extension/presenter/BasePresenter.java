package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydelor.shop.extension.model.ShopAdLoader;
import com.cydelor.shop.extension.model.ShopApiManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BasePresenter {
    protected ShopApiManager model = null;
    protected Activity activity = null;

    public BasePresenter(Activity activity) {
        model = ShopApiManager.getInstance();
        this.activity = activity;
        new ShopAdLoader(activity.getApplicationContext());
    }

    /**
     * 保存的日期（年月日）与今天不同时，记录今天并返回true。
     */
    public boolean updateDailyFlag(String key) {
        SharedPreferences sharedPreferencesPrefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferencesPrefs.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // The full date (year, month and day) is compared, so the same day-of-month in a
        // different month counts as a new day. The default -1 never matches a yyyyMMdd value, so
        // the first call for a key returns true.
        int newDay = Integer.valueOf(dateFormat.format(new Date(System.currentTimeMillis())));
        int oldDay = sharedPreferencesPrefs.getInt(key, -1);
        boolean newDayFlag = false;

        if (newDay != oldDay) {
            editor.putInt(key, newDay);
            editor.apply();
            newDayFlag = true;
        }
        return newDayFlag;
    }
}
