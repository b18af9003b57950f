/*
 * NameUtils provides string helpers: joining integers with commas and pulling a quoted value that
 * follows a key out of JSON-like text.
 */
package com.calnonex.component.base.utils

class NameUtils {

    companion object {
        /**
         * For example, [1, 2, 3] gives "1,2,3", and an empty list gives "".
         */
        fun joinIntegers(arr: ArrayList<Int>): String {
            val sb = StringBuffer()
            arr.forEachIndexed { index, item ->
                sb.append(arr[index])
                if (index + 1 != arr.size) {
                    sb.append(",")
                }
            }
            return sb.toString()
        }

        /**
         * For text such as {"en":"Roboto"} this returns "Roboto". When there is no en key, it
         * returns the input unchanged.
         */
        fun extractEnglishName(name: String?): String {
            if (name == null) return ""
            return extractQuotedValue("en\":\"", name) ?: name
        }

        /**
         * The start index is fixed at 5 past the match, which is the length of the en":" prefix.
         * The method returns null when the prefix is missing or no closing quote follows it.
         */
        fun extractQuotedValue(prefix: String?, nameString: String): String? {
            val prefixIndex = nameString.indexOf(prefix!!)
            if (prefixIndex == -1) {
                return null
            }
            // skip past the 5-character key prefix
            val startIndex = prefixIndex + 5
            if (startIndex > nameString.length) {
                return null
            }
            val valueString = nameString.substring(startIndex, nameString.length)
            val endQuote = valueString.indexOf("\"")
            var engName: String? = null
            if (endQuote != -1) {
                engName = valueString.substring(0, endQuote)
            }
            return engName
        }
    }
}
