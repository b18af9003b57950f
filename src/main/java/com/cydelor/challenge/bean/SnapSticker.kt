/*
 * Serializable sticker state: resources default to -1, id to -1000, unselected.
 */
package com.cydelor.challenge.bean

import java.io.Serializable

class SnapSticker : Serializable {
    var mRes = -1
    var mThumbRes = -1
    var mStickerId = -1000
    var mSelect = false

    companion object
}
