/*
 * Holds the integer ID of the app_name string resource.
 */
package com.cydelor.editor;

public final class R$string {
    public static final int app_name = 0x7f12008c;
    private R$string() {}
}
