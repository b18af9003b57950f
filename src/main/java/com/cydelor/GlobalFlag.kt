/*
 * Holds one process-wide mutable boolean, false until some caller sets it.
 */
package com.cydelor

object GlobalFlag {
    var flag = false
}
