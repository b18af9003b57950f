/*
 * Loads sign names from a string array and sign date ranges from the horoscope.json asset, and
 * indexes them by calendar month so a month and day can be looked up through
 * MonthHoroscope.getHoroscope. Each month entry holds the sign starting in that month (right), the
 * day it starts, and the sign before it (left), with the first sign's predecessor wrapping to the
 * last. load must run before getHoroscopeText; until then every lookup returns an empty string.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.challenge.R;
import com.cydelor.challenge.vote.Horoscope;
import com.cydelor.challenge.vote.MonthHoroscope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HoroscopeManager {

    private static HoroscopeManager instance;

    /**
     * Keyed by month 1 to 12, taken from each sign's start date.
     */
    private SparseArray<MonthHoroscope> monthHoroscopes = new SparseArray<>();

    private HoroscopeManager() {
    }

    public static HoroscopeManager getInstance() {
        if (instance == null) {
            synchronized (HoroscopeManager.class) {
                if (instance == null) {
                    instance = new HoroscopeManager();
                }
            }
        }
        return instance;
    }

    private void parseHoroscopes(Context context) {
        // Names are matched to JSON entries by position, so the string array must list signs in
        // the same order as the asset.
        String[] stars = context.getResources().getStringArray(R.array.sc_horoscope);
        String asset = readAsset(context, "horoscope.json");
        Gson gson = new Gson();
        List<Horoscope> horoscopeList = gson.fromJson(asset, new TypeToken<List<Horoscope>>(){}.getType());
        // With the "MM.dd" pattern, a start of "04.20" parses to Calendar.MONTH 3, stored as month
        // 4 and day 20.
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.getDefault());
        if (horoscopeList != null && horoscopeList.isEmpty() == false) {
            for (int i = 0, len = horoscopeList.size(); i < len; i++) {
                Horoscope horoscope = horoscopeList.get(i);
                horoscope.name = stars[i];
                MonthHoroscope monthHoroscope = new MonthHoroscope();
                try {
                    Calendar calendar = Calendar.getInstance();
                    // The first sign has no earlier entry, so its left neighbour is the last sign
                    // in the list, closing the yearly cycle.
                    if (i == 0) {
                        calendar.setTime(sdf.parse(horoscope.start));
                        monthHoroscope.right = horoscope.name;
                        monthHoroscope.month = calendar.get(Calendar.MONTH) + 1;
                        monthHoroscope.day = calendar.get(Calendar.DAY_OF_MONTH);

                        Horoscope lastHoroscope = horoscopeList.get(len - 1);
                        lastHoroscope.name = stars[len - 1];
                        calendar.setTime(sdf.parse(lastHoroscope.end));
                        monthHoroscope.left = lastHoroscope.name;
                    } else {
                        calendar.setTime(sdf.parse(horoscope.start));
                        monthHoroscope.right = horoscope.name;
                        monthHoroscope.month = calendar.get(Calendar.MONTH) + 1;
                        monthHoroscope.day = calendar.get(Calendar.DAY_OF_MONTH);

                        Horoscope prevHoroscope = horoscopeList.get(i - 1);
                        calendar.setTime(sdf.parse(prevHoroscope.end));
                        monthHoroscope.left = prevHoroscope.name;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // SparseArray.append behaves like put for keys not larger than the last one, so
                // two signs starting in the same month leave only the later one.
                monthHoroscopes.append(monthHoroscope.month, monthHoroscope);
            }
        }
    }

    public String getHoroscopeText(int month, int day) {
        MonthHoroscope monthHoroscope = monthHoroscopes.get(month);
        if (monthHoroscope == null) {
            return "";
        }
        return monthHoroscope.getHoroscope(day);
    }

    public void load(Context context) {
        parseHoroscopes(context);
    }

    /**
     * Lines are joined without separators, which is enough for JSON; on an IOException whatever
     * was read so far is returned.
     */
    private String readAsset(Context context, String assetName) {
        StringBuilder result = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
