/*
 * Started with the extras SceneId and UnitId and an optional background, it fills the screen with
 * a bare FrameLayout. It then looks the scene up in Plutus and asks it to show the unit into that
 * layout, passing itself as the callback. The scene's status reports decide when it finishes.
 */
package com.cydelor.plutussdk.activity

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.R
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.scene.AdScene

/**
 * Shows the app's splash background (colour "SplashBgClr" or drawable "SplashBgRes") behind a
 * scene's interstitial, and closes once the ad is closed or could not be shown.
 */
class AdAppLogoActivity : Activity(), AdScene.UnitCallback {

    private var scene: AdScene? = null
    private lateinit var adUnitId: String

    private fun finishWithAnim() {
        finish()
        // Called after finish so the exit uses the same ad animations as the entry.
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
    }

    override fun onUnit(scene: AdScene, id: String, ad: AdUnit) {
        // Other statuses, such as Shown or Clicked, leave the activity open.
        if (ad.status == AdUnit.Status.ShowFailed || ad.status == AdUnit.Status.Closed) {
            finishWithAnim()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        overridePendingTransition(R.anim.ad_activity_in, R.anim.ad_activity_out)
        val root = FrameLayout(this)
        val bgRes = intent.getIntExtra("SplashBgRes", 0)
        val bgClr = intent.getIntExtra("SplashBgClr", 0)
        // A drawable wins over the colour; with neither extra, colour 0 gives a transparent
        // background.
        if (bgRes != 0) root.setBackgroundResource(bgRes) else root.setBackgroundColor(bgClr)
        setContentView(root)

        // Missing ids become empty strings rather than null.
        val sceneId = intent.getStringExtra("SceneId") ?: ""
        adUnitId = intent.getStringExtra("UnitId") ?: ""
        scene = Plutus.getInstance().getScene(sceneId)
        val current = scene
        // An unknown scene closes the activity at once through plain finish, without the ad exit
        // animation.
        if (current == null) {
            finish()
        } else {
            current.showAd(adUnitId, AdShowParam().setRootView(root), this)
        }
    }
}
