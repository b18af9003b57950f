/*
 * Declares the screen callbacks the presenter calls to show targets, PK results and time info,
 * switch loading states, report an invalid account and check whether the screen is finishing.
 */
package com.cydelor.challenge.selfie

import com.cydelor.challenge.bean.FacePKResult
import com.cydelor.challenge.bean.TargetUser

interface SelfieContestView {
    fun dismissLoading()
    fun setTargetsLoading(isLoading: Boolean)
    fun showPkResult(result: FacePKResult)
    fun showTarget(user: TargetUser)
    fun setUploading(show: Boolean)
    fun onAccountInvalid()
    fun setJoinLoading(isLoading: Boolean)
    fun showPkTimeInfo(seconds: Long, total: Int)
    fun isViewFinishing(): Boolean
}
