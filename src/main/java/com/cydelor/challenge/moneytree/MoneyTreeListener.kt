/*
 * Callbacks for a money tree room. They pass MoneyTreeInfo snapshots on join, update and close
 * (close may pass null), and include state queries the caller can ask.
 */
package com.cydelor.challenge.moneytree

interface MoneyTreeListener {
    //分数变化
    fun onScoreChanged(score: Int, flag: Boolean)

    fun onRoomJoined(info: MoneyTreeInfo)

    //更新
    fun onRoomUpdated(info: MoneyTreeInfo)

    fun onRoomClosed(info: MoneyTreeInfo?)

    fun onLoadingFinished()

    fun isFinished(): Boolean

    fun onAccountInvalid()

    fun isSelfReady(): Boolean

    fun onReset()

    fun showResultDialog()

    fun onRefresh()

}
