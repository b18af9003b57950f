package com.cydelor.advanceditor.editbase.shop.mvp.presenter;

import android.app.Activity;

import com.cydelor.advanceditor.editbase.shop.mvp.view.ShopView;

/** Loads a shop category for a view, on the main thread, through the editor's shop presenter. */
public class ShopPresenter {
    private final ShopResourcePresenter presenter;

    public ShopPresenter(Activity activity) {
        presenter = new ShopResourcePresenter(activity);
    }

    public void attachView(ShopView view) {
        presenter.setResourceCallback(view::onResourcesLoaded);
    }

    public void loadResources(int category) {
        presenter.loadResources(category);
    }
}
