/*
 * A clickable text span that opens ScSettingWebActivity for either the terms of use or the privacy
 * policy, chosen by the type given at construction. It holds the label and URL of both documents,
 * but a click sends only the pair that matches its type. It draws its text in fixed blue, bold, at
 * 12sp and with no underline.
 */
package com.cydelor.challenge.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.facebook.FacebookSdk
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.sweetchat.ScSettingWebActivity

/**
 * @desc 隐私权限
 *
 */
class PrivacyPolicySpan(
        private val mPrivacyPolicyType: PrivacyPolicyType,
        private val mActivity: Activity,
        private val termText: String,
        private val termUrl: String,
        private val policyText: String,
        private val policyUrl: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        when (mPrivacyPolicyType) {
            PrivacyPolicyType.TERM_OF_USE -> {
                val bundle = Bundle()
                // The keys "text" and "http" carry the label and address to ScSettingWebActivity,
                // so both branches must use the same keys.
                bundle.putString("text", termText)
                bundle.putString("http", termUrl)
                val intent = Intent(mActivity, ScSettingWebActivity::class.java)
                intent.putExtras(bundle)
                // Both branches start the screen for a result with request code 0, so the host
                // activity cannot tell from that code which document was opened.
                mActivity.startActivityForResult(intent, 0)
            }
            PrivacyPolicyType.PRIVACY_POLICY -> {
                val bundle = Bundle()
                bundle.putString("text", policyText)
                bundle.putString("http", policyUrl)
                val intent = Intent(mActivity, ScSettingWebActivity::class.java)
                intent.putExtras(bundle)
                mActivity.startActivityForResult(intent, 0)
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#4A90E2")
        ds.isFakeBoldText = true
        // The size comes from the application context that FacebookSdk provides, not from
        // mActivity, and it stays 12sp whatever size the surrounding text has.
        ds.textSize = DisplayUtils.sp2px(FacebookSdk.getApplicationContext(),12f).toFloat()
        ds.isUnderlineText = false
    }
}
