/*
 * Feeds a RecyclerView chat list from a list of MatchUser, with an optional dating-group header
 * row at position 0 and an optional old-friends footer row at the last position around the user
 * rows. Whether the header and footer exist is read from UserManager and ChallengeConfig and
 * cached in two flags. Those flags are recomputed in the constructor, setUsers and refresh, and
 * updateHeaderFooter can only clear them. The item count, view type, item id and bind logic all
 * use the flags to turn an adapter position into a users index. User rows load a head image,
 * render the last message and ask the server for online state, throttled through fields stored on
 * each MatchUser. Clicks and long clicks go to listeners set from outside, and long clicks also
 * pass the screen position of the last touch.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BannerClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.im.emoji.EmojiUtils;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.CoinImageSpan;
import com.cydelor.challenge.widget.GradientColorTextView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ChatUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MatchUser> users;
    private BannerClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Raw screen coordinates of the most recent touch on any user row, written by that row's touch
     * listener and passed to the long-click listener.
     */
    private float touchRawX = 0;
    private float touchRawY = 0;
    /**
     * Cached flags that decide whether a header row exists at position 0 and a footer row at the
     * end; every position calculation in this adapter depends on them.
     */
    boolean hasDatingUser;
    boolean hasOldFriends;

    /**
     * The data list must not be null here, because its size is read for the log line.
     */
    ChatUserListAdapter(Context context, List<MatchUser> data) {
        this.context = context;
        this.users = data;
        hasDatingUser = UserManager.getInstance().hasUserInState(1);
        hasOldFriends = ChallengeConfig.hasOldFriend(context);
        LogUtils.debug("ChatUserList", "hasDatingUser :" + hasDatingUser + "  hasOldFriends :" + hasOldFriends + "active :" + this.users.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 1 is the dating-group header, 3 is the old-friends footer, and anything else
        // gets a user row, matching the values from getItemViewType.
        if (viewType == 1) {
            DatingGroupViewHolder holder = new DatingGroupViewHolder(ResourceUtils.inflate(parent.getContext(), R.layout.item_user_dating_group_in_chat_list));
            return holder;
        } else if (viewType == 3) {
            return new OldUserViewHolder(ResourceUtils.inflate(parent.getContext(), R.layout.item_old_user_in_chat_list));
        }

        return new UserViewHolder(ResourceUtils.inflate(parent.getContext(), R.layout.item_user_in_chat_list));
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so with both flags set and no users (count 2), position 0
        // is type 1 and position 1 is type 3. With only the footer flag and no users, position 0
        // is type 3.
        if (hasDatingUser && position == 0) {
            return 1;
        } else if (hasOldFriends && position == getItemCount() - 1) {
            return 3;
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // Counts one row per enabled flag plus the users. For example, both flags and 3 users give
        // 5 rows; a null or empty list gives only the header and footer rows.
        int datingSize = 0;
        if (hasDatingUser) {
            datingSize = 1;
        }
        if (hasOldFriends) {
            datingSize++;
        }
        return CollectionUtils.isEmpty(users) ? datingSize : datingSize + users.size();
    }


    public void setUsers(List<MatchUser> users) {
        // Flags are recomputed before the list is swapped, so the counts and positions seen by the
        // following full rebind match the new state.
        hasDatingUser = UserManager.getInstance().hasUserInState(1);
        hasOldFriends = ChallengeConfig.hasOldFriend(context);
        this.users = users;
        notifyDataSetChanged();
        // The new list must not be null, because its size is logged.
        LogUtils.debug("ChatUserList", "hasDatingUser :" + hasDatingUser + "  hasOldFriends :" + hasOldFriends + "  active :" + this.users.size());
    }

    @Override
    public long getItemId(int position) {
        // The header and footer get the two extreme long values so their ids cannot overlap the
        // user ids, which come from parsing each uid.
        if (hasDatingUser && position == 0) {
            return Long.MIN_VALUE;
        } else if (hasOldFriends && position == getItemCount() - 1) {
            return Long.MAX_VALUE;
        }

        if (hasDatingUser) {
            // Shifts past the header. For example, with a header, adapter position 1 maps to users
            // index 0.
            position--;
        }

        MatchUser user = users.get(position);
        return FormatUtils.parseLong(user.uid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is computed again from the current flags, so the casts below hold only
        // while the flags match those used when the holder was created.
        switch (getItemViewType(position)) {
            case 1:
                bindDatingGroup((DatingGroupViewHolder) holder);
                break;
            case 2:
                bindUser((UserViewHolder) holder, position);
                break;
            case 3:
                bindOldUser((OldUserViewHolder) holder);
                break;
            default:
                break;
        }
    }

    private void bindOldUser(OldUserViewHolder holder) {
        // Only this app variant gets a 50 dp bottom margin under the footer content.
        if (AppVariant.isSnapLiteApp()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.oldUserLayout.getLayoutParams();
            layoutParams.bottomMargin = ResourceUtils.dp2px(holder.itemView.getContext(), 50.0F);
            holder.oldUserLayout.setLayoutParams(layoutParams);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The footer reports position 0 with type 3 so the listener can tell it apart
                    // from user rows, which report type 0.
                    clickListener.onItemClick(0, 3);
                }
            }
        });
    }


    private void loadOnlineState(MatchUser user, TextView view){
        // Nothing is requested without a network connection or a signed-in user. The row then
        // keeps the cached visibility set in bindUser, and the request time already stored on the
        // user delays any retry by the throttle window.
        if(NetworkUtils.isNetworkAvailable(context) && UserManager.getInstance().getCurrentUser() != null){
            // The "/user/<uid>/online" path is signed by UserManager.signUrlV1 and sent as the key
            // argument next to both uids.
            String key = String.format("/user/%s/online", user.uid);
            key = UserManager.signUrlV1(key);
            // Captures the row's current token; bindUser puts a new token on the view for each
            // bind, so a reply whose token no longer matches belongs to a recycled row and must
            // not touch the view.
            final Object requestTag = view.getTag(R.id.view_online_state);
            ApiFactory.createApiService().getOnlineState(user.uid, UserManager.getInstance().getCurrentUser().uid, key).enqueue(new ResponseCallback<BaseResponseModel<String>>() {

                @Override
                protected void onSuccess(BaseResponseModel<String> response) {
                    // The cached state on the user is updated before the token check, so even a
                    // stale reply feeds the next bind of that user. Boolean.parseBoolean yields
                    // false for null or any text other than "true" ignoring case.
                    user.onlineState = Boolean.parseBoolean(response.data)?1:0;
                    if (!Objects.equals(requestTag, view.getTag(R.id.view_online_state))) {
                        return;
                    }
                    if(response.code == 200 && Boolean.parseBoolean(response.data)){
                        // Three label styles follow: this variant shows the localized word in
                        // brackets, green, at 12 dp; Arabic puts a round green image before the
                        // word; every other locale puts the image after the word.
                        if (AppVariant.isSnapLiteApp()) {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("["+context.getString(R.string.sc_text_online)+"]");
                            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textview_green))
                                    , 0, stringBuilder.length()
                                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stringBuilder.setSpan(new AbsoluteSizeSpan(ResourceUtils.dp2px(context, 12.0F)), 0, stringBuilder.length()
                                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            view.setText(stringBuilder);
                        } else if ("ar".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                            // A placeholder space holds the image span over index 0, then two
                            // spaces separate it from the word, which gets its own color and a 10
                            // dp size.
                            stringBuilder.append(" ");
                            stringBuilder.setSpan(new CoinImageSpan(context.getResources().getDrawable(R.drawable.background_green_round)),
                                    0, 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stringBuilder.append("  " + context.getString(R.string.sc_text_online));
                            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7ED321")),
                                    stringBuilder.toString().indexOf(context.getString(R.string.sc_text_online)), stringBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stringBuilder.setSpan(new AbsoluteSizeSpan(ResourceUtils.dp2px(context, 10.0F)),
                                    stringBuilder.toString().indexOf(context.getString(R.string.sc_text_online)), stringBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            view.setText(stringBuilder);
                        } else {
                            // The two trailing spaces give room for the image span, which covers
                            // only the last character, so one space stays as a gap between the
                            // word and the dot.
                            SpannableString stringBuilder = new SpannableString(context.getString(R.string.sc_text_online) + "  ");
                            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7ED321")),
                                    stringBuilder.toString().indexOf(context.getString(R.string.sc_text_online)), stringBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stringBuilder.setSpan(new AbsoluteSizeSpan(ResourceUtils.dp2px(context, 10.0F)),
                                    stringBuilder.toString().indexOf(context.getString(R.string.sc_text_online)), stringBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            stringBuilder.setSpan(new CoinImageSpan(context.getResources().getDrawable(R.drawable.background_green_round)),
                                    stringBuilder.length() - 1, stringBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            view.setText(stringBuilder);
                        }
                        view.setVisibility(View.VISIBLE);
                    }else{
                        view.setVisibility(View.GONE);
                    }
                    // The log line records uid, name and the visibility the view ended up with.
                    LogUtils.debug("viewOnlineState", "request:"+user.uid+user.userName+":"+view.getVisibility());
                }

                @Override
                protected void onOtherCode(BaseResponseModel<String> response) {
                    // Non-success codes and failures hide the label, but only if the row still
                    // shows the user this request was sent for.
                    if (!Objects.equals(requestTag, view.getTag(R.id.view_online_state))) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

                @Override
                protected void onFail(int code, String error) {
                    if (!Objects.equals(requestTag, view.getTag(R.id.view_online_state))) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

            });
        }
    }


    private void bindDatingGroup(DatingGroupViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The header reports position 0 with type 1.
                    clickListener.onItemClick(0, 1);
                }
            }
        });
        // The red dot and the message text both follow whether any user in state 1 has unread
        // messages; the time field is not used for this row.
        if (UserManager.getInstance().hasUnreadInState(1)) {
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.message.setText(R.string.sc_text_chat_list_strangers_new_message);
        } else {
            holder.redPoint.setVisibility(View.GONE);
            holder.message.setText(R.string.sc_text_chat_list_strangers_no_new_message);
        }
        holder.time.setVisibility(View.GONE);
    }

    private void bindUser(UserViewHolder holder, int position) {
        // Guard for header and footer positions, which must never index into users.
        if ((hasDatingUser && position == 0) || (hasOldFriends && position == getItemCount() - 1)) {
            return;
        }

        if(hasDatingUser) {
            // From here position is the users index and not the adapter position; itemPosition
            // below passes this index to the listeners.
            position--;
        }

        MatchUser user = users.get(position);

        // The placeholder clears any image from a previous user of this recycled row, and the url
        // tag marks which image this row now expects.
        holder.photo.setImageResource(R.drawable.placehold_image_150);
        holder.photo.setTag(R.id.riv_image_user_photo, user.getHeadImageUrl());
        ImageLoader.with(holder.itemView.getContext()).load(user.getHeadImageUrl())
                .scale(BitmapServerUtil.Scale.C_100_100)
                .listener(new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, String url) {
                        // The bitmap is applied only if the loaded url still equals this user's
                        // current head image url and the row still shows that url.
                        if (url.equals(user.getHeadImageUrl()) && url.equals(holder.photo.getTag(R.id.riv_image_user_photo))) {
                            holder.photo.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                }).start();

        holder.name.setText(user.userName);

        // A subType of 0 turns off the gradient name, the shimmer and the VIP icon; any other
        // value turns all three on. Both branches set every view because rows are reused.
        if (user.subType == 0) {
            holder.name.setUseGradient(false);
            holder.nameShimmer.stopShimmer();
            holder.vipIcon.setVisibility(View.GONE);
        } else{
            holder.name.setUseGradient(true);
            holder.nameShimmer.startShimmer();
            holder.vipIcon.setVisibility(View.VISIBLE);
        }

        // Only sendType 3 shows the send-failed icon.
        if (user.sendType == 3) {
            holder.sendState.setVisibility(View.VISIBLE);
            holder.sendState.setImageResource(R.drawable.sc_icon_send_failed);
        } else {
            holder.sendState.setVisibility(View.GONE);
        }
        // A createTime of Long.MIN_VALUE counts as no recent message, the same as a null one.
        if (user.recentMsg != null && user.recentMsg.createTime != Long.MIN_VALUE) {
            holder.message.setVisibility(View.VISIBLE);
            // Media and gift messages show a fixed description instead of their body; text bodies
            // are checked last.
            if (user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_GIF) {
                holder.message.setText(ResourceUtils.getString(context, R.string.text_gif_des));
            } else if (user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
                holder.message.setText(ResourceUtils.getString(context, R.string.text_image_des));
            } else if (user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT || user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE) {
                holder.message.setText(R.string.sc_text_gift);
            } else if (user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_VOICE) {
                holder.message.setText(ResourceUtils.getString(context, R.string.text_voice_des));
            } else if (user.recentMsg.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                String content;
                if(user.isDatingUser()){
                    // Dating users get a countdown text built from the activity length in seconds
                    // formatted as hours, plus an emoji made from a fixed code point. Other users
                    // get the default match tip with their name.
                    String specialTime = FormatUtils.formatSecondsAsHours(ChallengeConfig.getSecondsForDatingActivity(context));
                    String emoji = FormatUtils.codePointToString(0x1f61c);
                    content = String.format(context.getString(R.string.sc_text_wink_chat_countdown), specialTime, emoji);
                }else{
                    content = String.format(ResourceUtils.getString(context, R.string.sc_tips_match_success_default), user.userName);
                }
                holder.message.setText(content);
            } else if (!StringUtils.isEmpty(user.recentMsg.body)) {
                // A body of a message type the app cannot show is replaced with the unknown-type
                // text, not rendered with emoji spans.
                if (FireBaseMessage.isNotSupport(user.recentMsg.msgType)) {
                    holder.message.setText(ResourceUtils.getString(context, R.string.text_unknown_message_type));
                } else {
                    CharSequence headBuilder = EmojiUtils.addEmojiSpans(context, holder.message, user.recentMsg.body);
                    holder.message.setText(headBuilder);
                }
            } else {
                // INVISIBLE keeps the message line's space in the layout, so rows without text
                // keep the same height.
                holder.message.setVisibility(View.INVISIBLE);
            }
            if (user.recentMsg.isNewMessage()) {
                holder.redPoint.setVisibility(View.VISIBLE);
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }
        } else {
            holder.message.setVisibility(View.INVISIBLE);
            holder.redPoint.setVisibility(View.GONE);
        }
        // Only a positive updateTime is shown, as relative time; zero or negative hides the time.
        if (user.updateTime > 0) {
            holder.time.setText(ChatHelper.formatRelativeTime(context, user.updateTime));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        final int itemPosition = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(itemPosition, 0);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the press unconsumed, so the
                // normal click can still run on release.
                boolean handle = false;
                if (longClickListener != null) {
                    // The selected background stays until the row is bound again, when the pinned
                    // check below sets the background once more.
                    holder.itemView.setBackgroundColor(ResourceUtils.getColor(context, R.color.background_gray_selected));
                    longClickListener.onItemLongClick(itemPosition, touchRawX, touchRawY);
                    handle = true;
                }
                return handle;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records the coordinates; returning false lets the click and long-click
                // listeners still receive the event.
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                return false;
            }
        });
        //StickTop 置顶处理
        if (user.isTop == 1) {
            // Pinned users, isTop equal to 1, get a light gray background; all others are reset to
            // white, which also clears the long-press highlight.
            holder.itemView.setBackgroundColor(ResourceUtils.getColor(context, R.color.background_gray_light));
        } else {
            holder.itemView.setBackgroundColor(ResourceUtils.getColor(context, R.color.background_white));
        }
        // Only type 2 shows the super-like icon.
        if (user.type == 2) {
            holder.superLikeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superLikeIcon.setVisibility(View.GONE);
        }
        // Online state is requested at most once per 5000 ms per user. The timestamp is written
        // before the request, so rebinds while it is in flight do not repeat it. For example,
        // binds at 0 s and 3 s send one request, and a bind at 6 s sends another.
        // The row first shows this user's cached state; a reply for an earlier bind is ignored.
        holder.onlineState.setTag(R.id.view_online_state, new Object());
        holder.onlineState.setVisibility(user.onlineState == 1 ? View.VISIBLE : View.GONE);
        long lastSinceTime = user.onlineStateRequestTime;
        if(lastSinceTime==0 ||  (System.currentTimeMillis()-lastSinceTime)>5000){
            user.onlineStateRequestTime = System.currentTimeMillis();
            loadOnlineState(user, holder.onlineState);
        }
    }

    public void refresh() {
        // Recomputes both flags and rebinds everything without replacing the list, picking up a
        // header or footer that has appeared since.
        hasDatingUser = UserManager.getInstance().hasUserInState(1);
        hasOldFriends = ChallengeConfig.hasOldFriend(context);
        notifyDataSetChanged();
    }

    public void updateHeaderFooter() {
        // Only removes rows: a flag already false is never turned on here, so new header or footer
        // rows need refresh or setUsers.
        if (hasDatingUser && !UserManager.getInstance().hasUserInState(1)) {
            hasDatingUser = UserManager.getInstance().hasUserInState(1);
            notifyItemRemoved(0);
        }
        if (hasOldFriends && !ChallengeConfig.hasOldFriend(context)) {
            // With the flag cleared, getItemCount() is one less and so equals the old footer
            // index. For example, header, 3 users and footer give 5; after removal the count is 4,
            // and 4 is where the footer was. If the header was removed first, the same count lands
            // on the shifted footer position.
            hasOldFriends = ChallengeConfig.hasOldFriend(context);
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Holds the views of a user row, looked up once when the holder is created so each bind does
     * not search the layout again.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundImageView photo;
        GradientColorTextView name;
        TextView message;
        TextView time;
        ImageView redPoint;
        ImageView sendState;
        ImageView superLikeIcon;
        TextView onlineState;
        /**
         * Wraps the name text; bindUser starts or stops its shimmer together with the gradient.
         */
        ShimmerFrameLayout nameShimmer;
        ImageView vipIcon;

        UserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photo = itemView.findViewById(R.id.riv_image_user_photo);
            nameShimmer = itemView.findViewById(R.id.layout_user_name);
            name = itemView.findViewById(R.id.tv_user_name);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            redPoint = itemView.findViewById(R.id.iv_red_point);
            superLikeIcon = itemView.findViewById(R.id.iv_super_like);
            sendState = itemView.findViewById(R.id.iv_item_chat_list_send_state);
            onlineState = itemView.findViewById(R.id.view_online_state);
            vipIcon = itemView.findViewById(R.id.iv_vip_icon);
        }
    }

    /**
     * Holds the views of the dating-group header row, looked up once per holder.
     */
    public static class DatingGroupViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView userName;
        TextView message;
        TextView time;
        ImageView redPoint;
        ImageView userIcon;
        ImageView sendState;

        DatingGroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userName = itemView.findViewById(R.id.tv_user_name);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            redPoint = itemView.findViewById(R.id.iv_new_message_red_point);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            sendState = itemView.findViewById(R.id.iv_item_chat_list_send_state);
        }
    }

    /**
     * Holds the footer's layout so its bottom margin can be changed for one app variant.
     */
    public static class OldUserViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout oldUserLayout;

        OldUserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            oldUserLayout = itemView.findViewById(R.id.rl_item_chat_list_old);
        }
    }

    /**
     * The listener receives (position, type): type 0 with an index into users for user rows, type
     * 1 for the header and type 3 for the footer, both with position 0. It may be null, and each
     * click checks for that.
     */
    public void setItemClickListener(BannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives the users index plus the raw screen coordinates of the last touch on a user row.
     * While it is null, long presses are not consumed.
     */
    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }
}
