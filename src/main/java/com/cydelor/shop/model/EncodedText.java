/*
 * Holds text that getText returns URL-decoded with the platform default charset, or as an empty
 * string when null.
 */
package com.cydelor.shop.model;

import java.net.URLDecoder;

public class EncodedText {
    private String text = "";

    public String getText() {
        if (text == null) {
            return "";
        } else {
            return URLDecoder.decode(text);
        }
    }
}
