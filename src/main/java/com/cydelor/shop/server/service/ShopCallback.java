package com.cydelor.shop.server.service;

/** Result of a shop request: the data (isCache when the server said nothing changed) or why it failed. */
public interface ShopCallback<T> {
    void onSuccess(T data, boolean isCache);

    void onFail(String message);
}
