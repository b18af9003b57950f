/*
 * Static lookup over a list that starts empty. findItem compares the given string with each item's
 * int code written in decimal and returns the first match, so "7" matches code 7 but "07" does
 * not. A null string, or no match, gives null.
 */
package com.cydelor.justshot.support;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {
    public static List<RegistryItem> items;

    public static class RegistryItem {
        private int code;
        private int order;

        public int getCode() {
            return this.code;
        }

        public int getOrder() {
            return this.order;
        }
    }

    static {
        items = new ArrayList();
    }

    public static RegistryItem findItem(String code) {
        if (code == null) {
            return null;
        }
        for (RegistryItem item : items) {
            if (code.equals(String.valueOf(item.getCode()))) {
                return item;
            }
        }
        return null;
    }
}
