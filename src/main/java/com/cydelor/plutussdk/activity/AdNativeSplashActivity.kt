/*
 * Shows a native splash ad full screen under the host app's icon and name, and can only be left
 * through its return button. onCreate reads the scene and unit ids, looks up the scene, inflates
 * the layout, fills in the branding, then hands the scene an AdShowParam. That parameter carries
 * the ad container, the ShowAdIcon flag and the ActionViewClr colours. Back presses are swallowed.
 * Clicking return destroys the scene and finishes with animation. No unit callback is registered,
 * so a closed or failed ad does not close this activity.
 */
package com.cydelor.plutussdk.activity

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.R
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.databinding.AdActivityNaSpBinding
import com.cydelor.plutussdk.scene.AdScene

class AdNativeSplashActivity : Activity(), View.OnClickListener {

    companion object AdNativeSplashCompanion

    private lateinit var binding: AdActivityNaSpBinding

    private lateinit var adUnitId: String
    private var scene: AdScene? = null

    private fun finishWithAnim() {
        finish()
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
    }

    private fun setupViews() {
        try {
            // The embedding app's own package is queried, so the icon and label shown are the host
            // app's. A failed lookup is only logged and leaves those views as laid out.
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            binding.ivAppLogo.setBackgroundResource(packageInfo.applicationInfo!!.icon)
            binding.tvAppName.text = packageInfo.applicationInfo!!.loadLabel(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.d("AdNativeSplashActivity", e)
        }
        binding.btnReturn.setOnClickListener(this)
    }

    private fun showSplash() {
        if (scene != null) {
            // The "ActionViewClr" int array is null when the extra is absent. ShowAdIcon defaults
            // to true.
            val showParam = AdShowParam()
                .putValue("RootView", binding.adContainer)
                .putValue("ShowAdIcon", intent.getBooleanExtra("ShowAdIcon", true))
                .putValue("ActionViewClr", intent.getIntArrayExtra("ActionViewClr"))
            scene?.showAd(adUnitId, showParam)
        } else {
            // Without a scene the activity stays open with nothing shown by the scene; the return
            // button is still the way out.
            LogUtil.e("AdNativeSplashActivity", "show native splash failure")
        }
    }

    /**
     * 完全禁止回退按键
     */
    override fun onBackPressed() {
    }

    override fun onClick(view: View?) {
        if (view == binding.btnReturn) {
            // This is the only teardown of the scene here; onDestroy adds nothing beyond the base
            // call.
            scene?.destroy() //手动销毁
            finishWithAnim()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
        val sceneId = intent.getStringExtra("SceneId") ?: ""
        adUnitId = intent.getStringExtra("UnitId") ?: ""
        scene = Plutus.getInstance().getScene(sceneId)

        binding = AdActivityNaSpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        showSplash()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
