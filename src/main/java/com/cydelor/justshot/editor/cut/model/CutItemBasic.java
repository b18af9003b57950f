/*
 * A CutItemInfo built from an icon path, which getIconPath then returns.
 */
package com.cydelor.justshot.editor.cut.model;

public class CutItemBasic extends CutItemInfo {
    public CutItemBasic(String iconPath) {
        super(iconPath);
    }
}
