package com.cydelor.challenge.login

/**
 * 服务条款和隐私政策
 */
enum class PrivacyPolicyType {
    /**
     * Each value picks which title and URL PrivacyPolicySpan opens.
     */
    TERM_OF_USE,    //服务条款
    PRIVACY_POLICY  //隐私政策

}
