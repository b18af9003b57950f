package com.cydelor.advanceditor.editbase.shop.mvp.model;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

/** Where the editors keep resource packages fetched from the shop: files/editor_res/<name>. */
public final class ShopResourceModel {
    public static String resourceRootPath =
            new File(AdvanceEditor.getInstance().getAppContext().getFilesDir(), "editor_res").getPath() + File.separator;

    private ShopResourceModel() {
    }

    /** The folder of a package: named by its id in the category. */
    public static String getLocalPath(ShopResourcePackageV2 resource) {
        return resourceRootPath + resource.getCategory() + "_" + resource.getId();
    }
}
