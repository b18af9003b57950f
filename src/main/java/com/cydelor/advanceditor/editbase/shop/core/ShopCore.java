package com.cydelor.advanceditor.editbase.shop.core;

import java.util.List;

/** The editors' shop downloads. */
public final class ShopCore {
    private ShopCore() {
    }

    /** Hears a package download: the files it holds once it is unpacked, or its failure. */
    public interface LoadCallback {
        void onSuccess(List<String> files);

        void onFailure();
    }
}
