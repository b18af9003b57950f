/*
 * Null-tolerant equality helpers for longs, ints, objects, strings and lists. The list helpers
 * compare element by element through the string and int helpers.
 */
package com.cydelor.challenge.util;

import android.text.TextUtils;

import java.util.List;

public class EqualityUtils {

    public static boolean longsEqual(long val1, long val2) {
        return val1 == val2;    // That was easy!
    }

    public static boolean intsEqual(int val1, int val2) {
        return val1 == val2;
    }

    /**
     * Two nulls count as equal; one null and one non-null do not; otherwise equals() decides.
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == null && o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * null and "" are treated as equal because both are empty to TextUtils. Example:
     * stringsEqual(null, "") is true, and stringsEqual("a", "a") is true.
     */
    public static boolean stringsEqual(String s1, String s2) {
        return TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)
                || !TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2) && s1.equals(s2);
    }

    /**
     * Lists of different lengths are compared over the longer length, with missing slots read as
     * null. So ["a"] equals both ["a", ""] and ["a", null], but not ["a", "b"].
     */
    public static boolean stringListsEqual(List<String> list1, List<String> list2) {
        if (list1 == null || list2 == null) {
            return list1 == null && list2 == null;
        } else {
            int totalSize = list1.size();
            if (totalSize < list2.size()) totalSize = list2.size();
            for (int i = 0; i < totalSize; ++i) {
                String s1 = null;
                String s2 = null;
                if (list1.size() > i) s1 = list1.get(i);
                if (list2.size() > i) s2 = list2.get(i);
                if (!EqualityUtils.stringsEqual(s1, s2)) return false;
            }
            return true;
        }
    }

    /**
     * Sizes must match exactly. Each element is unboxed to int for intsEqual, so a null element
     * throws NullPointerException.
     */
    public static boolean integerListsEqual(List<Integer> list1, List<Integer> list2) {
        if (list1 == null || list2 == null) {
            return list1 == null && list2 == null;
        } else {
            if (list1.size() != list2.size()) return false;
            int totalSize = list1.size();
            for (int i = 0; i < totalSize; ++i) {
                if (!EqualityUtils.intsEqual(list1.get(i), list2.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
