/*
 * Hosts the inpainting (object-removal brush) editor panel: it places an InpaintDecor view behind
 * the render container, saves the engine's current bitmap to a thumbnail file on the IO dispatcher
 * and decodes a scaled copy, then hands that copy to the inpaint component once the component
 * reports conditionReady. The seek bar sets the brush size, prev/next map to undo/redo, and
 * confirm writes the decor's inpaintResult back into the edit engine. originalBitmapDeferred is
 * the state shared between setBitmap and the component's ready callback. mInpaintComponent is only
 * assigned in initInpaintComponent, so hasChanges and onDestroyView depend on initSeekBar having
 * run first.
 */
package com.cydelor.justshot.advanceedit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.cydelor.advanceditor.editbase.EditorConfig
import com.cydelor.advanceditor.editbase.track.TrackUtil
import com.cydelor.advanceditor.editbase.util.ToastUtil
import com.cydelor.advanceditor.editbase.view.IndicatorSeekBar
import com.cydelor.advanceditor.photoedit.util.ClickUtil
import com.cydelor.advanceditor.photoedit.view.PhotoEditorViewBase
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapUtil
import com.cydelor.inpaint.InpaintBitmapUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.inpaint.IInpaintComponent
import com.calnonex.component.base.component.inpaint.InpaintListener
import com.calnonex.component.base.component.inpaint.InpaintParams

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import sweetsnap.lite.snapchat.R

class EditorViewInpaint : PhotoEditorViewBase {
    /**
     * Assigned only by initInpaintComponent, which runs from initSeekBar; any use before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mInpaintComponent: IInpaintComponent
    private lateinit var mOriginBmp: Bitmap
    private lateinit var mInpaint: InpaintDecor
    /**
     * Main-thread scope owned by this panel; onDestroyView cancels it so pending thumbnail work
     * does not reach a released component.
     */
    private val scope = MainScope()
    /**
     * Set inside the coroutine started by setBitmap and awaited by conditionReady; if it is still
     * null at that point, no bitmap is handed to the component.
     */
    private var originalBitmapDeferred: Deferred<Bitmap?>? = null

    /**
     * Starts at the radius the seek bar formula gives for its initial progress of 50 (50 * 45 /
     * 100 + 20 = 42.5), so the first InpaintParams matches the bar.
     */
    private var ringRadius = 42.5f

    /**
     * The bar is kept hidden and the bottom panel invisible until onViewInflated or the enter
     * animation reveals them; the bitmap and component are only set up here when
     * shouldLoadOriginal allows it.
     */
    constructor(context: Context, editor: EditorConfig) : super(context, editor, 50) {
        inflate(context, R.layout.editor_panel_inpaint_bottom, bottomPanel)
        setupLayout()
        bindButtons()
        scaledDisplay.visibility = GONE
        bottomPanel.visibility = INVISIBLE
        seekBar.visibility = GONE
        seekBar.progress = 50
        seekBar.setTitle(context.resources.getString(R.string.edt_lbl_Body_Size))
        // 8 + 44 gives the same 52dp bottom margin that the attribute-based constructor uses.
        seekBar.setSeekBarMargin(0, DensityUtil.dp2px(context, 8.0f + 44.0f))
        ToastUtil.showToast(context, R.string.edt_lbl_inpaint_toast)
        addInpaintDecor()
        if (shouldLoadOriginal()) {
            setBitmap()
            initSeekBar()
        }
        scaledDisplay.setEnableScaled(false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.editor_panel_inpaint_bottom, bottomPanel)
        setupLayout()
        bindButtons()
        scaledDisplay.visibility = GONE
        bottomPanel.visibility = INVISIBLE
        seekBar.visibility = GONE
        seekBar.progress = 50
        seekBar.setTitle(context.resources.getString(R.string.edt_lbl_Body_Size))
        seekBar.setSeekBarMargin(0, DensityUtil.dp2px(context, 52.0f))
        ToastUtil.showToast(context, R.string.edt_lbl_inpaint_toast)
        addInpaintDecor()
        if (shouldLoadOriginal()) {
            setBitmap()
            initSeekBar()
        }
        scaledDisplay.setEnableScaled(false)
    }

