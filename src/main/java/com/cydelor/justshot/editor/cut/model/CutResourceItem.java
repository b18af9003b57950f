/*
 * Holds one cut resource's id, image path and name, set and read through plain accessors; the
 * String constructor and parse leave every field unchanged, so only the setters fill it.
 * CutLocalizedName maps the JSON keys "en" and "cn" onto its two fields through Gson.
 */
package com.cydelor.justshot.editor.cut.model;

import com.google.gson.annotations.SerializedName;

public class CutResourceItem {
    protected String id = null;
    protected String imagePath = null;
    protected String name = null;

    public CutResourceItem(String value) {}

    public String getName() {
        return this.name;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CutResourceItem() {}

    public void parse(String value) {}

    public class CutLocalizedName {
        @SerializedName("en")
        private String english;

        @SerializedName("cn")
        private String chinese;

        public String getEnglish() {
            return this.english;
        }

        public String getChinese() {
            return this.chinese;
        }
    }
}
