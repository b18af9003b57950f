/*
 * Lets the user pick one of four crown stickers, kept in step between a horizontal thumbnail list
 * and a swipeable preview pager, then go on with that choice. setLayout builds the stickers list,
 * which both adapters share, and initViews wires views and listeners on top of it. selectedIndex
 * holds the choice and is updated from either widget, and updateSelection copies it into each
 * sticker's mSelect flag. On continue, camera permission is checked first. The chosen id is then
 * either returned to the caller as the "sticker_id" extra or passed to the camera sticker screen,
 * whose OK result closes this page.
 */
package com.cydelor.challenge.sticker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.bean.SnapSticker
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.PermissionUtils
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener
import com.cydelor.challenge.widget.recyclerview.SpaceItemDecoration
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils

/**
 * 选择贴纸的页面
 */
class StickerCrownActivity : BaseActivity<BaseActivityInfo>(){

    companion object{
        /**
         * Parallel to thumbResIds and effectResIds; setLayout reads all three at the same index,
         * so the arrays must stay the same length (four) and in the same order.
         */
        private val STICKER_IDS = intArrayOf(1428, 1692, 1041, 1942)
    }

    private lateinit var titleBar: View
    private lateinit var ivBack: ImageView
    private lateinit var effectPager: ViewPager
    private lateinit var stickerList: RecyclerView
    private lateinit var goButton: TextView

    /**
     * Index into STICKER_IDS and stickers; it starts at 0, so the first sticker is preselected
     * when setLayout builds the list.
     */
    private var selectedIndex: Int = 0
    private lateinit var thumbAdapter:StickerAdapter
    private lateinit var effectAdapter: StickerPreviewPagerAdapter

    private val effectResIds = intArrayOf(R.drawable.sc_sticker_effect_1, R.drawable.sc_sticker_effect_2,
            R.drawable.sc_sticker_effect_3, R.drawable.sc_sticker_effect_4)
    private val thumbResIds = intArrayOf(R.drawable.sc_sticker_thumb_1428, R.drawable.sc_sticker_thumb_1692,
            R.drawable.sc_sticker_thumb_1041, R.drawable.sc_sticker_thumb_1942)

    /**
     * The same list instance is handed to both adapters, so flag changes on its elements are seen
     * by both; it is filled once in setLayout.
     */
    private val stickers = arrayListOf<SnapSticker>()
    /**
     * Reused for every tracking event and cleared before each one, so keys from an earlier event
     * never carry into the next.
     */
    private val paramsMap = hashMapOf<String, String>()

    /**
     * Read from the "extra_for_result" extra; when true, continue returns the sticker id to the
     * caller instead of opening the camera sticker screen.
     */
    private var forResult:Boolean = false

    private fun isFastClick(): Boolean {
        return ClickUtils.isFastClick()
    }

    /**
     * An out-of-range index falls back to the first id, which agrees with currentStickerType's
     * else branch giving the first type.
     */
    private fun currentStickerId():Int{
        if(selectedIndex < 0 || selectedIndex >= STICKER_IDS.size){
            //容错
            return STICKER_IDS[0]
        }
        return STICKER_IDS[selectedIndex]
    }

    private fun currentStickerType():String{
        // Maps the index to a tracking type, e.g. selectedIndex 2 gives "crown_sticker_3"; 0 or
        // any out-of-range value gives "crown_sticker_1".
        return when(selectedIndex){
            1 ->{
                "crown_sticker_2"
            }
            2 -> {
                "crown_sticker_3"
            }
            3 -> {
                "crown_sticker_4"
            }
            else -> {
                "crown_sticker_1"
            }
        }
    }

    override fun initData() {
    }

    override fun initViews() {
        // The non-null assertions make a missing view id fail right here; these lookups need the
        // content view that setLayout sets.
        titleBar = findViewById<View>(R.id.layout_title_bar)!!
        ivBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        effectPager = findViewById<ViewPager>(R.id.vp_effect)!!
        stickerList = findViewById<RecyclerView>(R.id.lv_sticker)!!
        goButton = findViewById<TextView>(R.id.tv_continue)!!

        // A fixed 24dp top margin; onCutoutResult replaces it with the cutout height when a cutout
        // rect is reported.
        val lp = titleBar.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = DisplayUtils.dp2px(this, 24f)
        titleBar.layoutParams = lp

        ivBack.visibility = View.VISIBLE
        ivBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)

        thumbAdapter =StickerAdapter(this, stickers)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        stickerList.layoutManager = layoutManager
        // In right-to-left layouts the horizontal list is reversed so the first sticker starts
        // from the right edge.
        if (ActivityUtils.isRtlLayout()) {
            layoutManager.reverseLayout = true
        }
        stickerList.addItemDecoration(SpaceItemDecoration(0, DisplayUtils.dp2px(this, 4f), true))
        stickerList.adapter = thumbAdapter

        effectAdapter = StickerPreviewPagerAdapter(this, stickers)
        effectPager.adapter = effectAdapter

