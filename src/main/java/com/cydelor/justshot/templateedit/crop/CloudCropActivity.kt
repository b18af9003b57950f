/*
 * Lets the user crop a photo before it goes on to a cloud template screen or an image-enhancement
 * screen. Except when initType is 11, it first runs face detection to decide whether to continue
 * and to pre-zoom the crop onto the first detected face. onCreate decodes the image from the
 * intent off the main thread and builds a CropImageView. It then drives a step sequence: a
 * one-second progress animation (step 1) leads to the crop screen (step 2) or to a failure page
 * (step 3). Confirming crops previewBitmap on the IO dispatcher, saves the result to a file and
 * records savedPath. onDoneClick then gates the hand-off on VIP status, template charge level, a
 * subscription result or an ad, and proceedToProcessing launches the next activity with savedPath.
 */
package com.cydelor.justshot.templateedit.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melnetor.gallery.util.ClickThrottle
import com.lanrovo.facedetect.FaceDetectEngine
import com.lanrovo.facedetect.FaceDetectResult
import com.cydelor.AppConfig
import com.cydelor.advanceditor.editbase.util.ToastUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapUtil
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.CropOverlayView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.crop.util.CropUtil
import com.cydelor.editor.util.ImageUtil
import com.cydelor.justshot.databinding.TdActivityCropBinding
import com.cydelor.justshot.subscribe.SubscribeActivity
import com.cydelor.justshot.subscribe.SubscribeEvent
import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.templateedit.ad.AdTemplateTask
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.edit.enhance.view.ImageEnhancementActivity
import com.cydelor.justshot.templateedit.manager.TemplateEditManager
import com.cydelor.justshot.templateedit.process.CloudProcessing
import com.cydelor.justshot.templateedit.process.CloudProcessingActivity
import com.cydelor.onevent.OneEventLogger
import com.cydelor.onevent.OneEventTracker
import com.cydelor.util.FileUtils
import com.cydelor.util.NetworkUtils
import com.cydelor.util.ScreenConstants
import com.cydelor.util.ThreadUtils
import com.cydelor.util.ViewAnimUtils
import com.cydelor.util.WindowUtils
import com.cydelor.util.notchcompat.NotchCompat
import com.calnonex.component.base.utils.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sweetsnap.lite.snapchat.R
import kotlin.math.abs

/**
 * Relies on CloudBaseCropActivity for loadedBitmap, compressFormat, maxWidth/maxHeight and
 * minWidth/minHeight, which this class sets and reads. It is its own click listener for the back,
 * done and failure buttons.
 */
