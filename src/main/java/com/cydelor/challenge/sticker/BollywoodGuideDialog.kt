/*
 * Shows a full-screen guide dialog for the bollywood sticker. onCreate inflates the layout, looks
 * up its views, sizes them through ActivityUtils and wires the click handlers, and show() logs a
 * display event. The two buttons share one trackParams map, which is cleared and refilled before
 * each click event is sent. Only the continue button reports back, through the optional
 * StepDoneCallback the caller sets before the tap, and both buttons then dismiss the dialog.
 */
package com.cydelor.challenge.sticker

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.widget.dialog.FullscreenDialog

class BollywoodGuideDialog(context: Context) : FullscreenDialog(context) {

    /**
     * Set this before the continue button is tapped. If it stays null, the tap is still tracked
     * and the dialog still closes, but no callback runs.
     */
    var listener: StepDoneCallback? = null
    /**
     * One map is reused for every click event instead of building a new one each time.
     */
    private val trackParams = HashMap<String, String>()

    private lateinit var titleView: View
    private lateinit var titleAnimationView: View
    private lateinit var closeButton: ImageView
    private lateinit var continueButton: TextView
    private lateinit var effectView: View
    private lateinit var lightView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView =
            View.inflate(activity, R.layout.sc_layout_sticker_bollywood_guide_dialog, null)
        setContentView(contentView)
        // Each lookup uses !!, so a layout missing one of these ids throws here during onCreate
        // rather than later in a click handler.
        closeButton = findViewById<ImageView>(R.id.iv_sticker_close)!!
        continueButton = findViewById<TextView>(R.id.tv_continue)!!
        titleView = findViewById<View>(R.id.iv_title)!!
        titleAnimationView = findViewById<View>(R.id.iv_title_animation)!!
        lightView = findViewById<View>(R.id.iv_light)!!
        effectView = findViewById<View>(R.id.iv_sticker_guide)!!
        ActivityUtils.setViewSizeByRatio(context, lightView, 360, 360);
        ActivityUtils.setViewSizeByRatio(context, titleAnimationView, 280, 160);
        ActivityUtils.setViewSizeByRatio(context,
            titleView,
            272, 120);
        ActivityUtils.setViewSizeByRatio(context, effectView, 216, 288);
        ActivityUtils.setViewSizeByRatio(context,
            continueButton,
            328,
            72);
        // Below API 19 the close button has no top margin
        if (Build.VERSION.SDK_INT < 19) {
            val params = closeButton.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            closeButton.layoutParams = params
        }
        bindListeners()
    }

    override fun show() {
        super.show()
        ChallengeLauncher.trackEventWithParams("activity_launch_show", "type", "bollywood")
    }

    private fun bindListeners() {
        closeButton.setOnClickListener {
            // The map is cleared first so that keys from an earlier click never carry into this
            // event.
            trackParams.clear()
            trackParams["type"] = "bollywood"
            trackParams["click"] = "close"
            ChallengeLauncher.trackEventWithMap("activity_launch_click", trackParams)
            dismiss()
        }

        continueButton.setOnClickListener {
            trackParams.clear()
            trackParams["type"] = "bollywood"
            trackParams["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_launch_click", trackParams)
            // Tracking is sent before the callback, so the join click is logged even if onDone
            // throws.
            listener?.onDone()
            dismiss()
        }
    }
}
