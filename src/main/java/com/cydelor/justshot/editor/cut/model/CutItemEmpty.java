/*
 * A CutItemInfo made with no arguments, whose fields all stay null.
 */
package com.cydelor.justshot.editor.cut.model;

public class CutItemEmpty extends CutItemInfo {
    public CutItemEmpty() {
    }
}
