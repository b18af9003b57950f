/*
 * Full-screen activity that `AdLifecycleCenter` launches for scene "2". It shows a splash image,
 * waits one second, then shows the scene's ad if it can, and otherwise finishes. The ad's close or
 * show failure also finishes it. On destroy it requests the scene again, so a later launch may
 * find it loaded.
 */
package com.cydelor.vibe.ads

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.cydelor.base.ads.utils.AdCallback
import com.cydelor.base.ads.utils.AdManager
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.databinding.ActivityOpenAdBinding
import com.cydelor.plutussdk.channel.AdShowParam

class OpenAdActivity : BaseActivity() {

    companion object Launcher

    /**
     * Inflated on first access, which is the `setContentView` call in `onCreate`.
     */
    private val binding: ActivityOpenAdBinding by lazy {
        ActivityOpenAdBinding.inflate(layoutInflater)
    }

    private val adListener: AdCallback = object : AdCallback {
        override fun onAdShown() {
        }

        override fun onAdClosed() {
            finish()
        }

        override fun onAdShowFailed() {
            finish()
        }

        override fun onAdClicked() {
        }
    }

    private var sceneId = "2"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is added before `super.onCreate`, so the window is fullscreen from
        // the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        val activity = this
        // If the scene is still not ready after 1000 ms, the activity finishes without showing
        // anything.
        handler.postDelayed({
            // show the ad when it is ready, otherwise leave
            if (AdManager.instance.canShowScene(activity.sceneId)) {
                activity.showAd()
            } else {
                AdLifecycleCenter.setBackgroundFlag(false)
                activity.finish()
            }
        }, 1_000)
    }

    override fun onDestroy() {
        super.onDestroy()

        // request the ad again
        AdManager.instance.requestScene(sceneId, null)
    }

    private fun showAd() {
        // The splash image is hidden so the ad replaces it.
        binding.splashImageView.visibility = View.GONE
        val adShowParam = AdShowParam()
        // Unlike `AdLifecycleCenter.showAd`, this scene is shown without the logo.
        adShowParam.setShowLogo(false)
        AdManager.instance.showSceneWithParam(sceneId, adShowParam, adListener)

        AdLifecycleCenter.setBackgroundFlag(false)
    }
}
