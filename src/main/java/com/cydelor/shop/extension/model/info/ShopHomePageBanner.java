package com.cydelor.shop.extension.model.info;

/** A banner of the shop's home page: the shop package and category it opens, and its picture. */
public class ShopHomePageBanner {
    public int shopId;
    public int category;
    public String actIcon;
}
