/*
 * Renders a robot chat conversation as three kinds of rows: time rows, system push messages with
 * tappable page links, and an introduction card with a match rate and similar entries.
 * getItemViewType maps each ChatMessageModel to 0, 1 or 2. onCreateViewHolder inflates the layout
 * and holder for that type, and onBindViewHolder casts the holder back by the same type to choose
 * a bind method. Assigning messages redraws every row. imageUrl is read at bind time, so a later
 * setImageUrl only affects rows bound afterwards. Link and avatar taps go out through the optional
 * listener.
 */
package com.cydelor.challenge.chat.robot

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.push.im.server.ChatMessageModel
import com.cydelor.challenge.push.pushCore.FireBaseMessage
import com.cydelor.challenge.push.systemPush.BaseMessageModel
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.FormatUtils
import com.cydelor.challenge.widget.RoundCornerImageView
import com.cydelor.common.utils.CollectionUtils
import com.cydelor.common.utils.JsonUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.StringUtils
import com.cydelor.common.utils.bitmap.BitmapServerUtil
import com.cydelor.common.utils.glide.GlideBitmapLoader
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class RobotChatAdapter(
        private val context: Context,
        data: List<ChatMessageModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the value of a tapped page link through onJumpPage, and avatar or card taps through
     * onItemClick.
     */
    interface OnChatActionListener {

        fun onJumpPage(string: String)

        fun onItemClick()
    }

    /**
     * The list reference is stored as given and the whole adapter is then notified, so every
     * visible row rebinds; changing the list in place without reassigning it sends no
     * notification.
     */
    var messages: List<ChatMessageModel> = data
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    /**
     * Read when a row is bound, so the introduction card only gets a click handler if a listener
     * was already set at that time.
     */
    var listener: OnChatActionListener? = null

    /**
     * Avatar URL shared by both message rows; bindSystemMessage skips loading when it is empty,
     * while bindSuitability loads it regardless.
     */
    private var imageUrl: String? = null

    fun setImageUrl(url: String?) {
        imageUrl = url
    }

    override fun getItemCount(): Int {
        return if (CollectionUtils.isEmpty(messages)) 0 else messages!!.size
    }

    // View types: 0 = time, 1 = system message, 2 = say hello with suitability
    override fun getItemViewType(position: Int): Int {
        // type is checked before msgType, so a time or introduce model is classified by type even
        // if its msgType is a push type. Anything unmatched falls to the default view type 0 and
        // is rendered by bindTime. Positions past the end also return 0.
        if (position < messages!!.size) {
            val model = messages!![position]
            when {
                model.type == ChatMessageModel.MESSAGE_TYPE_TIME -> return 0 // time
                model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE -> return 2 // say hello with suitability
                model.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_TOPIC -> return 1 // system push message
                model.msgType == FireBaseMessage.MESSAGE_TYPE_PUSH_NORMAL -> return 1 // system push message
            }
            return super.getItemViewType(position)
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This when must agree with the one in onCreateViewHolder: any type other than 1 or 2 is
        // treated as a TimeHolder, which matches the else branch there, so the casts hold.
        LogUtils.logDebugObject("onBindViewHolder", getItemViewType(position))
        when (getItemViewType(position)) {
            1 -> bindSystemMessage(holder as SystemMessageHolder, position)
            2 -> bindSuitability(holder as SuitabilityHolder, position)
            else -> bindTime(holder as TimeHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LogUtils.logDebugObject("onCreateViewHolder", viewType)
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_system_message_in_chat_list, parent, false)
                viewHolder = SystemMessageHolder(view)
                LogUtils.endTimer("SystemMessageHolder init")
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_message_say_hello_in_chat_list, parent, false)
                viewHolder = SuitabilityHolder(view)
                LogUtils.endTimer("SayHelloHolder init")
            }
            else -> {
                LogUtils.startTimer("TimeHolder init")
                val view = LayoutInflater.from(context).inflate(R.layout.item_message_time_in_chat_list, parent, false)
                viewHolder = TimeHolder(view)
                LogUtils.endTimer("TimeHolder init")
            }
        }

        return viewHolder
    }

    private fun bindSystemMessage(holder: SystemMessageHolder, position: Int) {
        val messageModel = messages!![position]
        // The body is parsed as BaseMessageModel JSON on every bind; desc becomes the title and
        // toPage supplies the links.
        val systemMessageModel = JsonUtils.fromJson(messageModel.body, BaseMessageModel::class.java)
        // The bitmap arrives asynchronously through the callback, and a failed load shows the
        // placeholder.
        if (!StringUtils.isEmpty(imageUrl)) {
            val loaderAvatar = GlideBitmapLoader.create(context)
            loaderAvatar.setUrl(imageUrl)
            loaderAvatar.setScale(BitmapServerUtil.Scale.C_100_100)
            loaderAvatar.setCallback(object : GlideBitmapLoader.LoadCallback {
                override fun onLoadFailed() {
                    holder.avatarImage.setImageResource(R.drawable.sc_image_default_place_hold_100)
                }

                override fun onResourceReady(bitmap: Bitmap, url: String) {
                    holder.avatarImage.setImageBitmap(bitmap)
                }
            })
            loaderAvatar.load()
        }
        holder.titleView.text = systemMessageModel.desc
        holder.titleView.visibility = if (TextUtils.isEmpty(systemMessageModel.desc)) View.GONE else View.VISIBLE

        // Needed because holders are recycled: without it, links from the previously bound message
        // would stay and new ones would pile up after them.
        holder.pageLinkLayout.removeAllViews()

        // Each entry is a map whose first key is the label shown and whose value is the jump
        // target; empty maps are skipped.
        systemMessageModel.toPage?.let {
            if (!it.isEmpty()) {
                // counts only the links that are actually shown
                var index = 0
                for (pageLinkItem in it) {
                    if (pageLinkItem.isEmpty()) {
                        continue
                    }
                    // Only the first key of each map is used, so any further keys are ignored.
                    val key = pageLinkItem.keys.first()
                    val value = pageLinkItem.getValue(key)
                    val view = LayoutInflater.from(context).inflate(
                            R.layout.item_jump_page_system_message,
                            holder.pageLinkLayout,
                            false
                    )
                    val tvDetail = view.findViewById<TextView>(R.id.tv_detail)!!
                    val viewTopLine = view.findViewById<View>(R.id.view_top_line)!!
                    // The divider is hidden only above the first shown link, and only when there
                    // is no title above it. For example, with no desc and links [{}, {"A":"x"},
                    // {"B":"y"}], the empty map is skipped, A gets index 0 and no line, and B gets
                    // a line.
                    if (index == 0 && TextUtils.isEmpty(systemMessageModel.desc)) {
                        viewTopLine.visibility = View.GONE
                    } else {
                        viewTopLine.visibility = View.VISIBLE
                    }
                    tvDetail.text = key
                    tvDetail.setOnClickListener {

                        // The tap is tracked with the message id and the target value before the
                        // target is passed to the listener.
                        ChallengeLauncher.trackEventMap("system_push_message_jump", messageModel.msgId, hashMapOf("user_action" to value))
                        listener?.onJumpPage(value)
                    }
                    holder.pageLinkLayout.addView(view)
                    index++
                }
            }
        }

        holder.avatarImage.setOnClickListener {
            listener?.onItemClick()
        }

    }

    private fun bindSuitability(holder: SuitabilityHolder, position: Int) {
        val messageModel = messages!![position]
        // Unlike bindSystemMessage, the avatar loads even when imageUrl is null or empty.
        val loaderAvatar = GlideBitmapLoader.create(context)
        loaderAvatar.setUrl(imageUrl)
        loaderAvatar.setScale(BitmapServerUtil.Scale.C_100_100)
        loaderAvatar.setCallback(object : GlideBitmapLoader.LoadCallback {
            override fun onLoadFailed() {
                holder.avatarImage.setImageResource(R.drawable.sc_image_default_place_hold_100)
            }

            override fun onResourceReady(bitmap: Bitmap, url: String) {
                holder.avatarImage.setImageBitmap(bitmap)
            }
        })
        loaderAvatar.load()
        if (!StringUtils.isEmpty(messageModel.body)) {
            try {

                // The body must be JSON with an int "rate" and an array "similar". A missing key
                // or bad JSON throws before any text is set, and the catch below hides the
                // suitability text while the rate text keeps its old value.
                val json = JSONObject(messageModel.body)
                val rate = json.getInt("rate")
                val similar = json.getJSONArray("similar")
                // Queued on the view, so this block runs after the bind returns and sets the text,
                // background and visibility later. The failure paths below instead hide the view
                // at once.
                holder.suitabilityView.post {
                    holder.progressView.setBackgroundResource(R.drawable.sc_shape_like_app_dialog_submit_btn)

                    try {
                        if (similar.length() > 1) {
                            // Shows the first two entries on two lines; a one-element array shows
                            // its only entry and an empty array shows nothing.
                            holder.suitabilityView.text = similar[0].toString() + "\n" + similar[1].toString()
                        } else {
                            holder.suitabilityView.text = if (similar.length() > 0) similar[0].toString() else ""
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    holder.suitabilityView.visibility = View.VISIBLE
                }
                // %s prints the int and %% adds a literal percent sign, so a rate of 85 shows
                // "85%". Locale.ENGLISH keeps the digits fixed whatever the device locale.
                holder.matchingRateView.text = String.format(Locale.ENGLISH, "%s%%", rate)
            } catch (e: Exception) {

                e.printStackTrace()
                holder.suitabilityView.visibility = View.GONE

            }

        } else {
            // Only the suitability text is hidden; the rate text and the avatar load are left as
            // they are.
            holder.suitabilityView.visibility = View.GONE
        }
        if (listener != null) {
            holder.container.setOnClickListener { listener?.onItemClick() }
        }
    }

    private fun bindTime(holder: TimeHolder, position: Int) {

        val messageModel = messages!![position]
        // The time text is cleared first, so an empty body leaves it blank.
        holder.timeView.text = ""
        if (StringUtils.isEmpty(messageModel.body)) {
            return
        }
        // Rows that fall into this holder only because their type was unmatched stay blank,
        // because only time-typed models get text. The body is parsed as a long and passed to
        // ChatUtils.formatRelativeTime.
        if (messageModel.type == ChatMessageModel.MESSAGE_TYPE_TIME) {
            val atTime = FormatUtils.parseLong(messageModel.body)
            holder.timeView.text = ChatUtils.formatRelativeTime(context, atTime)
            holder.timeView.visibility = View.VISIBLE
            // This adapter never makes the prompt view visible.
            holder.promptView.visibility = View.GONE
        }
    }

    /**
     * Each holder resolves its views once at construction, and the !! throws there if the inflated
     * layout lacks an id.
     */
    class TimeHolder(root: View) : RecyclerView.ViewHolder(root) {
        val timeView: TextView = itemView.findViewById<TextView>(R.id.tv_time)!!
        val promptView: TextView = itemView.findViewById<TextView>(R.id.tv_system_prompt)!!
    }

    class SuitabilityHolder(root: View) : RecyclerView.ViewHolder(root) {
        val avatarImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_user_image)!!
        val suitabilityView: TextView = itemView.findViewById<TextView>(R.id.tv_suitability)!!
        val matchingRateView: TextView = itemView.findViewById<TextView>(R.id.tv_matching_rate)!!

        init {
            // background of the progress bar, looked up but not kept
            itemView.findViewById<View>(R.id.view_suitability_progress_bg)
        }

        /**
         * Given its background inside the posted block of bindSuitability.
         */
        val progressView: View = itemView.findViewById<View>(R.id.view_suitability_progress)!!
        val container: ViewGroup = itemView.findViewById<ViewGroup>(R.id.rl_suitability)!!
    }

    class SystemMessageHolder(root: View) : RecyclerView.ViewHolder(root) {
        val avatarImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_user_image)!!
        val systemImage: RoundCornerImageView = itemView.findViewById<RoundCornerImageView>(R.id.iv_system_message)!!
        val titleView: TextView = itemView.findViewById<TextView>(R.id.tv_system_message_title)!!
        val pageLinkLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_page_link)!!

        init {
            val tvJoin: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_right_system_info)!!
        }
    }
}
