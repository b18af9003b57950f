/*
 * Composite layout that hosts an inpaint view created elsewhere inside a frame container. Around
 * it are an original-image view, a size ring, previous/next arrows and a Lottie loading animation.
 * The children are looked up once in init and exposed as properties so callers can drive them
 * directly. setInpaintView moves the given view into the container, and inpaintResult reads the
 * bitmap from whichever inpaint view was last set. updateNavigationState enables the arrows and
 * swaps their images to match.
 */
package com.cydelor.justshot.advanceedit.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.inpaint.SpliteInpaintView
import sweetsnap.lite.snapchat.R

class InpaintDecor : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Assigned in init; the !! there throws during construction if the layout lacks the id.
     */
    var container: FrameLayout

    var origin: ImageView

    var ring: CircleRingView

    var prev: ImageView

    var next: ImageView

    var loading: LottieAnimationView

    /**
     * Null when no inpaint view has been set or after setInpaintView(null).
     */
    val inpaintResult: Bitmap?
        get() = inpaintView?.getResultBitmap()

    private var inpaintView: SpliteInpaintView? = null

    init {
        // Inflating with this as root attaches the layout's views as children here, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.editor_inpaint_decor, this)
        container = findViewById<FrameLayout>(R.id.fl_inpaint_container)!!
        origin = findViewById<ImageView>(R.id.iv_inpaint_origin)!!
        ring = findViewById<CircleRingView>(R.id.view_size)!!
        prev = findViewById<ImageView>(R.id.iv_inpaint_pre)!!
        next = findViewById<ImageView>(R.id.iv_inpaint_next)!!
        loading = findViewById<LottieAnimationView>(R.id.pb_inpaint_loading)!!
    }

    /**
     * A view can have only one parent, so it is detached before addView, which would otherwise
     * throw IllegalStateException. Passing null clears only the reference and leaves any added
     * view in the container.
     */
    fun setInpaintView(view: SpliteInpaintView?) {
        inpaintView = view
        view?.run {
            if (parent != null) {
                (parent as ViewGroup).removeView(this)
            }
            // addView appends, so earlier views stay unless clearContainer runs first.
            container.addView(this)
        }
    }

    fun clearContainer() {
        // inpaintView is not reset, so inpaintResult still reads from the removed view.
        container.removeAllViews()
    }

    fun setOriginVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden image takes no layout space.
        origin.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateNavigationState(nextEnabled: Boolean, prevEnabled: Boolean) {
        next.isEnabled = nextEnabled
        // Enabled shows the press image and disabled the normal one; (nextEnabled = true,
        // prevEnabled = false) gives next press and prev normal.
        if (next.isEnabled) {
            next.setImageResource(R.drawable.adedit_editor_next_press)
        } else {
            next.setImageResource(R.drawable.adedit_editor_next_normal)
        }
        prev.isEnabled = prevEnabled
        if (prev.isEnabled) {
            prev.setImageResource(R.drawable.adedit_editor_previous_press)
        } else {
            prev.setImageResource(R.drawable.adedit_editor_previous_normal)
        }
    }

    /**
     * A null bitmap clears the image.
     */
    fun setOriginal(bitmap: Bitmap?) {
        origin.setImageBitmap(bitmap)
    }

}