class CloudCropActivity : CloudBaseCropActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "CloudCropActivity"

        /**
         * Intent key for the CloudBean template style; the same key is used when forwarding the
         * style to CloudProcessingActivity.
         */
        private const val KEY_CLOUD_PATH = "key_cloud_style_path"
        /**
         * Intent key holding the path of the image to crop; a missing or empty value finishes the
         * activity in onCreate.
         */
        private const val KEY_ELEMENT = "element"
    }

    private var cropImageView: CropImageView? = null
    private var rootView: ViewGroup? = null
    private var element: String? = null
    /**
     * Crop rect of the last successful save. When the next confirm sees an equal rect and
     * savedPath is still set, the saved file is reused without cropping again.
     */
    private var lastCropRect: RectF? = null
    /**
     * Latest cropped result. A replaced bitmap is recycled in confirmCrop, and onDestroy recycles
     * this one unless it is the same object as savedBitmap.
     */
    private var croppedBitmap: Bitmap? = null
    /**
     * Source image for confirmCrop. It is set to loadedBitmap in step 2, then replaced by the
     * face-padded crop once the face-fit animation ends. onDestroy recycles it under cropLock.
     */
    private var previewBitmap: Bitmap? = null
    private var savedBitmap: Bitmap? = null
    /**
     * File path of the saved crop; null or empty makes proceedToProcessing show a toast and stop.
     */
    private var savedPath: String? = null
    private var processing: CloudProcessing? = null
    /**
     * Checked and reset in onStop, which then asks the processing view to dismiss its ad.
     */
    private var needStopProcessing = false
    /**
     * Taken and cleared in onResume before it runs, so a queued action runs at most once.
     */
    private var pendingAction: Runnable? = null
    private var notchHeight = 0
    private lateinit var adTask: AdTemplateTask
    /**
     * Read from the crop_mode extra: 1 locks the crop window to a 10:10 ratio, 0 leaves it free
     * with no margin, and other values keep CropImageView's defaults.
     */
    private var cropMode = 0
    /**
     * Set from face detection on the final cropped bitmap and forwarded as key_is_has_face.
     */
    private var hasFace = false
    private lateinit var doneLayout: ConstraintLayout
    /**
     * Detection result on loadedBitmap from step 1. It is null when the bitmap was missing or
     * recycled, or when step 1 never ran.
     */
    private var faceResult: FaceDetectResult? = null
    private var progressAnimator: ValueAnimator? = null
    private var animatorSet: AnimatorSet? = null
    /**
     * False while the face-fit animation runs; done clicks are ignored until that animation ends
     * or is abandoned.
     */
    private var cropEnabled = true
    /**
     * Cancelled first in onDestroy. The blocking crop of previewBitmap is guarded by cropLock, so
     * the preview is not recycled while it is being cropped.
     */
    private val scope = MainScope()
    private val cropLock = Any()
    /**
     * Ratios of loadedBitmap size to previewBitmap size, which confirmCrop uses to map the crop
     * rect into previewBitmap. They stay 1 when no face fit happened; for example, a 1000 px wide
     * loaded image over a 250 px wide preview gives 4.
     */
    private var scaleX = 1.0f
    private var scaleY = 1.0f
    /**
     * Copy of the face-padded rect in bitmap coordinates. Without a face fit it stays all zeros,
     * so confirmCrop's negative-edge shifts then change nothing.
     */
    private var mappedRect = RectF()
    /**
     * Request code passed to SubscribeActivity; onSubscribePaySuccess continues only for events
     * carrying this code.
     */
    private val mSubscribeRequestCode = 901

    /**
     * The intent extras below are each read lazily on first use and logged once; missing keys fall
     * back to the defaults shown (false, -1, 0 or null).
     */
    private val isTemplateFree: Boolean by lazy {
        intent.getBooleanExtra("free_template", false).also { free ->
            LogUtil.d(TAG, "Template free?  $free")
        }
    }

    private val sourcePath: String? by lazy {
        intent.getStringExtra("key_path").also { path ->
            LogUtil.d(TAG, "mSourcePath = $path")
        }
    }

    private val templateStyle by lazy {
        intent.getParcelableExtra<CloudBean>(KEY_CLOUD_PATH).also {
            LogUtil.d(TAG, "Template style: $it")
        }
    }

    private val isNeedDelete by lazy {
        intent.getBooleanExtra("key_is_need_delete", false).also {
            LogUtil.d(TAG, "is need delete: $it")
        }
    }

    private val fromWhere by lazy {
        intent.getStringExtra("key_from_shere").also {
            LogUtil.d(TAG, "is from where: $it")
        }
    }

    /**
     * The int extra is turned into a String, so a missing key yields "-1".
     */
    private val templateId by lazy {
        intent.getIntExtra("key_id", -1).also {
            LogUtil.d(TAG, "Cartoon 3D template: $it")
        }.toString()
    }

    /**
     * Selects the flow throughout. 11 skips face detection and leads to ImageEnhancementActivity,
     * 10 skips the face-fit zoom, and 8 omits the template style when forwarding. Both 10 and 11
     * skip the 17% enlargement of the final crop.
     */
    private val initType by lazy {
        intent.getIntExtra("KEY_INIT_TYPE", -1).also {
            LogUtil.d(TAG, "Crop template init type: $it")
        }
    }

    private val groupId by lazy {
        intent.getIntExtra("key_template_group_id", 0).also {
            LogUtil.d(TAG, "groupId: $it")
        }
    }
    private val resName by lazy {
        intent.getStringExtra("key_template_res_name").also {
            LogUtil.d(TAG, "resName: $it")
        }
    }
    private val resId by lazy {
        intent.getIntExtra("key_template_res_ID", 0).also {
            LogUtil.d(TAG, "resId: $it")
        }
    }

    /**
     * Inflated on first access; onCreate passes its root to setContentView.
     */
    private val binding by lazy { TdActivityCropBinding.inflate(layoutInflater) }

    /**
     * Attached in onCreate and on every resume, and cleared in proceedToProcessing. onNext is
     * where the ad flow hands control back to start processing.
     */
    private val adListener: AdTemplateTask.AdTemplateTaskListener =
        object : AdTemplateTask.AdTemplateTaskListener {
            // Returns the free_template flag rather than querying any ad state.
            override fun isAdReady(): Boolean {
                return isTemplateFree
            }

            // Types 1 and 2 are logged as separate show events; other types are not logged.
            override fun onAdShown(type: Int) {
                when (type) {
                    1 -> {
                        OneEventTracker.logEvent(
                            applicationContext,
                            "ad_template_cutting_int_show"
                        )
                    }
                    2 -> {
                        OneEventTracker.logEvent(applicationContext, "ad_template_cutting_rv_show")
                    }
                }
            }

            override fun onNext() {
                LogUtil.d(TAG, "OnNext, show processing page!")
                proceedToProcessing(true)
            }
        }

    /**
     * Chooses how confirmation continues once a crop is saved. VIP users go straight on, and
     * charge-level-4 templates open the subscription screen, whose result is handled in
     * onSubscribePaySuccess. All other templates go through adTask, whose onNext calls
     * proceedToProcessing. The done button is re-enabled first because confirmCrop disabled it.
     */
    private fun onDoneClick() {
        doneLayout.isClickable = true
        // Without a current template, nothing happens beyond re-enabling the button.
        val currentItem = TemplateEditManager.getInstance().template ?: return
        if (AppConfig.getInstance().isVip) {
            proceedToProcessing(true)
            return
        }

        if (currentItem.isChargeLevel4) {
            SubscribeActivity.startForResult(this, mSubscribeRequestCode)
        } else {
            // adTask is assigned in onCreate after the element check, so it is uninitialized only
            // when onCreate returned early.
            if (!::adTask.isInitialized) {
                return
            }
            // Stops a second ad request while one is on screen; free templates skip this check.
            if (!isTemplateFree && adTask.adShowing) {
                return
            }
            // Level 1 and all other non-level-4 templates log different events before the same ad
            // call.
            if (currentItem.isChargeLevel1) {
                OneEventTracker.logEvent(this, "ad_template_cutting_int")
            } else {
                OneEventTracker.logEvent(this, "ad_template_cutting_rv")
            }
            LogUtil.d(TAG, "click to show ads and then process on cloud!")
            adTask.showAdIfNeeded()
        }
    }

    /**
     * Sets the done button's icon and label from VIP status and then the template's charge level,
     * checked in that order. A non-VIP template matching none of levels 4, 1 or 3 leaves the
     * button as it was. The label is the enhance text when initType is 11 and the next text
     * otherwise, except level 3, which always shows unlock.
     */
    private fun refreshDoneButton() {
        val doneIcon = findViewById<ImageView>(R.id.fl_crop_done_icon)!!
        val doneText = findViewById<TextView>(R.id.fl_crop_done_tv)!!
        val currentItem: TemplateItem = TemplateEditManager.getInstance().template ?: return
        if (AppConfig.getInstance().isVip) {
            doneIcon.visibility = View.GONE
            doneText.setText(if (initType != 11) R.string.string_editor_cut_next else R.string.image_enhance_enhance)
        } else if (currentItem.isChargeLevel4) {
            doneIcon.setBackgroundResource(R.drawable.td_activity_crop_btn_vip_icon)
            doneIcon.visibility = View.VISIBLE
            doneText.setText(if (initType != 11) R.string.string_editor_cut_next else R.string.image_enhance_enhance)
        } else if (currentItem.isChargeLevel1) {
            doneIcon.visibility = View.GONE
            doneText.setText(if (initType != 11) R.string.string_editor_cut_next else R.string.image_enhance_enhance)
        } else if (currentItem.isChargeLevel3) {
            doneIcon.setBackgroundResource(R.drawable.td_activity_crop_btn_ad_icon)
            doneIcon.visibility = View.VISIBLE
            doneText.setText(R.string.str_unlock)
        }
    }

    /**
     * Counterpart of pauseAnimations, called from onResume; only animators that are currently
     * paused are resumed.
     */
    private fun resumeAnimations() {
        if (progressAnimator != null && progressAnimator?.isPaused == true) {
            progressAnimator?.resume()
        }
        if (animatorSet != null && animatorSet?.isPaused == true) {
            animatorSet?.resume()
        }
    }

    /**
     * Switches between screen states. Step 1 shows loading and runs detection with a progress bar,
     * step 2 shows the crop screen, and step 3 plays the move to the failure page. Step 1 ends by
     * calling step 2 or 3 itself. When initType is 11, onCreate calls step 2 directly, so
     * faceResult stays null and no face fit happens.
     */
    private fun setStep(step: Int) {
        when (step) {
            1 -> {
                binding?.cropSuccessPage?.visibility = View.VISIBLE
                binding?.flCropTips?.text =
                    resources.getString(R.string.td_activity_crop_loading_tips)
                binding?.flFaceProgressbar?.visibility = View.VISIBLE
                binding?.flCropDoneBg?.visibility = View.GONE
                startProgressAnimation()
                // The crop window stays fixed while detection and the progress bar run.
                cropImageView?.setEnableMoveCropRect(false)
            }
            2 -> {
                binding?.cropSuccessPage?.visibility = View.VISIBLE

                // With initType 11, the tip appears only for non-VIP users on charge-level-3
                // templates, in a 12dp size; everyone else gets an empty, invisible tip.
                if (initType == 11) {
                    if (AppConfig.getInstance().isVip) {
                        binding?.flCropTips?.text = ""
                        binding?.flCropTips?.visibility = View.INVISIBLE
                    } else {
                        val currentItem = TemplateEditManager.getInstance().template
                        if (currentItem != null && currentItem.isChargeLevel3) {
                            binding?.flCropTips?.text =
                                resources.getString(R.string.image_enhance_cloud_crop_content)
                            binding?.flCropTips?.setTextColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.snap_color_99212926
                                )
                            )
                            binding?.flCropTips?.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimensionPixelOffset(R.dimen.dp_12).toFloat()
                            )
                            binding?.flCropTips?.visibility = View.VISIBLE
                        } else {
                            binding?.flCropTips?.text = ""
                            binding?.flCropTips?.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    binding?.flCropTips?.text =
                        resources.getString(R.string.td_activity_crop_tips)
                    binding?.flCropTips?.visibility = View.VISIBLE
                }
                binding?.flFaceProgressbar?.visibility = View.GONE
                binding?.flCropDoneBg?.visibility = View.VISIBLE
                // Until a face fit replaces it, previewBitmap is the loaded bitmap itself, so
                // confirmCrop crops from the full image.
                previewBitmap = loadedBitmap
                // animateFaceFit already returns early when no face was found, so this check only
                // decides whether initType 10 gets the zoom.
                if (initType != 10) {
                    animateFaceFit()
                }
                cropImageView?.setEnableMoveCropRect(true)
            }
            3 -> {
                binding?.cropSuccessPage?.visibility = View.VISIBLE
                playCropAnimation()
            }
        }
    }

    /**
     * Runs face detection on loadedBitmap synchronously before the animation starts, then animates
     * the progress bar from 0 to 100 over one second. When the animation ends, it picks step 3 if
     * no face was found or detection did not run, and step 2 otherwise.
     */
    private fun startProgressAnimation() {
        faceResult =
            if (loadedBitmap != null && !loadedBitmap!!.isRecycled) FaceDetectEngine.detect(
                this,
                loadedBitmap
            ) else null
        // When a completed detection finds no face and key_is_need_delete was set, the file at
        // element is deleted. loadedBitmap is already in memory, so the screen still works.
        if (faceResult != null && faceResult!!.faceCount <= 0 && isNeedDelete) {
            FileUtils.deleteFile(element)
        }
        progressAnimator = ValueAnimator.ofFloat(0.0f, 100.0f)
        progressAnimator?.duration = 1000

        binding?.flFaceProgressbar?.progress = 0
        progressAnimator?.addUpdateListener { animation ->
            if (isDestroyed || isFinishing) {
                return@addUpdateListener
            }

            val value = animation.animatedValue as Float
            binding?.flFaceProgressbar?.progress = value.toInt()
        }
        progressAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // activity已经finish，则直接return
                if (isDestroyed || isFinishing) {
                    return
                }
                if (faceResult == null || faceResult!!.faceCount <= 0) {
                    setStep(3)
                } else {
                    setStep(2)
                }
            }
        })
        progressAnimator?.start()
    }

    /**
     * Runs two 300 ms phases in sequence. First the success page shrinks to 0.7 and fades out;
     * then the crop container and success page are hidden and the failure page grows from 0.7 to
     * full size while fading in. The set is kept in animatorSet so that pause, resume and cancel
     * reach it.
     */
    @SuppressLint("Recycle")
    private fun playCropAnimation() {
        val animator1 = AnimatorSet()
        animator1.playTogether(
            ObjectAnimator.ofFloat(binding?.cropSuccessPage, View.SCALE_X, 1.0f, 0.7f),
            ObjectAnimator.ofFloat(binding?.cropSuccessPage, View.SCALE_Y, 1.0f, 0.7f),
            ObjectAnimator.ofFloat(binding?.cropSuccessPage, View.ALPHA, 1.0f, 0.0f)
        )
        animator1.duration = 300
        animator1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                if (isDestroyed || isFinishing) {
                    return
                }

                binding?.flCropContainer?.visibility = View.GONE
                binding?.cropSuccessPage?.visibility = View.GONE
                binding?.cropFailPage?.visibility = View.VISIBLE
            }
        })
        val animator2 = AnimatorSet()
        animator2.playTogether(
            ObjectAnimator.ofFloat(binding?.cropFailPage, View.SCALE_X, 0.7f, 1.0f),
            ObjectAnimator.ofFloat(binding?.cropFailPage, View.SCALE_Y, 0.7f, 1.0f),
            ObjectAnimator.ofFloat(binding?.cropFailPage, View.ALPHA, 0.0f, 1.0f)
        )
        animator2.duration = 300
        animatorSet = AnimatorSet()
        animatorSet?.playSequentially(animator1, animator2)
        animatorSet?.start()
    }

    /**
     * Zooms and pans the crop view onto the first detected face. When that animation ends, it
     * crops loadedBitmap around the face into previewBitmap and records the scale factors and rect
     * that confirmCrop needs. It needs a face result with at least one rect and an existing crop
     * view; otherwise it returns with nothing changed.
     */
    @SuppressLint("Recycle")
    private fun animateFaceFit() {
        if (faceResult == null) {
            return
        }

        if (faceResult!!.faceCount == 0) {
            return
        }

        if (faceResult!!.faceRects == null) {
            return
        }

        if (cropImageView == null) {
            return
        }

        // Blocks done clicks until the animation ends or the zoom is abandoned below.
        cropEnabled = false
        val bitmap = loadedBitmap
        val cropOverlayView =
            cropImageView!!.findViewById<CropOverlayView>(R.id.CropOverlayView)
        val imageRect =
            CropUtil.getDisplayedRect(bitmap, cropImageView!!, cropOverlayView!!.cropPadding)
        // A one-pixel difference between width and height is treated as a square image by trimming
        // the longer side, so later branches take the square path; for example, 801 by 800 becomes
        // 800 by 800.
        if (abs(imageRect.width() - imageRect.height()) == 1) {
            if (imageRect.width() > imageRect.height()) {
                imageRect.right -= 1
            } else if (imageRect.width() < imageRect.height()) {
                imageRect.bottom -= 1
            }
        }
        // Displayed size divided by bitmap size on each axis; for example, a 2000x1000 bitmap
        // shown at 1000x500 gives (0.5, 0.5).
        val pointF = computeDisplayScale(imageRect)
        val faceRect = faceResult?.faceRects?.get(0)
        val newFaceRect = RectF(0f, 0f, 0f, 0f)

        // 将当前图片裁剪前的人脸框坐标转为显示的人脸框坐标
        val matrix = Matrix()
        matrix.setScale(pointF.x, pointF.y)
        // The scale has no offset, so newFaceRect is relative to the image's displayed top-left
        // corner, not to the view.
        matrix.mapRect(newFaceRect, RectF(faceRect))

        // 计算crop区域和人脸框的宽高比例
        val heightRatio = Edge.getHeight() / newFaceRect.height()
        val widthRatio = Edge.getWidth() / newFaceRect.width()
        // The zoom follows the face's shorter side: crop width over face width for tall or square
        // faces, and crop height over face height for wide ones. For example, a 600 px crop window
        // over a 150 px wide, 200 px tall face gives 4.
        var realScale = widthRatio
        if (newFaceRect.width() > newFaceRect.height()) {
            realScale = heightRatio
        }
        // A face already larger than the crop window would need zooming out, so the fit is skipped
        // and clicks are re-enabled.
        if (realScale < 1.0f) {
            cropEnabled = true
            return
        }

        // 计算有多少无用的区域，宽大于高 extraX>0  宽小于高 extraY>0
        val extraX: Float
        val extraY: Float
        // Only along the image's longer axis is there a gap between the crop window edge and the
        // image edge. That gap is added back so the face lands at the window edge rather than at
        // the image edge.
        if (imageRect.width() > imageRect.height()) {
            // x方向移动有效
            extraX = Edge.LEFT.getCoordinate() - imageRect.left
            extraY = 0F
        } else if (imageRect.width() < imageRect.height()) {
            // y方向移动有效
            extraY = Edge.TOP.getCoordinate() - imageRect.top
            extraX = 0F
        } else {
            extraX = 0F
            extraY = 0F
        }

        // 需要真实移动的距离
        val realTransX: Float = -(newFaceRect.left * realScale - extraX)
        val realTransY: Float = -(newFaceRect.top * realScale - extraY)
        LogUtil.d(TAG, "zj::extraTransX:$extraX,extraTransY：$extraY")
        LogUtil.d(TAG, "zj::realTransX:$realTransX,realTransY：$realTransY")
        LogUtil.d(TAG, "zj::faceRect:$faceRect")
        LogUtil.d(TAG, "zj::newFaceRect:$newFaceRect")
        LogUtil.d(TAG, "zj::realScale:$realScale")
        val translateAnimation: Animation = TranslateAnimation(0f, realTransX, 0f, realTransY)
        // The pivot is at (0,0), so the zoom grows from the view's top-left corner, matching the
        // translation computed above. fillAfter keeps the zoomed view after the 500 ms run.
        val scaleAnimation = ScaleAnimation(1f, realScale, 1f, realScale, 0f, 0f)
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(translateAnimation)
        animationSet.fillAfter = true
        animationSet.duration = 500
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (isDestroyed || isFinishing) {
                    return
                }

                // Clicks are enabled again even when the bitmap is gone and no crop follows.
                cropEnabled = true
                if (loadedBitmap == null || loadedBitmap!!.isRecycled) {
                    return
                }

                val rectF = RectF()
                // Rebuilds, in bitmap pixels, the region now shown in the crop window. Along the
                // longer image axis, the face rect is extended by the edge gap, undone through the
                // zoom and the display scale. Along the other axis, and on both axes for square
                // images, the face is padded by 17% of its size on each side. For example, a
                // 100x100 face at (300,200) on a square image gives (283,183,417,317).
                if (imageRect.width() > imageRect.height()) {
                    rectF.left = faceRect!!.left - (Edge.LEFT.getCoordinate() - imageRect.left) / realScale / pointF.x
                    rectF.top = faceRect.top - faceRect.height() * 0.17f
                    rectF.bottom = faceRect.bottom + faceRect.height() * 0.17f
                    rectF.right = faceRect.right + (imageRect.right - Edge.RIGHT.getCoordinate()) / realScale / pointF.x
                } else if (imageRect.width() < imageRect.height()) {
                    rectF.left = faceRect!!.left - faceRect.width() * 0.17f
                    rectF.top = faceRect.top - (Edge.TOP.getCoordinate() - imageRect.top) / realScale / pointF.y
                    rectF.bottom = faceRect.bottom + (imageRect.bottom - Edge.BOTTOM.getCoordinate()) / realScale / pointF.y
                    rectF.right = faceRect.right + faceRect.width() * 0.17f
                } else {
                    rectF.left = faceRect!!.left - faceRect.width() * 0.17f
                    rectF.top = faceRect.top - faceRect.height() * 0.17f
                    rectF.bottom = faceRect.bottom + faceRect.height() * 0.17f
                    rectF.right = faceRect.right + faceRect.width() * 0.17f
                }
                LogUtil.d(TAG, "zj::cropRectF:$rectF")
                // From here on, confirmCrop crops from this face region instead of the full image.
                previewBitmap = ImageUtil.cropBitmap(loadedBitmap, rectF)
                if (previewBitmap == null || previewBitmap!!.isRecycled) {
                    return
                }
                // For example, a 1000x1000 loaded bitmap and a 134x134 preview give scaleX and
                // scaleY of about 7.46; confirmCrop divides by these.
                scaleX = loadedBitmap!!.width.toFloat() / previewBitmap!!.width
                scaleY = loadedBitmap!!.height.toFloat() / previewBitmap!!.height
                // identityMatrix changes nothing, so mappedRect becomes a copy of rectF, in bitmap
                // coordinates. A negative edge means the face rect extends past the bitmap.
                val identityMatrix = Matrix()
                identityMatrix.mapRect(mappedRect, rectF)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        cropImageView?.startCropAnimation(animationSet)
    }

    /**
     * Per-axis factor from bitmap pixels to displayed pixels, used to move rects between the two
     * spaces.
     */
    private fun computeDisplayScale(imageRect: Rect): PointF {
        val scaleX = imageRect.width() / loadedBitmap!!.width.toFloat()
        val scaleY = imageRect.height() / loadedBitmap!!.height.toFloat()
        return PointF(scaleX, scaleY)
    }

    /**
     * Starts the next screen with savedPath as the element extra: ImageEnhancementActivity when
     * initType is 11, otherwise CloudProcessingActivity with the template and source details. This
     * activity stays open. The ad listener is cleared here and set again in onResume.
     */
    private fun proceedToProcessing(isVideoShowAvailable: Boolean) {
        if (savedPath.isNullOrEmpty()) {
            ToastUtils.showShort(applicationContext, getString(R.string.adv_editor_crop_rect_0))
            return
        }

        // The enhancement screen gets only the type, the id and the cropped path; the other extras
        // are for CloudProcessingActivity.
        if (initType == 11) {
            val intent = Intent(this@CloudCropActivity, ImageEnhancementActivity::class.java)
            intent.putExtra("KEY_INIT_TYPE", initType)
            intent.putExtra("key_id", templateId)
            intent.putExtra("element", savedPath)
            startActivity(intent)
        } else {
            val intent = Intent(this@CloudCropActivity, CloudProcessingActivity::class.java)
            intent.putExtra("KEY_INIT_TYPE", initType)
            intent.putExtra("key_path", sourcePath)
            intent.putExtra("key_id", templateId)
            // With initType 8, no template style extra is forwarded.
            if (initType != 8) {
                intent.putExtra(KEY_CLOUD_PATH, templateStyle)
            }
            intent.putExtra("element", savedPath)
            intent.putExtra("free_template", isTemplateFree)
            // isVideoShowAvailable is forwarded as key_lock; every caller in this class passes
            // true.
            intent.putExtra("key_lock", isVideoShowAvailable)
            intent.putExtra("key_is_has_face", hasFace)
            intent.putExtra("key_template_group_id", groupId)
            intent.putExtra("key_template_res_name", resName)
            intent.putExtra("key_template_res_ID", resId)
            startActivity(intent)
        }

        adTask.listener = null
    }

    /**
     * Runs only after the bitmap has loaded, so doneLayout is initialized from then on. The back,
     * done and failure buttons all use this activity as their click listener.
     */
    private fun initViews() {
        val backView = findViewById<View>(R.id.iv_back)!!
        backView.setOnClickListener(this)
        ViewAnimUtils.applyPressEffect(backView)
        doneLayout = findViewById(R.id.fl_crop_done_bg)!!
        doneLayout.setOnClickListener(this)
        ViewAnimUtils.applyPressEffect(doneLayout, 0.3f, 1.0f)
        refreshDoneButton()
        val faceFailedButton = findViewById<ImageView>(R.id.crop_fail_btn_bg)!!
        faceFailedButton.setOnClickListener(this)
    }

    /**
     * Detaches the processing view from the root and drops the reference, so onBackPressed and the
     * lifecycle calls no longer reach it.
     */
    private fun removeProcessingView() {
        if (rootView != null && processing != null) {
            rootView!!.removeView(processing)
            processing = null
        }
    }

    /**
     * cancel() still delivers the end callbacks, and these return early once the activity is
     * destroyed. Removing the listeners afterwards drops their references to the activity.
     */
    private fun cancelAnimations() {
        if (progressAnimator != null) {
            progressAnimator!!.cancel()
            progressAnimator!!.removeAllUpdateListeners()
            progressAnimator!!.removeAllListeners()
            progressAnimator = null
        }
        if (animatorSet != null) {
            animatorSet?.cancel()
            animatorSet?.removeAllListeners()
            animatorSet = null
        }
    }

    /**
     * Turns the current crop window into a saved file, then continues with onDoneClick. The done
     * button is disabled first and re-enabled here only on failure; on success, onDoneClick
     * re-enables it. Cropping, detection and saving run on the IO dispatcher, and the result is
     * read back on the main thread.
     */
    private fun confirmCrop() {
        doneLayout.isClickable = false
        scope.launch {
            val rectF = cropImageView?.transformRectF ?: RectF()
            var result = false
            // An unchanged crop rect with an existing file skips cropping again.
            if (lastCropRect != null && lastCropRect == rectF) {
                // cropRect相同并且cropPath也存在，则直接可以进入云参考页
                if (!savedPath.isNullOrEmpty()) {
                    result = true
                }
            }

            if (result) {
                onDoneClick()
                return@launch
            }

            val path = async(Dispatchers.IO) {
                // Below 200x200 (the limits set in onCreate), no new crop is made, and the check
                // at the end runs on the previous croppedBitmap and savedPath.
                if (rectF.width() >= minWidth && rectF.height() >= minHeight) {
                    // Each negative edge of mappedRect, where the face-padded rect ran past the
                    // bitmap, is added to the same edge of the crop rect; for example, a
                    // mappedRect.left of -20 moves rectF.left 20 px to the left.
                    if (mappedRect.left < 0f) {
                        rectF.left = rectF.left + mappedRect.left
                    }
                    if (mappedRect.top < 0f) {
                        rectF.top = rectF.top + mappedRect.top
                    }
                    if (mappedRect.right < 0f) {
                        rectF.right = rectF.right + mappedRect.right
                    }
                    if (mappedRect.bottom < 0f) {
                        rectF.bottom = rectF.bottom + mappedRect.bottom
                    }

                    LogUtil.d(TAG, "zj:: before rect:$rectF")
                    val faceRectF = RectF(0f, 0f, 0f, 0f)
                    val matrix = Matrix()
                    // Maps the crop rect into previewBitmap pixels by undoing scaleX and scaleY;
                    // with no face fit both are 1 and the rect is unchanged.
                    matrix.setScale(1 / scaleX, 1 / scaleY)
                    matrix.mapRect(faceRectF, rectF)
                    LogUtil.d(TAG, "zj:: middle rect:$faceRectF")
                    val predictValue = 0.17f
                    val value = if (initType == 11 || initType == 10) {
                        0f
                    } else {
                        predictValue
                    }
                    matrix.reset()
                    // setScale without a pivot scales about the origin, so this both enlarges and
                    // shifts the rect: with 0.17, (100,100,200,200) becomes (117,117,234,234).
                    // initType 10 and 11 use 0, which leaves the rect as it is.
                    matrix.setScale(1 + value, 1 + value)
                    matrix.mapRect(faceRectF)
                    LogUtil.d(TAG, "zj:: after rect:$faceRectF")
                    // Checking isDestroyed inside the lock means that either onDestroy has already
                    // recycled previewBitmap and the crop is skipped, or onDestroy waits for the
                    // crop to finish.
                    val bitmap = synchronized(cropLock) {
                        if (isDestroyed) null else ImageUtil.cropBitmap(previewBitmap, faceRectF)
                    }
                    if (bitmap != null && !bitmap.isRecycled) {
                        val result =
                            FaceDetectEngine.detect(applicationContext, bitmap)
                        LogUtil.d(TAG, "zj::result " + result.faceCount)
                        // hasFace reflects the final crop, not the earlier detection on the full
                        // image.
                        hasFace = (result.faceCount > 0)
                        val newPath = ImageUtil.saveBitmapToFile(
                            applicationContext,
                            bitmap,
                            compressFormat,
                            100
                        )
                        val newFile = ImageUtil.toFile(applicationContext, newPath)
                        val savePath = if (newFile != null) newFile.absolutePath else null
                        // The previous crop is recycled only now that a new one replaces it.
                        croppedBitmap?.recycle()
                        croppedBitmap = bitmap
                        lastCropRect = rectF
                        savedPath = savePath
                    }
                }

                // A path is returned only when BitmapLoader confirms it was written for
                // croppedBitmap. Otherwise savedPath is cleared, so the unchanged-rect shortcut is
                // not taken next time.
                if (BitmapLoader.isBitmapSaved(croppedBitmap, savedPath)) {
                    savedPath
                } else {
                    savedPath = null
                    null
                }
            }.await()

            LogUtil.d(TAG, "savedPath = $path")
            var savedPath = path
            // On failure, the done button is re-enabled and the same toast as in
            // proceedToProcessing is shown.
            if (savedPath.isNullOrEmpty()) {
                doneLayout.isClickable = true
                ToastUtils.showShort(
                    applicationContext,
                    getString(R.string.adv_editor_crop_rect_0)
                )
                return@launch
            }
            onDoneClick()
        }
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Finishes the activity when decoding failed. Otherwise it builds a fresh CropImageView on
     * loadedBitmap and replaces whatever was in the crop container with it, filling the container.
     */
    override fun onBitmapLoaded() {
        if (loadedBitmap == null || loadedBitmap!!.isRecycled) {
            finishActivity()
            return
        }

        LogUtil.d(
            TAG,
            "Bitmap size =(" + loadedBitmap!!.width + "," + loadedBitmap!!.height + ")"
        )
        val cropContainer = findViewById<FrameLayout>(R.id.fl_crop_container)!!
        cropImageView = CropImageView(this)
        cropImageView?.setImageBitmap(loadedBitmap)
        cropImageView?.setGuidelines(0)
        if (cropMode == 1) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(10, 10)
        } else if (cropMode == 0) {
            cropImageView?.setFixedAspectRatio(false)
            cropImageView?.setCropRectFMarginPercent(0f)
        }
        cropImageView?.setCropRectFColor(Color.parseColor("#212926"))
        cropImageView?.setCropMaskBackgroundColor(Color.parseColor("#F7F8F7"))
        cropImageView?.setTransitionName("three_dimension")
        cropContainer.removeAllViews()
        cropContainer.addView(cropImageView, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * Pads the root by the status bar height at the top and the navigation bar height at the
     * bottom, posted to the UI thread because it touches views.
     */
    override fun onNotchResult(
        statusInsets: Boolean,
        notchRect: Rect?,
        statusRect: Rect?
    ) {
        super.onNotchResult(statusInsets, notchRect, statusRect)
        ThreadUtils.runOnUiThread {
            val statusHeightView = findViewById<View>(R.id.activity_root)
            if (statusRect != null && statusHeightView != null) {
                statusHeightView.setPadding(
                    0,
                    statusRect.height(),
                    0,
                    ScreenConstants.navigationBarHeight
                )
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowUtils.setNotchMode(this, true)
    }

    /**
     * A processing view that accepts the cancel consumes the back press; otherwise normal back
     * handling runs.
     */
    override fun onBackPressed() {
        if (processing != null && processing!!.cancelProcessing()) {
            return
        }

        super.onBackPressed()
    }

    /**
     * A done click must pass the throttle, must not arrive during the face-fit animation, and
     * needs a network connection before confirmCrop runs. Back and the failure button both finish
     * the activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finishActivity()
            R.id.fl_crop_done_bg -> if (ClickThrottle.isAllowed()) {
                if (!cropEnabled) {
                    return
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, R.string.common_network_error)
                    return
                }
                confirmCrop()
            }
            R.id.crop_fail_btn_bg -> finishActivity()
        }
    }

    /**
     * Reads extras and sets up ads and notch tracking. It then decodes the image on
     * Dispatchers.Default and continues on the main thread with the crop view, the first step and
     * the views. EventBus is registered before the early finish for a missing element; onDestroy
     * unregisters it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        val window: Window = getWindow()
        //设置允许使用transitions
        window.setAllowEnterTransitionOverlap(true)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(binding.root)

        // The crop-show event is logged for every initType except 11.
        if (initType != 11) {
            OneEventLogger.logEvent(
                this,
                "CartoonEdit_crop_show",
                "template_id",
                "${resName}_${groupId}_${resId}"
            )
        }
        element = intent.getStringExtra(KEY_ELEMENT)
        cropMode = intent.getIntExtra("crop_mode", 0)
        if (element.isNullOrEmpty()) {
            finishActivity()
            return
        }

        // adTask is created only after the element check passes.
        adTask = AdTemplateTask(this, "36", "39")
        adTask.listener = adListener
        rootView = findViewById(R.id.activity_root)
        NotchCompat.getInstance().addOnNotchChangedListener(
            this
        ) { hasNotch: Boolean, insetRect: Rect?, statusRect: Rect? ->
            if (insetRect != null) {
                notchHeight = insetRect.height()
            }
        }
        scope.launch {
            withContext(Dispatchers.Default) {
                // These base-class values are set before decoding: decodeBitmap receives maxSize
                // for both width and height, and later crops are saved in the jpg format.
                compressFormat = "jpg"
                val maxSize: Int = minOf(
                    AppConfig.getInstance().maxSize,
                    AppConfig.getInstance().maxSize
                )
                maxWidth = maxSize
                maxHeight = maxSize
                LogUtil.d(TAG, "Max size =$maxSize")
                loadedBitmap = BitmapUtil.decodeBitmap(element, maxWidth, maxHeight)
            }

            // Back on the main thread, the crop view must exist before setStep runs, because step
            // 1 disables its crop rect and step 2 enables it.
            onBitmapLoaded()
            if (initType == 11) {
                setStep(2)
            } else {
                setStep(1)
            }

            initViews()
            // minWidth and minHeight are read only in confirmCrop, which cannot run until
            // initViews has wired up the done button.
            minWidth = 200
            minHeight = 200
        }
    }

    /**
     * Cancels the scope first so no launched block resumes on the main thread after destruction,
     * then frees the bitmaps. croppedBitmap is kept when it is the same object as savedBitmap.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
        if (savedBitmap !== croppedBitmap) {
            LogUtil.d(TAG, "Destroy. recycle cropped bitmap!")
            croppedBitmap?.recycle()
        }
        synchronized(cropLock) {
            if (previewBitmap != null && !previewBitmap!!.isRecycled) {
                previewBitmap!!.recycle()
                previewBitmap = null
            }
        }
        processing?.releaseResources()
        EventBus.getDefault().unregister(this)
        cancelAnimations()
    }

    /**
     * Animations are paused so that no step change happens while the screen is hidden; onResume
     * resumes them.
     */
    override fun onPause() {
        super.onPause()
        LogUtil.e(TAG, "OnPause " + processing?.isProgressAnimating())
        processing?.isProgressAnimating()
        pauseAnimations()
    }

    /**
     * Refreshes the button for any VIP change, runs and clears a queued action, resumes animations
     * and restores the ad listener that proceedToProcessing cleared.
     */
    override fun onResume() {
        super.onResume()
        refreshDoneButton()
        val action = pendingAction
        pendingAction = null
        action?.run()
        resumeAnimations()
        adTask.listener = adListener

        if (initType == 11) {
            if (AppConfig.getInstance().isVip) {
                binding?.flCropTips?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtil.e(TAG, "OnStop $needStopProcessing")
        if (needStopProcessing) {
            needStopProcessing = false
            processing?.dismissAd()
        }
    }

    /**
     * Only running animators are paused, so one that has ended or been cancelled is left alone.
     */
    private fun pauseAnimations() {
        if (progressAnimator != null && progressAnimator!!.isRunning) {
            progressAnimator!!.pause()
        }
        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet!!.pause()
        }
    }

    /**
     * Called on the main thread for every SubscribeEvent. VIP status refreshes the screen whatever
     * the event is, but processing starts only for the subscribe_vip_true key carrying this
     * activity's request code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribePaySuccess(action: SubscribeEvent) {
        if (AppConfig.getInstance().isVip) {
            removeProcessingView()
            refreshDoneButton()
        }

        if (initType == 11) {
            if (AppConfig.getInstance().isVip) {
                binding?.flCropTips?.visibility = View.INVISIBLE
            }
        }

        if ("subscribe_vip_true" != action.key || action.requestCode != mSubscribeRequestCode) {
            return
        }
        proceedToProcessing(true)
    }

    /**
     * Notch mode is switched on when the window gains focus and off when it loses it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        WindowUtils.setNotchMode(this, hasFocus)
    }

    /**
     * Does nothing; the image comes from the element extra instead.
     */
    override fun pickImage() {
    }
}
