/*
 * Builds key-to-label maps for six hobby tag categories and returns per-category hints, reading
 * both from string-array resources through a lazily created shared instance. Category n uses entry
 * n of tagKeyIds and tagLabelIds, so the two arrays must stay in the same order.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.content.res.Resources;

import com.cydelor.challenge.R;

import java.util.HashMap;

public class HobbyTagHelper {

    private static HobbyTagHelper instance;

    private int[] tagKeyIds = {
            R.array.sc_hobbies_tag_sports_id,
            R.array.sc_hobbies_tag_music_id,
            R.array.sc_hobbies_tag_food_id,
            R.array.sc_hobbies_tag_movies_id,
            R.array.sc_hobbies_tag_books_id,
            R.array.sc_hobbies_tag_travel_id
    };

    private int[] tagLabelIds = {
            R.array.sc_hobbies_tag_sports,
            R.array.sc_hobbies_tag_music,
            R.array.sc_hobbies_tag_food,
            R.array.sc_hobbies_tag_movies,
            R.array.sc_hobbies_tag_books,
            R.array.sc_hobbies_tag_travel
    };

    private HobbyTagHelper() {
    }

    public static HobbyTagHelper getInstance() {
        if (instance == null) {
            synchronized (HobbyTagHelper.class) {
                if (instance == null) {
                    instance = new HobbyTagHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Pairs keys and labels by index, so each resource pair must list matching items in the same
     * order; a repeated key keeps its last label. An out-of-range category or a missing resource
     * yields an empty map.
     */
    public HashMap<String,String> getTagMap(Context context, int category) {
        HashMap<String,String> map = new HashMap<>();
        if (category >= 0 && category < tagKeyIds.length) {
            try {
                String[] keys = context.getResources().getStringArray(tagKeyIds[category]);
                String[] labels = context.getResources().getStringArray(tagLabelIds[category]);
                for (int i = 0; i < keys.length; i++) {
                    map.put(keys[i], labels[i]);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The range check uses the six tag categories, so any category outside 0 to 5 returns an empty
     * string.
     */
    public String getCategoryHint(Context context, int category) {
        String[] hints = context.getResources().getStringArray(R.array.sc_hobbies_category_hint);
        if (category >= 0 && category < tagKeyIds.length) {
            return hints[category];
        }
        return "";
    }
}
