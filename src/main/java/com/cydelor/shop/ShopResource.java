package com.cydelor.shop;

/** A shop resource as far as unlocking is concerned: its id and version. */
public interface ShopResource {
    int getId();

    String getVersion();
}