    private fun addInpaintDecor() {
        mInpaint = InpaintDecor(mContext)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.render_container)?.apply {
            setBackgroundColor(
                Color.parseColor("#F7F8F7")
            )
            // Inserted at index 0, so the decor sits beneath the container's other children.
            addView(mInpaint, 0, params)
        }
    }

    private fun setBitmap() {
        // Taken from the engine before the coroutine starts, so the IO work saves the bitmap that
        // was current when the panel opened.
        mOriginBmp = mEditEngine.editBitmap.bitmap
        scope.launch {
            //save thumb
            originalBitmapDeferred = async(Dispatchers.IO) {
                val tempPath = InpaintBitmapUtils.createThumbPath(context)
                BitmapUtil.saveBitmap(mOriginBmp, tempPath)
                InpaintBitmapUtils.decodeScaledBitmap(context, tempPath)
            }
            // Resumes on the main dispatcher, so setOriginal runs on the UI thread even though
            // decoding ran on IO.
            mInpaint.setOriginal(originalBitmapDeferred!!.await())
        }
    }

    private fun initSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : IndicatorSeekBar.OnIndicatorSeekListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress 0 is raised to 1 so the brush never falls to the bare minimum; progress
                // 1 gives 0.45 + 20 = 20.45.
                val progressInt = progress.let { if (it == 0) 1 else it }
                val minRadius = 20f
                // Linear map with a 20px floor: progress 50 gives 42.5, progress 100 gives 65.
                val radius = progressInt * 45.0f / 100.0f + minRadius
                // The decor ring is drawn with the floor removed (50 gives 22.5), while the
                // component receives the full radius.
                mInpaint.ring.crRadius = radius - minRadius
                LogUtil.d("EditorViewInpaint", "Progress: $progressInt, radius: ${radius - minRadius}")
                ringRadius = radius
                mInpaintComponent.setBrushSize(radius)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mInpaint.ring.visibility = VISIBLE
                previewImage.visibility = GONE
                compareImage.visibility = GONE
                overlayImage.visibility = GONE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                previewImage.visibility = VISIBLE
                compareImage.visibility = VISIBLE
                overlayImage.visibility = VISIBLE
                // The ring stays on screen for 500ms after release so the user can still see the
                // chosen size; then it is hidden and the component preview is turned off.
                this@EditorViewInpaint.seekBar.postDelayed({
                    mInpaint.ring.visibility = GONE
                    mInpaintComponent.setPreviewEnabled(false)
                }, 500)
            }
        })
        initInpaintComponent()
    }

    private fun initInpaintComponent() {
        // Throws if the factory has no inpaint component; reset clears any state left by an
        // earlier panel because the instance comes from a shared factory.
        mInpaintComponent = ComponentFactory.getInstance().inpaintComponent!!
        mInpaintComponent.reset()
        mInpaintComponent.setListener(object : InpaintListener {
            // Posted to the view's queue so the loading view is changed on the UI thread, whatever
            // thread the component uses for the callback.
            override fun startHandleEffect() = postShowLoading()
            override fun finishHandleEffect() = postHideLoading()

            override fun onHistoryChanged() {
                mInpaint.updateNavigationState(
                    mInpaintComponent.canUndo(),
                    mInpaintComponent.hasEdits()
                )
            }

            override fun onInpaintChanged() {
                mInpaint.updateNavigationState(
                    mInpaintComponent.canUndo(),
                    mInpaintComponent.hasEdits()
                )
            }

            override fun onInpaintCancel() {
            }

            // Undo/redo buttons and the result callback are only wired here, so they do nothing
            // until the component reports it is ready.
            override fun conditionReady() {
                mInpaint.prev.setOnClickListener(this@EditorViewInpaint::onPrevClick)
                mInpaint.next.setOnClickListener(this@EditorViewInpaint::onNextClick)
                mInpaintComponent.setResultCallback(InpaintResultCallback(this@EditorViewInpaint))
                scope.launch {
                    originalBitmapDeferred?.await()?.let { bitmap ->
                        mInpaintComponent.setOriginalBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true))
                        mInpaintComponent.getSpliteView()?.showMask(false)
                        mInpaint.setInpaintView(mInpaintComponent.getSpliteView())
                    }
                }
            }
        })
        // ringColor fills both ring colour slots; ringRadius is read at this moment, so later seek
        // bar changes reach the component through setBrushSize instead.
        mInpaintComponent.setConfig(
            InpaintParams(
                context,
                ringColor,
                ringColor,
                Color.parseColor("#E0FD7D"),
                ringRadius
            )
        )
    }

    private fun onCancelClick(view: View) {
        if (ClickUtil.canClick()) {
            // ClickUtil.canClick gates the action so rapid repeated taps do not cancel twice.
            cancelEdit(-1)
        }
    }

    private fun onPrevClick(view: View) {
        mInpaintComponent.undo()
    }

    private fun onNextClick(view: View) {
        mInpaintComponent.redo()
    }

    private fun onConfirmClick(view: View) {
        if (ClickUtil.canClick()) {
            applyEdit()
            TrackUtil.onEvent(context, "PicEditPage_RemoverPage_apply")
        }
    }

    override fun setupLayout() {
        super.setupLayout()
        // The bottom panel is 104dp; its first inner child gets 104 - 48 = 56dp and the second
        // child gets 48dp.
        val bottomHeight = DensityUtil.dp2px(context, 52.0f * 2)
        val cropHeight = DensityUtil.dp2px(context, 48.0f)
        bottomPanel.layoutParams.height = bottomHeight
        (scaledDisplay.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomHeight
        // If the bottom panel's first child is not a ViewGroup or lacks two children, the
        // exception is swallowed and those two heights stay as inflated.
        try {
            (bottomPanel.getChildAt(0) as ViewGroup).apply {
                getChildAt(0).layoutParams.height = bottomHeight - cropHeight
                getChildAt(1).layoutParams.height = cropHeight
            }
        } catch (e: Exception) {
        }
    }

    override fun bindButtons() {
        findViewById<View>(R.id.editor_button_cancel)!!.setOnClickListener(::onCancelClick)
        findViewById<View>(R.id.editor_button_confirm)!!.setOnClickListener(::onConfirmClick)
    }

    override fun onViewInflated() {
        setBitmap()
        initSeekBar()
        bottomPanel.visibility = VISIBLE
        scaledDisplay.visibility = GONE
        mInpaint.visibility = VISIBLE
    }

    override fun setOriginal(original: Boolean) {
        mInpaint.setOriginVisible(original)
    }

    /**
     * Reads mInpaintComponent, so it needs initInpaintComponent to have run.
     */
    override fun hasChanges(): Boolean = mInpaintComponent.hasEdits() || super.hasChanges()

    /**
     * Logs the same apply event that onConfirmClick logs.
     */
    override fun onConfirm() {
        super.onConfirm()
        TrackUtil.onEvent(context, "PicEditPage_RemoverPage_apply")
    }

    private fun postShowLoading() {
        post { showLoading() }
    }

    private fun postHideLoading() {
        post { hideLoading() }
    }

    private fun showLoading() {
        mInpaint.loading.visibility = VISIBLE
        mInpaint.loading.playAnimation()
    }

    private fun hideLoading() {
        mInpaint.loading.visibility = GONE
        mInpaint.loading.cancelAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        postHideLoading()
    }

    override fun applyEdit() {
        // When there are edits but inpaintResult is null, neither branch calls finishEdit, so the
        // panel stays open.
        if (hasChanges()) {
            mInpaint.inpaintResult?.let {
                if (mEditEngine != null) {
                    LogUtil.d("EditorViewInpaint", "Edit engine update!!")

                    // The engine receives its own mutable copy, and the display is then refreshed
                    // from the engine's bitmap instead of from the decor's result.
                    mEditEngine.updateBitmap(it.copy(Bitmap.Config.ARGB_8888, true))

                    mEditEngine.editor.display.setBitmap(mEditEngine.editBitmap.bitmap)
                }
                finishEdit(0)
            }
        } else {
            finishEdit(0)
        }
    }

    override fun startEnterAnimation() {
        post { playEnterAnimation() }
    }

    override fun startExitAnimation(listener: Animation.AnimationListener?) {
        post { playExitAnimation(listener) }
    }

    /**
     * The scope is cancelled before the component is detached and released, so no pending await
     * can call into it afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
        mInpaintComponent.setListener(null)
        mInpaintComponent.reset()
        mInpaintComponent.release()
        mInpaint.clearContainer()
    }

    /**
     * Top and bottom panels slide in from their own heights off-screen while fadeView fades in
     * over the same 300ms; RevealAnimationListener finishes the reveal.
     */
    override fun playEnterAnimation() {
        val animation = TranslateAnimation(0f, 0f, -topPanel.height.toFloat(), 0f).apply {
            duration = 300
        }
        topPanel.startAnimation(animation)
        TranslateAnimation(0f, 0f, bottomPanel.height.toFloat(), 0f).apply {
            duration = 300
        }.also(bottomPanel::startAnimation)
        AlphaAnimation(0f, 1f).apply {
            duration = 300
        }.also { anim ->
            fadeView.startAnimation(anim)
            anim.setAnimationListener(RevealAnimationListener(this))
        }
    }

    /**
     * Mirrors the enter animation; the caller's listener is attached only to the fade, so its end
     * marks the end of the whole exit.
     */
    override fun playExitAnimation(listener: Animation.AnimationListener?) {
        seekBar.visibility = GONE
        val topTranslate = TranslateAnimation(0f, 0f, 0f, -topPanel.height.toFloat()).apply {
            duration = 300
        }
        topPanel.startAnimation(topTranslate)
        val bottomTranslate = TranslateAnimation(0f, 0f, 0f, bottomPanel.height.toFloat()).apply {
            duration = 300
        }
        bottomPanel.startAnimation(bottomTranslate)
        scaledDisplay.reset()
        AlphaAnimation(1f, 0f).apply {
            duration = 300
        }.also { anim ->
            fadeView.startAnimation(anim)
            listener?.let { anim.setAnimationListener(it) }
        }
    }

    /**
     * Holds the panel strongly for the length of the fade; it shows the bottom panel at the start
     * and posts restoreViewsAfterFade at the end.
     */
    private class RevealAnimationListener(val inpaint: EditorViewInpaint) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            inpaint.bottomPanel.visibility = VISIBLE
        }

        override fun onAnimationEnd(animation: Animation) {
            inpaint.post(inpaint::restoreViewsAfterFade)
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }

    /**
     * Restores every control the constructors hid, keeps scaledDisplay GONE because the decor
     * draws the image, and starts a 600ms alpha animation on that hidden display.
     */
    private fun restoreViewsAfterFade() {
        seekBar.visibility = VISIBLE
        topPanel.visibility = VISIBLE
        bottomPanel.visibility = VISIBLE
        mInpaint.visibility = VISIBLE
        scaledDisplay.visibility = GONE
        AlphaAnimation(1f, 0.99f).apply {
            duration = 600
        }.also {
            scaledDisplay.startAnimation(it)
        }
    }

    companion object {
        /**
         * Used as both ring colours in InpaintParams; the third colour is passed as a separate
         * literal.
         */
        private val ringColor = Color.parseColor("#CCE0FD7D")
    }
}
