/*
 * Holds four strings that are read and written through paired accessors, plus LocalizedName for
 * Gson-mapped English ("en") and Chinese ("cn") names. Each accessor pair shares one field with a
 * different name: title is kept in description, icon path in label, description in iconPath, and
 * label in title. So only the accessors, not the field names, tell which value is which.
 */
package com.cydelor.justshot.editor.cut.model;

import com.google.gson.annotations.SerializedName;

public class CutItemInfo {
    protected String title = null;
    protected String iconPath = null;
    protected String description = null;
    protected String label = null;

    public class LocalizedName {
        @SerializedName("en")
        private String englishName;

        @SerializedName("cn")
        private String chineseName;

        public String getEnglishName() {
            return this.englishName;
        }

        public String getChineseName() {
            return this.chineseName;
        }
    }

    /**
     * The icon argument goes into label, the field that getIconPath reads.
     */
    public CutItemInfo(String icon) {
        this.label = icon;
    }

    public String getTitle() {
        return this.description;
    }

    public String getIconPath() {
        return this.label;
    }

    public String getDescription() {
        return this.iconPath;
    }

    public String getLabel() {
        return this.title;
    }

    public void setTitle(String title) {
        this.description = title;
    }

    public void setIconPath(String iconPath) {
        this.label = iconPath;
    }

    public void setDescription(String description) {
        this.iconPath = description;
    }

    public void setLabel(String label) {
        this.title = label;
    }

    public CutItemInfo() {
    }
}
