/*
 * A serializable player record read by Gson, where group is also accepted under the "pgroup" key.
 * Because uid is lateinit, reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.cydelor.challenge.moneytree

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MoneyTreeUser : Serializable {
    lateinit var uid: String

    @SerializedName(value = "group", alternate = ["pgroup"])
    var group: String = ""

    var score: Int = 0

    var hisScore: Int = 0

    var headImg: String = ""
    companion object Companion {
        const val MONEY_TREE_USER = 0  //当前用户
        const val MONEY_TREE_MATE = 1 //我的队友
        const val MONEY_TREE_COMPETITOR = 2  //对手
        private const val serialVersionUID = 1L
    }
}
