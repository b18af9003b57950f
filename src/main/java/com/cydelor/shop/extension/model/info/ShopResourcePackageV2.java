/*
 * Describes one shop package as Gson reads it from the server's JSON, with the keys isRecommend
 * and isNew landing in recommend and newTag. getResourceInfo copies it into the editors'
 * ResourceInfo. getENTitle picks the English name out of a title that may be a JSON map of
 * languages, and initDefaultValues swaps null strings for empty ones. Several setters come in two
 * spellings that write the same field.
 */
package com.cydelor.shop.extension.model.info;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A resource package of the shop as the server lists it. */
public class ShopResourcePackageV2 implements Serializable {
    private int id;
    private int shoptype;
    private int category;
    private int tipType;
    private int shopTipType;
    /**
     * Gson reads the JSON key isRecommend into this field; the getter is isRecommended and the
     * setter setIsRecommend.
     */
    @SerializedName("isRecommend")
    private boolean recommend;
    /**
     * Read from the JSON key isNew.
     */
    @SerializedName("isNew")
    private boolean newTag;
    private String productId;
    private String eventname;
    private String title;
    private String description;
    private String indexImgUrl;
    private String imgurl;
    private String thumburl;
    private String packageurl;
    private String detailImgUrl;

    /** Empty texts and urls in place of nulls, for placeholders shown before the list loads. */
    public void initDefaultValues() {
        // Only null fields change; values already set, empty strings included, stay as they are.
        if (productId == null) productId = "";
        if (eventname == null) eventname = "";
        if (title == null) title = "";
        if (description == null) description = "";
        if (indexImgUrl == null) indexImgUrl = "";
        if (imgurl == null) imgurl = "";
        if (thumburl == null) thumburl = "";
        if (packageurl == null) packageurl = "";
        if (detailImgUrl == null) detailImgUrl = "";
    }

    /** The editors' view of this package. */
    public ResourceInfo getResourceInfo() {
        // ResourceInfo takes recommend as an int: true becomes 1 and false becomes 0.
        ResourceInfo info = new ResourceInfo(id, shoptype, tipType, recommend ? 1 : 0, category);
        // eventname fills both the resource name and the eventname of the info; null strings pass
        // through unchanged unless initDefaultValues ran first.
        info.setProductId(productId).setResourceName(eventname).setEventname(eventname)
                .setDescription(description).setShopTipType(shopTipType).setIndexImgUrl(indexImgUrl)
                .setImgurl(imgurl).setThumburl(thumburl).setPackageurl(packageurl)
                .setDetailImgUrl(detailImgUrl).setTitle(title);
        return info;
    }

    /** The English title: the "en" entry when the title is a JSON map of languages, else the title. */
    public String getENTitle() {
        // Only a title whose trimmed text starts with a brace is parsed, e.g.
        // {"en":"Summer","fr":"Été"} gives Summer; a plain title skips parsing.
        if (title != null && title.trim().startsWith("{")) {
            try {
                JSONObject names = new JSONObject(title);
                // Without an en key, optString returns the raw title, so {"fr":"Été"} comes back
                // whole; malformed JSON also ends at the raw title.
                return names.optString("en", title);
            } catch (JSONException ignored) {
                // not a map of languages
            }
        }
        // A null title comes back as null.
        return title;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getShoptype() { return shoptype; }
    public void setShoptype(int shoptype) { this.shoptype = shoptype; }
    /**
     * setShopType, setEventName, setImgUrl, setThumbUrl and setPackageUrl write the same fields as
     * their differently spelled twins.
     */
    public void setShopType(int shoptype) { this.shoptype = shoptype; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public int getTipType() { return tipType; }
    public void setTipType(int tipType) { this.tipType = tipType; }
    public int getShopTipType() { return shopTipType; }
    public void setShopTipType(int shopTipType) { this.shopTipType = shopTipType; }
    public boolean isRecommended() { return recommend; }
    public void setIsRecommend(boolean recommend) { this.recommend = recommend; }
    public boolean isNewTag() { return newTag; }
    public void setNewTag(boolean newTag) { this.newTag = newTag; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getEventname() { return eventname; }
    public void setEventname(String eventname) { this.eventname = eventname; }
    public void setEventName(String eventname) { this.eventname = eventname; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIndexImgUrl() { return indexImgUrl; }
    public void setIndexImgUrl(String indexImgUrl) { this.indexImgUrl = indexImgUrl; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public void setImgUrl(String imgurl) { this.imgurl = imgurl; }
    public String getThumburl() { return thumburl; }
    public void setThumburl(String thumburl) { this.thumburl = thumburl; }
    public void setThumbUrl(String thumburl) { this.thumburl = thumburl; }
    public String getPackageurl() { return packageurl; }
    public void setPackageurl(String packageurl) { this.packageurl = packageurl; }
    public void setPackageUrl(String packageurl) { this.packageurl = packageurl; }
    public String getDetailImgUrl() { return detailImgUrl; }
    public void setDetailImgUrl(String detailImgUrl) { this.detailImgUrl = detailImgUrl; }
}
