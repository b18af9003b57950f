/*
 * Holds one shop resource for the editor panels as a mutable bean. Every setter returns the same
 * object, so a caller can chain the values it knows after building it with either constructor.
 * Because the class is Serializable, one instance can travel whole in a Bundle or Intent extra.
 * The shop type, status and resource name are read elsewhere: shop type 3 marks subscriber
 * resources, status follows ResourceStatusHelper's 0/1/2, and the name is the key a panel's list
 * matches.
 */
package com.cydelor.advanceditor.editbase.base;

import java.io.Serializable;

/** A shop resource as the editors see it: identity, names, urls and the action an event asks for. */
public class ResourceInfo implements Serializable {
    /**
     * The shop's id for the resource; it stays 0 when only the category-and-name constructor is
     * used.
     */
    private int id;
    /**
     * The shop type as ResourceUtil and ResourceCounter keep it, where 3 means for subscribers and
     * 0 means the shop never listed it.
     */
    private int shoptype;
    private int tipType;
    private int isRecommended;
    private int category;
    private String productId;
    /**
     * ResourceStatusHelper.getResourceKey returns this name as is, so two infos with the same name
     * count as the same list entry.
     */
    private String resourceName;
    private String eventname;
    private String description;
    private int shopTipType;
    private String indexImgUrl;
    private String imgurl;
    private String thumburl;
    private String packageurl;
    private String detailImgUrl;
    private int action;
    /**
     * The package's place on the device as ResourceStatusHelper.getStatus gives it: 0 not fetched,
     * 1 being fetched, 2 held. The field is 0 until setStatus is called.
     */
    private int status;
    /**
     * The only public field, so callers can write it directly as well as through setTitle.
     */
    public String title;

    /**
     * Builds an info for a file the editor already holds, known by category and name. Every other
     * field stays at its default, 0 or null, until a setter fills it.
     */
    public ResourceInfo(int category, String resourceName) {
        this.category = category;
        this.resourceName = resourceName;
    }

    /**
     * Builds an info from the shop's numbers. The resource name stays null here, so getResourceKey
     * returns null until setResourceName is called.
     */
    public ResourceInfo(int id, int shoptype, int tipType, int isRecommended, int category) {
        this.id = id;
        this.shoptype = shoptype;
        this.tipType = tipType;
        this.isRecommended = isRecommended;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    /**
     * Each setter returns this, so values can be chained, as in new ResourceInfo(7,
     * "a").setId(3).setStatus(2).
     */
    public ResourceInfo setId(int id) {
        this.id = id;
        return this;
    }

    public int getShoptype() {
        return shoptype;
    }

    public ResourceInfo setShoptype(int shoptype) {
        this.shoptype = shoptype;
        return this;
    }

    public int getTipType() {
        return tipType;
    }

    public ResourceInfo setTipType(int tipType) {
        this.tipType = tipType;
        return this;
    }

    public int getIsRecommended() {
        return isRecommended;
    }

    public ResourceInfo setIsRecommended(int isRecommended) {
        this.isRecommended = isRecommended;
        return this;
    }

    public int getCategory() {
        return category;
    }

    public ResourceInfo setCategory(int category) {
        this.category = category;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public ResourceInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceInfo setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public String getEventname() {
        return eventname;
    }

    public ResourceInfo setEventname(String eventname) {
        this.eventname = eventname;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ResourceInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public ResourceInfo setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
        return this;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public ResourceInfo setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
        return this;
    }

    public String getImgurl() {
        return imgurl;
    }

    public ResourceInfo setImgurl(String imgurl) {
        this.imgurl = imgurl;
        return this;
    }

    public String getThumburl() {
        return thumburl;
    }

    public ResourceInfo setThumburl(String thumburl) {
        this.thumburl = thumburl;
        return this;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public ResourceInfo setPackageurl(String packageurl) {
        this.packageurl = packageurl;
        return this;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public ResourceInfo setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
        return this;
    }

    public int getAction() {
        return action;
    }

    public ResourceInfo setAction(int action) {
        this.action = action;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Writes the same public field that callers can also set directly.
     */
    public ResourceInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Where the package stands on this device (see ResourceStatusHelper). */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the stored status only; nothing here checks it against the files on disk.
     */
    public ResourceInfo setStatus(int status) {
        this.status = status;
        return this;
    }
}
