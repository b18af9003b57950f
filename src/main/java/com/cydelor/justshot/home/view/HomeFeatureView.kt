/*
 * Shows a horizontal row of photo-feature shortcuts inside a ConstraintLayout, in one of two modes
 * read from the view's styled attribute: "center" (the default) or "top". The init block reads
 * that mode, inflates the layout, then builds the list and only after that wires the listeners,
 * because initView needs type and bindListener needs the adapter and button it creates. An item
 * tap goes to onItemClick, which logs analytics events and then passes handleClickEvent to
 * InterstitialAdManager as a callback; handleClickEvent routes by feature id to HomeNavigator. An
 * expand-button tap goes to callBack, subject to the click throttle.
 */
package com.cydelor.justshot.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.AppConfig
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.home.HomeNavigator
import com.cydelor.justshot.home.RecyclerViewNoBugLinearLayoutManager
import com.cydelor.justshot.home.adapter.HomeFeatureAdapter
import com.cydelor.justshot.home.bean.HomeFeatureBean
import com.cydelor.justshot.home.manager.InterstitialAdManager
import com.cydelor.justshot.R.styleable
import com.cydelor.onevent.OneEventLogger
import com.cydelor.util.DeviceUtils
import sweetsnap.lite.snapchat.R

@SuppressLint("Recycle")
class HomeFeatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle),
    View.OnClickListener,
    HomeFeatureAdapter.OnItemClickListener {

    /**
     * Set by the host to receive expand taps; while it is null, taps on the expand button do
     * nothing.
     */
    var callBack: CallBack? = null
    private lateinit var mExpandBtn: ImageView
    private lateinit var mFeatureRv: RecyclerView

    private var mAdapter: HomeFeatureAdapter? = null
    private lateinit var mLayoutManager: RecyclerViewNoBugLinearLayoutManager

    /**
     * Item widths are whole fractions of the screen width, truncated by integer division: on a
     * 1080 px screen, center items get 1080/4 = 270 px and top items get 1080/5 = 216 px.
     */
    private var itemW_4 = AppConfig.getInstance().screenWidth / 4
    private var itemW_5 = AppConfig.getInstance().screenWidth / 5

    /**
     * Only an exact match with CENTER selects center mode, so any other attribute string, not only
     * TOP, gets the top layout in initView.
     */
    private var type: String = CENTER

    companion object {
        const val TAG = "HomeFeatureView"
        const val TOP = "top"
        const val CENTER = "center"

        // Feature ids: 1 edit, 2 beautify, 3 cutout, 4 enhance, 5 FX
        val centerList = listOf(
            HomeFeatureBean(
                2,
                R.drawable.ic_home_feature_beautify,
                AppConfig.getInstance().appContext.getString(R.string.str_home_beauty)
            ),
            HomeFeatureBean(
                3,
                R.drawable.ic_home_feature_cutout,
                AppConfig.getInstance().appContext.getString(R.string.str_home_cutout)
            ),
            HomeFeatureBean(
                4,
                R.drawable.ic_home_feature_enhance,
                AppConfig.getInstance().appContext.getString(R.string.str_home_enhance)
            ),
            HomeFeatureBean(
                5,
                R.drawable.ic_home_feature_fx,
                AppConfig.getInstance().appContext.getString(R.string.str_home_FX)
            )
        )

        /**
         * Same entries as centerList, plus id 1 (edit) at the front, so top mode shows five items.
         */
        val topList = listOf(
            HomeFeatureBean(
                1,
                R.drawable.ic_home_feature_edit,
                AppConfig.getInstance().appContext.getString(R.string.str_home_edit)
            ),
            HomeFeatureBean(
                2,
                R.drawable.ic_home_feature_beautify,
                AppConfig.getInstance().appContext.getString(R.string.str_home_beauty)
            ),
            HomeFeatureBean(
                3,
                R.drawable.ic_home_feature_cutout,
                AppConfig.getInstance().appContext.getString(R.string.str_home_cutout)
            ),
            HomeFeatureBean(
                4,
                R.drawable.ic_home_feature_enhance,
                AppConfig.getInstance().appContext.getString(R.string.str_home_enhance)
            ),
            HomeFeatureBean(
                5,
                R.drawable.ic_home_feature_fx,
                AppConfig.getInstance().appContext.getString(R.string.str_home_FX)
            )
        )
    }

    init {
        context.obtainStyledAttributes(attrs, styleable.HomeFeatureView).apply {
            // Reads index 0 of the HomeFeatureView styleable; when the attribute is absent the
            // result is null and type stays CENTER.
            val t = getString(0)
            if (t != null) {
                type = t
            }
            // Returns the TypedArray to the system once its value has been copied into type.
            recycle()
        }
        LogUtil.log(TAG, "zj::type:$type")

        // Attaches the inflated children to this view, which the findViewById calls in initView
        // depend on.
        LayoutInflater.from(context).inflate(R.layout.home_feature_view, this)

        initView()
        bindListener()
    }

    private fun bindListener() {
        mExpandBtn.setOnClickListener(this)
        mAdapter?.listener = this
    }


    /**
     * Unwraps at most one ContextWrapper level to reach the hosting BaseActivity, and returns null
     * if that activity is finishing or destroyed, so callers skip navigation.
     */
    private fun getCurrentActivity(): BaseActivity? {
        val context = context ?: return null
        val baseContext =
            if (context !is BaseActivity && context is ContextWrapper) {
                context.baseContext
            } else {
                context
            }
        val activity = baseContext as BaseActivity

        return if (!activity.isFinishing && !activity.isDestroyed) activity else null
    }

    /**
     * Ids 1, 2, 3 and 5 need a live BaseActivity and do nothing without one, while id 4 opens the
     * gallery with the plain view context; ids outside 1 to 5 match no branch.
     */
    private fun handleClickEvent(clickType: Int) {
        when (clickType) {
            1 -> jumpGalleryByEdit(1)
            2 -> jumpGalleryByEdit(2)
            4 -> {
                HomeNavigator.openGalleryWithTemplate(context, null)
            }

            3 -> {
                val activity = getCurrentActivity() ?: return
                HomeNavigator.openTemplateAlbum(activity, null)
            }

            5 -> {
                val activity = getCurrentActivity() ?: return
                HomeNavigator.openFxTemplate(activity)
            }
        }
    }


    /**
     * Lets the host react to the expand button, for example to show a larger feature panel.
     */
    interface CallBack {
        fun onExpand()
    }

    private fun initView() {
        mExpandBtn = findViewById(R.id.expand_btn)!!
        mFeatureRv = findViewById(R.id.feature_rv)!!

        mLayoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mFeatureRv.layoutManager = mLayoutManager

        // Each offsets pass posts a width change for the item view, so the new layout params are
        // applied after the current layout pass rather than during it.
        mFeatureRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                view.post {
                    val params = view.layoutParams as RecyclerView.LayoutParams
                    // Center mode fits four items across the screen, and top mode fits five.
                    if (type == CENTER) {
                        params.width = itemW_4
                    } else {
                        params.width = itemW_5
                    }
                    view.layoutParams = params
                }
            }
        })

        mAdapter = HomeFeatureAdapter()
        mFeatureRv.adapter = mAdapter

        // Center mode hides the expand button and uses a transparent background with no scrollbar;
        // top mode shows the button and uses a white background with a 2 dp scrollbar.
        if (type == CENTER) {
            mExpandBtn.visibility = GONE
            setBackgroundColor(Color.TRANSPARENT)
            mFeatureRv.setScrollBarSize(0)

            mAdapter?.setItems(centerList)
            mAdapter?.updateSelection(true)
        } else {
            mExpandBtn.visibility = VISIBLE
            setBackgroundColor(Color.WHITE)
            mFeatureRv.setScrollBarSize(DensityUtil.dp2px(context, 2.0f))

            mAdapter?.setItems(topList)
            mAdapter?.updateSelection(false)

            if (DeviceUtils.isSupported()) {
                // 延时后重新滚动到首项
                mFeatureRv.postDelayed({
                    // Skips the scroll if the adapter has been cleared before the 100 ms delay
                    // ends.
                    if (mAdapter != null) {
                        mFeatureRv.scrollToPosition(0)
                    }
                }, 100L)
            }
        }
    }

    /**
     * The parameter shadows the type field and carries feature id 1 or 2 through to the editor
     * picker.
     */
    private fun jumpGalleryByEdit(type: Int) {
        val activity = getCurrentActivity() ?: return
        HomeNavigator.pickPhotoForEditor(activity, type, null)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Drops taps that ClickThrottle rejects, so a rapid double tap cannot fire onExpand twice.
        if (!ClickThrottle.isAllowed()) return

        if (v.id == R.id.expand_btn) {
            callBack?.onExpand()
        }
    }

    /**
     * Every id from 1 to 5 logs its own event plus the shared "home_module_click" event with a
     * module name; id 3 reports "Remove BG".
     */
    override fun onItemClick(clickType: Int) {
        when (clickType) {
            1 -> {
                OneEventLogger.logEvent(context, "home_PicEdit_click")
                OneEventLogger.logEventWithParam(context, "home_module_click", "PicEdit")
            }

            2 -> {
                OneEventLogger.logEvent(context, "home_Beauty_click")
                OneEventLogger.logEventWithParam(context, "home_module_click", "Beauty")
            }

            4 -> {
                OneEventLogger.logEvent(context, "home_Enhance_click")
                OneEventLogger.logEventWithParam(context, "home_module_click", "Enhance")
            }

            3 -> {
                OneEventLogger.logEvent(context, "home_RemoveBG_click")
                OneEventLogger.logEventWithParam(context, "home_module_click", "Remove BG")
            }

            5 -> {
                OneEventLogger.logEvent(context, "home_FX_click")
                OneEventLogger.logEventWithParam(context, "home_module_click", "FX")
            }
        }

        // Navigation runs only through the lambda handed to the ad manager, together with
        // clickType, while the logging above has already happened by then.
        InterstitialAdManager.getInstance().showJumpToSecondPageInterstitial(
            { handleClickEvent(clickType) }, clickType
        )
    }
}