        // Called last because it sets thumbAdapter's click listener, so the adapters must already
        // exist.
        initListeners()
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_sticker_crown)

        //初始化数据
        STICKER_IDS.forEachIndexed { index, id ->
            val snapSticker = SnapSticker().apply {
                // Only the entry at selectedIndex, which is 0 at this point, starts selected.
                this.mSelect = (index == selectedIndex)
                this.mStickerId = STICKER_IDS[index]
                this.mThumbRes = thumbResIds[index]
                this.mRes = effectResIds[index]
            }
            stickers.add(snapSticker)
        }

        forResult = intent.getBooleanExtra("extra_for_result", false)
    }

    private fun initListeners(){
        ivBack.setOnClickListener{
            paramsMap.clear()
            paramsMap["type"] = currentStickerType()
            paramsMap["click"] = "back"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", paramsMap)
            // The back tap is tracked with the current type before the page closes.
            onBackPressed()
        }

        //点击切换贴纸
        thumbAdapter.itemClickListener = object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Tapping the already selected thumbnail does nothing.
                if (selectedIndex == position) {
                    return
                }
                selectedIndex = position
                updateSelection()
                // Moving the pager fires onPageSelected with the same position, which returns
                // early because selectedIndex already matches, so the selection is applied once.
                effectPager.currentItem = selectedIndex
            }
        }

        //滑动切换贴纸
        effectPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (selectedIndex == position) {
                    return
                }
                selectedIndex = position
                updateSelection()
            }
        })

        goButton.setOnClickListener{
            // The join tap is tracked before the isFastClick check, so taps rejected there are
            // still counted.
            paramsMap.clear()
            paramsMap["type"] = currentStickerType()
            paramsMap["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", paramsMap)
            if (isFastClick()) {
                return@setOnClickListener
            }
            if(!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)){
                // 0x2002 must match the code checked in onRequestPermissionsResult, which carries
                // on with the selection once access is granted.
                showPermissionDialog(getString(R.string.sc_request_permission_photos), Manifest.permission.CAMERA, 0x2002)
                return@setOnClickListener
            }
            //贴纸贴纸选中完成，开始贴图
            if(forResult){
                //返回结果
                returnResult()
                // setResult runs before finish so the caller receives the chosen id.
                finish()
            }else{
                openStickerPage()
            }
        }
    }

    private fun openStickerPage() {
        // 0x1003 is the request code onActivityResult checks to close this page after the camera
        // screen reports success.
        ChallengeLauncher.openCameraSticker(this, currentStickerId(), 0x1003)
    }

    private fun updateSelection() {
        // Marks only the sticker at selectedIndex, e.g. selectedIndex 1 gives flags false, true,
        // false, false.
        var index = 0
        stickers.forEach {
            it.mSelect = (selectedIndex == index)
            index++
        }
        // Only the thumbnail list is refreshed here; the pager position is moved by the click
        // handler where needed.
        thumbAdapter.notifyDataSetChanged()
    }

    private fun returnResult(){
        val intent = Intent()
        // The id comes through currentStickerId, so an out-of-range index still returns the first
        // id.
        intent.putExtra("sticker_id", currentStickerId())
        setResult(Activity.RESULT_OK, intent)
    }

    private fun showPermissionDialog(message: String, permission: String, requestCode: Int) {
        // The deny button does nothing; the allow button starts the system request with the given
        // code, whose answer arrives in onRequestPermissionsResult.
        DialogHelper.showAlertBaseDialog(this, getString(R.string.sc_dialog_request_permission_title),
                message, getString(R.string.sc_dialog_request_permission_button_deny), getString(R.string.sc_dialog_request_permission_button_allow),
                DialogInterface.OnClickListener { _, _ -> }, DialogInterface.OnClickListener { di, i: Int ->
                    PermissionUtils.requestPermission(this, permission, requestCode)
                }).setCancelable(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other code or a non-OK result leaves this page open so another sticker can be
        // chosen.
        if (requestCode == 0x1003 && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0x2002) {
            // Only the first entry is checked since a single permission is requested; an empty
            // result or a denial does nothing, and tapping continue again shows the dialog anew.
            if (grantResults.size != 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the continue branch of goButton, without its tracking and fast-click
                // check.
                if(forResult){
                    returnResult()
                    finish()
                }else{
                    openStickerPage()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the camera screen without success, and
        // reports the type selected at that moment.
        ChallengeLauncher.trackEventWithParams("activity_join_page_show", "type", currentStickerType())
    }

    override fun onCutoutResult(hasCutOut: Boolean, cutoutRect: Rect?, maxCutoutRect: Rect?) {
        super.onCutoutResult(hasCutOut, cutoutRect, maxCutoutRect)
        // With no cutout rect the 24dp margin from initViews is kept.
        if (cutoutRect == null) {
            return
        }
        val lp = titleBar.layoutParams as ViewGroup.MarginLayoutParams
        // The title bar is pushed down by exactly the cutout height, e.g. a 30px-tall cutout rect
        // gives a 30px top margin.
        lp.topMargin = cutoutRect.height()
        titleBar.layoutParams = lp
    }

}
