/*
 * Shows a full-width popup of fixed height, dropped below an anchor view, that lists ten text
 * items from string resources in a vertical RecyclerView. showAt shows the window and then starts
 * the enter animations. Tapping the surrounding root layout or picking an item calls animateOut,
 * and the end of the list's exit animation dismisses the window. An item tap passes its position
 * and text to the listener given to setOnSelectListener. The shared clicked flag then blocks any
 * further pick on this popup instance.
 */
package com.cydelor.challenge.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.R
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils

/**
 * popupHeight becomes the window height, while the width always matches the parent.
 */
class HotKeyPopup(private val context: Context, private val popupHeight: Int) : PopupWindow() {
    private val items: List<String>
    private lateinit var rootLayout: RelativeLayout
    private lateinit var hotKeyList: LinearLayout
    private lateinit var adapter: HotKeyAdapter
    // Set once an item has been picked so that later taps are ignored
    private var clicked = false
    private var listener: OnSelectListener? = null

    init {
        // The list is built before initView runs, because setupRecyclerView hands this same list
        // to the adapter.
        this.items = listOf(
            context.getString(R.string.snap_chat_chat_page_fast_reply_where_are),
            context.getString(R.string.snap_chat_chat_page_fast_reply_make_friend),
            context.getString(R.string.snap_chat_chat_page_fast_reply_how_old_are_you),
            context.getString(R.string.snap_chat_chat_page_fast_reply_hate_somebody),
            context.getString(R.string.snap_chat_chat_page_fast_reply_make_friends_stranger),
            context.getString(R.string.snap_chat_chat_page_fast_reply_opposite),
            context.getString(R.string.snap_chat_chat_page_fast_reply_what_are_you),
            context.getString(R.string.snap_chat_chat_page_fast_reply_exchange),
            context.getString(R.string.snap_chat_chat_page_fast_reply_like_somebody),
            context.getString(R.string.snap_chat_chat_page_fast_reply_happy)
        )
        initView(context)
    }

    private fun initView(context: Context) {
        this.isTouchable = true
        this.isFocusable = true
        this.isOutsideTouchable = false
        this.animationStyle = R.style.ChatAnimTopBarMenu
        // The transparent drawable leaves the inflated layout as the only visible backdrop, and
        // that layout is what the alpha animations fade.
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.width = WindowManager.LayoutParams.MATCH_PARENT
        this.height = popupHeight

        val contentView = View.inflate(context, R.layout.layout_popup_chat_hot_key, null)
        rootLayout = contentView.findViewById<RelativeLayout>(R.id.rl_chat_hot_key)!!
        // A tap on the root layout, outside the list rows, closes the popup through the exit
        // animation instead of calling dismiss at once.
        setClickEvent(rootLayout)
        hotKeyList = contentView.findViewById<LinearLayout>(R.id.ll_hot_key)!!
        setupRecyclerView(context, contentView)
        this.contentView = contentView
    }

    private fun setClickEvent(view: View) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animateOut()
            }
        })
    }

    private fun setupRecyclerView(context: Context, contentView: View) {
        val hotKeyRecyclerView = contentView.findViewById<RecyclerView>(R.id.rv_hot_key)!!
        adapter = HotKeyAdapter(context, items)
        hotKeyRecyclerView.adapter = adapter
        hotKeyRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Both exit animations start together, but only the list animation has an end listener, so its
     * duration decides when the window actually closes.
     */
    fun animateOut() {
        val bgAlphaAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_chat_hot_key_alpha_out)
        rootLayout.startAnimation(bgAlphaAnim)
        val listAlphaAnim = AnimationUtils.loadAnimation(context, R.anim.anim_hot_key_list_exit)
        hotKeyList.startAnimation(listAlphaAnim)

        listAlphaAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // dismiss is handed to DisplayUtils.runOnUiThread rather than called directly
                // inside the animation callback.
                DisplayUtils.runOnUiThread(Runnable { dismiss() })
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    /**
     * Returning this lets calls chain, for example HotKeyPopup(ctx,
     * h).setOnSelectListener(l).showAt(anchor).
     */
    fun setOnSelectListener(onSelectListener: OnSelectListener): HotKeyPopup {
        this.listener = onSelectListener
        return this
    }

    /**
     * The animations start only after showAsDropDown has attached the content views to a window
     * below the anchor.
     */
    fun showAt(anchor: View) {
        showAsDropDown(anchor)
        animateIn()
    }

    private fun animateIn() {
        val alphaAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_chat_hot_key_alpha_in)
        hotKeyList.startAnimation(alphaAnim)
        rootLayout.startAnimation(alphaAnim)
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_hot_key_list_enter)
        hotKeyList.startAnimation(anim)
    }

    /**
     * The adapter is an inner class so that its click handler can read the popup's clicked flag
     * and listener and can call animateOut.
     */
    inner class HotKeyAdapter(private val context: Context, private val items: List<String>?) :
        RecyclerView.Adapter<HotKeyViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotKeyViewHolder {
            val itemView = inflater.inflate(R.layout.item_popup_chat_hot_key, parent, false)
            val hotKeyViewHolder = HotKeyViewHolder(itemView)
            hotKeyViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A tap is dropped if ClickUtils reports a fast double click or if an item was
                    // already chosen; clicked is never cleared, so onSelect fires at most once per
                    // popup.
                    if (ClickUtils.isFastDoubleClick() || clicked) {
                        return
                    }
                    clicked = true
                    listener?.let {
                        it.onSelect(
                            hotKeyViewHolder.adapterPosition,
                            hotKeyViewHolder.titleView.text.toString()
                        )
                        animateOut()
                    }
                }
            })
            return hotKeyViewHolder
        }

        override fun onBindViewHolder(holder: HotKeyViewHolder, position: Int) {
            val textView = holder.titleView
            // The !! cannot fail here because getItemCount returns 0 for a null list, so binding
            // only ever runs with items present.
            textView.text = items!![position]
            // Only the last row hides its divider; with ten items, position 9 hides bottomLine and
            // positions 0 to 8 show it. The else branch is needed because a recycled holder may
            // still have its line hidden.
            if (position == items.size - 1) {
                holder.bottomLine.visibility = View.GONE
            } else {
                holder.bottomLine.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int = items?.size ?: 0
    }

    /**
     * Both child views are looked up once per holder, so binding only sets text and visibility.
     */
    inner class HotKeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val bottomLine: View

        init {
            titleView = itemView.findViewById<TextView>(R.id.tv_item)!!
            bottomLine = itemView.findViewById<View>(R.id.view_bottom_line)!!
        }

    }

    interface OnSelectListener {
        /**
         * position is the adapter position at tap time, and text is the string shown in that row.
         */
        fun onSelect(position: Int, text: String)
    }
}
