package com.cydelor.advanceditor.editbase.shop.mvp.model.info;

/** The shop's resource package under the name the editors import. */
public class ShopResourcePackageV2 extends com.cydelor.shop.extension.model.info.ShopResourcePackageV2 {
}
