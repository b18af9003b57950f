/*
 * Declares a string check paired with a string-to-string rewrite.
 */
package com.cydelor.ai.base

/**
 * 输入输出皆为String的处理器.
 */
interface StringProcessor {
    fun accepts(input: String): Boolean

    fun transform(input: String): String
}
