/*
 * Hosts a translucent full-screen activity that shows one ad unit of a scene and closes itself
 * when that unit's show fails or the unit is closed. onCreate reads the scene and unit ids from
 * the intent extras, looks up the scene, inflates the layout, then asks the scene to show the unit
 * inside the root layout. It passes itself as the unit callback. When no scene is found it
 * finishes at once instead.
 */
package com.cydelor.plutussdk.activity

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.R
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.databinding.AdActivityContainerSpBinding
import com.cydelor.plutussdk.scene.AdScene

/**
 * 广告容器界面，启动后直接展示广告，展示失败或关闭时退出
 */
class AdContainerActivity : Activity(), AdScene.UnitCallback {

    private lateinit var binding: AdActivityContainerSpBinding

    private lateinit var adUnitId: String
    private var scene: AdScene? = null

    /**
     * overridePendingTransition has to follow finish() so the SDK's own enter and exit animations
     * replace the default close transition.
     */
    private fun finishWithAnim() {
        finish()
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
    }

    private fun showAd() {
        scene?.showAd(
            adUnitId,
            AdShowParam().setRootView(binding.rlRoot),
            this
        )
    }

    private fun showOrFinish() {
        // A missing scene finishes without the custom animation, unlike the close path in onUnit.
        if (scene != null) showAd() else finish()
    }

    /**
     * Other statuses, such as Shown or Clicked, leave the activity open.
     */
    override fun onUnit(scene: AdScene, adUnitId: String, adUnit: AdUnit) {
        if (adUnit.status == AdUnit.Status.ShowFailed || adUnit.status == AdUnit.Status.Closed) {
            finishWithAnim()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.setBackgroundColor(resources.getColor(R.color.ad_translucent))
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
        // Missing extras become empty strings, so the scene lookup still runs with an empty id
        // rather than failing here.
        val sceneId = intent.getStringExtra("SceneId") ?: ""
        adUnitId = intent.getStringExtra("UnitId") ?: ""
        scene = Plutus.getInstance().getScene(sceneId)

        binding = AdActivityContainerSpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showOrFinish()
    }
}
