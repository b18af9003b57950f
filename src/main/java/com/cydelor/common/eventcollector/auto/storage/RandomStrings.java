/*
 * Builds a string of the given length in which each character is independently an upper-case
 * letter, a lower-case letter or a digit.
 */
package com.cydelor.common.eventcollector.auto.storage;

public class RandomStrings {


    /**
     *
     * 产生一个length 字符串
     */
    public static String randomString(int length){

        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // (int)(3*Math.random()) is 0, 1 or 2 with about equal odds, so about a third of the
            // characters are digits even though there are only ten of them. The offsets give
            // 'A'..'Z' (65 to 90), 'a'..'z' (97 to 122) and '0'..'9' (48 to 57). A length of 0
            // gives an empty string.
            switch ((int)(3*Math.random())) {
                 case 0: // 产生大写字母
                     chars[i] = (char) (Math.random()*26+65);
                 break;
                 case 1: // 产生小写字母
                    chars[i] = (char) (Math.random()*26+97);
                 break;
                  default: // 产生数字
                      chars[i] = (char) (Math.random()*10+48);
            }
        }

        return new String(chars);
    }
}
