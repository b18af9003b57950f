/*
 * A hobby category with its tags, parsed by Gson, where each tag carries a selected flag. Helpers
 * read the selection as a list of flags, a comma-joined string or a yes/no test. A deep clone lets
 * tags be edited on a copy without touching the original.
 */
package com.cydelor.challenge.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Hobbies implements Serializable {
    private static final long serialVersionUID = 7012009478476520792L;

    @SerializedName("id")
    public int id;

    @SerializedName("tags")
    public List<Tags> mTagsList;

    @SerializedName("categoryName")
    public String category;

    @SerializedName("categoryFullname")
    public String categoryFullName;

    public static class Tags implements Serializable {
        private static final long serialVersionUID = -1848180643687588189L;

        @SerializedName("id")
        public int id;

        @SerializedName("tag")
        public String tag;

        @SerializedName("selected")
        public boolean selected;

        @Override
        public Tags clone() {
            Tags tags = new Tags();
            tags.id = id;
            tags.tag = tag;
            tags.selected = selected;
            return tags;
        }
    }

    /**
     * Gives one flag per tag in list order, and an empty list when there are no tags.
     */
    public List<Boolean> getOriginState() {
        List<Boolean> stateList = new ArrayList<>();
        if (mTagsList != null) {
            for (Tags tags : mTagsList) {
                stateList.add(tags.selected);
            }
        }
        return stateList;
    }

    /**
     * Joins the selected tag names with commas. For example, tags "a" (selected), "b" and "c"
     * (selected) give "a,c", and no selection gives "".
     */
    public String getSelectedHobbies() {
        StringBuilder selectedBuilder = new StringBuilder();
        if (mTagsList != null) {
            for (Tags tags : mTagsList) {
                if (tags.selected) {
                    selectedBuilder.append(tags.tag);
                    selectedBuilder.append(",");
                }
            }

            if (!TextUtils.isEmpty(selectedBuilder)) {
                // Drops the trailing comma that the loop appends after each selected tag.
                selectedBuilder = new StringBuilder(selectedBuilder.substring(0, selectedBuilder.length() - 1));
            }
        }

        return selectedBuilder.toString();
    }

    /**
     * Returns at the first selected tag; a null or empty tag list gives false.
     */
    public boolean hasValidTag() {
        if (mTagsList != null) {
            for (Tags tags : mTagsList) {
                if (tags.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Hobbies clone() {
        Hobbies hobbies = new Hobbies();
        hobbies.id = id;
        hobbies.category = category;
        hobbies.categoryFullName = categoryFullName;

        // Each tag is cloned into a new list, so toggling selected on the copy leaves this
        // instance alone; a null list stays null.
        if (mTagsList != null) {
            hobbies.mTagsList = new ArrayList<Tags>();
            for (Tags tag: mTagsList) {
                hobbies.mTagsList.add(tag.clone());
            }
        }
        return hobbies;
    }
}
