/*
 * Gson-mapped, serializable result that holds a list of totals under "total" and an item with love
 * and wealth scores under "item". Both top-level fields stay null when they are absent.
 */
package com.cydelor.challenge.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FortuneResult : Serializable {
    @SerializedName("total")
    var mTotal: List<Int>? = null

    @SerializedName("item")
    var mItem: ItemBean? = null

    class ItemBean : Serializable {
        @SerializedName("love")
        var mLove = 0
        @SerializedName("wealth")
        var mWealth = 0

        companion object {
            private const val serialVersionUID = 4819322176163037785L
        }
    }

    companion object {
        private const val serialVersionUID = 3240973143638431265L
    }
}
