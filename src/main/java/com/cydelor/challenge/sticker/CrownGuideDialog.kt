/*
 * Shows a full-screen guide dialog for the crown sticker. onCreate inflates the layout, looks up
 * four views, sizes the effect image and title through ActivityUtils, and then binds the two click
 * handlers. show() logs a display event tagged crown. Both handlers reuse one trackParams map,
 * clearing it before each click event, and both dismiss the dialog. Only continue calls the
 * optional StepDoneCallback.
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

class CrownGuideDialog(context: Context) : FullscreenDialog(context) {

    /**
     * This is optional. When it is null, the continue button only tracks the click and dismisses
     * the dialog.
     */
    var listener: StepDoneCallback? = null
    private val trackParams = HashMap<String, String>()

    private lateinit var titleView: View
    private lateinit var closeButton: ImageView
    private lateinit var continueButton: TextView
    private lateinit var effectView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentView =
            View.inflate(activity, R.layout.sc_layout_sticker_crown_guide_dialog, null)
        setContentView(contentView)
        // The lookups use !!, so a layout without one of these ids throws during onCreate.
        closeButton = findViewById<ImageView>(R.id.iv_sticker_close)!!
        continueButton = findViewById<TextView>(R.id.tv_continue)!!
        effectView = findViewById<ImageView>(R.id.iv_sticker_guide)!!
        titleView = findViewById<View>(R.id.iv_title)!!

        ActivityUtils.setViewSizeByRatio(context,
            effectView,
            360,
            330);
        ActivityUtils.setViewSizeByRatio(context,
            titleView,
            328,
            136);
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
        ChallengeLauncher.trackEventWithParams("activity_launch_show", "type", "crown")
    }

    private fun bindListeners() {
        closeButton.setOnClickListener {
            // The map is cleared so that no key from an earlier click remains.
            trackParams.clear()
            trackParams["type"] = "crown"
            trackParams["click"] = "close"
            ChallengeLauncher.trackEventWithMap("activity_launch_click", trackParams)
            dismiss()
        }
        continueButton.setOnClickListener {
            // Unlike the close handler, this one runs the callback before the click is tracked, so
            // an exception from onDone skips both the tracking and the dismiss.
            listener?.onDone()
            trackParams.clear()
            trackParams["type"] = "crown"
            trackParams["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_launch_click", trackParams)
            dismiss()

        }
    }
}
