/*
 * Binds the rows of a friend and chat list: avatar, name, a preview of the latest message, send
 * state, time, and, for dating friends, a countdown badge driven by one shared
 * CountdownTextManager. onBindViewHolder sets every view on each bind and resets visibility,
 * backgrounds and margins, because holders are recycled. When a badge countdown expires, the
 * manager calls back with the TextView whose tag holds the friend uid. loadStatus then asks the
 * server for that friend's game status and stores the result in UserManager, and refreshItem swaps
 * the updated friend into the list and rebinds only that row. Row taps, like taps and long presses
 * go out through the two listener interfaces, with the last raw touch point included for long
 * presses.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.base.PageScrollListener;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.im.emoji.EmojiUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.CountdownTextManager;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.vote.GameStatusResponse;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.List;
import java.util.Locale;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {

    /**
     * Receives (position, 0) for a row tap and (position, 1) for a like tap.
     */
    private IndexChangeListener clickListener;
    /**
     * Receives the long-pressed position plus the raw screen coordinates of the last touch.
     */
    private PageScrollListener longClickListener;
    private Context context;
    private List<MatchUser> users;
    /**
     * Every touch on any row overwrites these values, so a long press reports the screen point
     * where that press happened.
     */
    private float touchRawX = 0;
    private float touchRawY = 0;
    /**
     * One countdown shared by all badge TextViews, created with the configured dating-activity
     * length in seconds.
     */
    CountdownTextManager avatarLoader;

    FriendListAdapter(Context context, List<MatchUser> users) {
        this.context = context;
        this.users = users;
        avatarLoader =
                new CountdownTextManager(ChallengeConfig.getSecondsForDatingActivity(context));
        avatarLoader.setExpireListener(new CountdownTextManager.ExpireListener() {
            @Override
            public void onExpired(TextView textView) {
                // Only views tagged during bind have a friend to query; untagged views are
                // ignored.
                if (textView == null || textView.getTag() == null) {
                    return;
                }
                loadStatus(textView.getTag().toString(), textView);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(users) ? 0 : users.size();
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FriendViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_user_in_friend_list, viewGroup,
                        false));
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, final int position) {
        final MatchUser user = users.get(position);
        // A recycled badge still tied to another uid is detached from the countdown, so that
        // friend's ticks stop writing into this row. A tag of false, left by a closed game, never
        // equals a uid, so it is unbound too.
        if (holder.tvRemainder.getTag() != null) {
            if (!user.uid.equals((holder.tvRemainder.getTag()))) {
                avatarLoader.unbindView(holder.tvRemainder);
            }
        }
        // The placeholder goes in first so a recycled row doesn't show the previous friend's
        // avatar while the new one loads.
        holder.ivAvatar.setImageResource(R.drawable.sc_image_default_place_hold_100);

        GlideBitmapLoader loader = GlideBitmapLoader.create(holder.itemView.getContext());
        loader.setUrl(user.getHeadImageUrl());
        loader.setScale(BitmapServerUtil.Scale.C_100_100);
        loader.setCallback(new GlideBitmapLoader.LoadCallback() {
            @Override
            public void onResourceReady(Bitmap resource, String url) {
                // A bitmap whose url differs from the head image url of the user now bound to this row is ignored.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && current < getItemCount()
                        && url.equals(users.get(current).getHeadImageUrl())) {
                    holder.ivAvatar.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        loader.load();
        // A value of 3 shows the failed icon, 1 shows the sending icon, and any other value hides
        // the indicator.
        int sendType = user.sendType;
        if (sendType == 3) {
            holder.ivSendState.setVisibility(View.VISIBLE);
            holder.ivSendState.setImageResource(R.drawable.sc_icon_send_failed);
        } else if (sendType == 1) {
            holder.ivSendState.setVisibility(View.VISIBLE);
            holder.ivSendState.setImageResource(R.drawable.sc_icon_send_ing);
        } else {
            holder.ivSendState.setVisibility(View.GONE);
        }
        FireBaseMessage recentFireBaseMessage = user.recentMsg;
        // A createTime of Long.MIN_VALUE sends the friend to the else branch, the same as having
        // no recent message.
        if (recentFireBaseMessage != null && recentFireBaseMessage.createTime != Long.MIN_VALUE) {
            int msgType = recentFireBaseMessage.msgType;
            if (msgType == FireBaseMessage.MESSAGE_TYPE_GIF) {
                holder.tvMessage.setText(
                        DisplayUtils.getStringRes(context, R.string.text_gif_des));
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else if (msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
                holder.tvMessage.setText(
                        DisplayUtils.getStringRes(context, R.string.text_image_des));
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else if (msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_CHAT ||
                    msgType == FireBaseMessage.MESSAGE_TYPE_GIFT_SWIPE) {
                holder.tvMessage.setText(
                        DisplayUtils.getStringRes(context, R.string.sc_text_gift));
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else if (msgType == FireBaseMessage.MESSAGE_TYPE_VOICE) {
                holder.tvMessage.setText(
                        DisplayUtils.getStringRes(context, R.string.text_voice_des));
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else if (msgType == FireBaseMessage.MESSAGE_TYPE_CHAT_USER_INTRODUCTION) {
                // Introduction messages are not shown as their body. Dating friends get a
                // countdown text built from the configured activity length and an emoji made from
                // a code point; other friends get a default match text containing their name.
                String text;
                if (user.isDatingUser()) {
                    String duration = FormatUtils.formatSecondsAsHours(
                            ChallengeConfig.getSecondsForDatingActivity(context));
                    text = String.format(context.getString(R.string.sc_text_wink_chat_countdown),
                            duration, FormatUtils.codePointToString(0x1F61C));
                } else {
                    text = String.format(DisplayUtils.getStringRes(context,
                            R.string.sc_tips_match_success_default), user.userName);
                }
                holder.tvMessage.setText(text);
                holder.tvMessage.setVisibility(View.VISIBLE);

            } else if (StringUtils.isEmpty(recentFireBaseMessage.body)) {
                holder.tvMessage.setVisibility(View.GONE);
            } else if (FireBaseMessage.isNotSupport(user.recentMsg.msgType)) {
                holder.tvMessage.setText(DisplayUtils.getStringRes(context,
                        R.string.text_unknown_message_type));
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else {
                holder.tvMessage.setText(
                        EmojiUtils.addEmojiSpans(context, holder.tvMessage, user.recentMsg.body));
                holder.tvMessage.setVisibility(View.VISIBLE);
            }
            // The red dot appears only for a new message from a friend whose dating activity is
            // live. It also forces the preview visible, even when an empty body hid it above.
            if (user.recentMsg.isNewMessage() && user.isDatingLiveUser()) {
                holder.ivRedPoint.setVisibility(View.VISIBLE);
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else {
                holder.ivRedPoint.setVisibility(View.GONE);
            }

            // Both times are in seconds. A createTime equal to or later than now hides the time
            // label instead of showing a future relative time.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            long createTimeSeconds = user.recentMsg.createTime;
            if (currentTimeSeconds > createTimeSeconds) {
                holder.tvTime.setText(ChatUtils.formatRelativeTime(context, createTimeSeconds));
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }


        } else {
            // Without a message, a positive isNew is formatted as the time; otherwise a positive
            // createTime is used; otherwise no time is shown.
            if (user.isNew > 0) {
                holder.tvTime.setText(
                        ChatUtils.formatRelativeTime(context, user.isNew));
                holder.tvTime.setVisibility(View.VISIBLE);
            } else if (user.createTime > 0) {
                holder.tvTime.setText(
                        ChatUtils.formatRelativeTime(context, user.createTime));
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            holder.tvMessage.setVisibility(View.GONE);
            holder.ivRedPoint.setVisibility(View.GONE);
        }

        // position is the value captured at this bind and is reported with element 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onIndexChanged(position, 0);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // For friendState 1 the long press is consumed, but there is no highlight and
                    // no callback.
                    if (user.friendState == 1) {
                        return true;
                    }

                    // The highlight stays until the row is bound again, when the background below
                    // replaces it.
                    holder.itemView.setBackgroundColor(
                            DisplayUtils.getColorRes(context, R.color.background_gray_selected));
                    longClickListener.onPageScrolled(position, touchRawX, touchRawY);
                    return true;
                }
                return false;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //event.getX() 这种方式获取的是 view 上的坐标
                //event.getRawX() 是获取相对于手机屏幕左上角的 X 坐标值。
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                // Returning false leaves the event to the normal click and long-click handling.
                return false;
            }
        });

        // Rows with isTop 1 get a flat color; the others get the list selector. Either way, a
        // long-press highlight left on a recycled row is cleared.
        if (user.isTop == 1) {
            holder.itemView.setBackgroundColor(
                    DisplayUtils.getColorRes(context, R.color.background_gray_light));
        } else {
            holder.itemView.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.sc_selector_list_item));
        }

        if (user.isDatingUser()) {
            if (user.isDatingLiveUser()) {
                // Binding the countdown and tagging the badge with the uid belong together,
                // because onExpired and the loadStatus response both use this tag to find the
                // friend.
                avatarLoader.bind(user.uid, holder.tvRemainder);
                holder.tvRemainder.setTag(user.uid);
                holder.tvName.setSelected(false);

                // friendType picks the badge gradient; values outside 1 to 5 leave the background
                // the view already had.
                switch (user.friendType) {
                    case 1:
                        holder.tvRemainder.setBackgroundResource(
                                R.drawable.sc_shape_gradient_with_corner_10_winker);
                        break;
                    case 2:
                        holder.tvRemainder.setBackgroundResource(
                                R.drawable.sc_shape_gradient_with_corner_10_player);
                        break;
                    case 3:
                        holder.tvRemainder.setBackgroundResource(
                                R.drawable.sc_shape_gradient_with_corner_10_ringer);
                        break;
                    case 4:
                        holder.tvRemainder.setBackgroundResource(
                                R.drawable.sc_shape_gradient_with_corner_10_poster);
                        break;
                    case 5:
                        holder.tvRemainder.setBackgroundResource(
                                R.drawable.sc_shape_gradient_with_corner_10_teammate);
                        break;
                    default:
                        break;
                }
            } else {
                holder.tvName.setSelected(true);
                holder.tvRemainder.setBackgroundResource(
                        R.drawable.sc_shape_gray_with_corner_12);
                holder.tvRemainder.setText(R.string.text_chat_wink_game_closed);
                // A tag of false marks a closed badge. It never equals a uid, so the next bind
                // unbinds it and loadStatus responses skip it.
                holder.tvRemainder.setTag(false);
            }
            holder.tvRemainder.setVisibility(View.VISIBLE);
            holder.tvName.setText(user.userName);
        } else {
            holder.tvName.setSelected(true);
            holder.tvRemainder.setVisibility(View.GONE);
            holder.tvName.setText(user.userName);
        }
        if (user.type == 2) {
            holder.ivSuperLike.setVisibility(View.VISIBLE);
        } else {
            holder.ivSuperLike.setVisibility(View.GONE);
        }

        //Determine whether to show like the icon
        if (user.isDatingLiveUser() && user.datingActionStatus == 0) {
            // The like button is offered only while the dating activity is live and
            // datingActionStatus is 0. Its animation plays only when a listener is set to receive
            // the tap.
            holder.lottieLike.setVisibility(View.VISIBLE);
            holder.lottieLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onIndexChanged(position, 1);
                        holder.lottieLike.playAnimation();
                    }
                }
            });
        } else {
            holder.lottieLike.setVisibility(View.GONE);
        }

        // Only the last row gets a 16dp bottom margin. Every other row is reset to zero, because a
        // recycled holder may have been the last row before.
        if (users != null && position == users.size() - 1) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) holder.layoutFriendInfo.getLayoutParams();
            params.setMargins(0, 0, 0, DisplayUtils.dpToPx(context, 16.0F));
            holder.layoutFriendInfo.setLayoutParams(params);
        } else {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) holder.layoutFriendInfo.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.layoutFriendInfo.setLayoutParams(params);
        }
    }

    private void loadStatus(String uid, TextView view) {
        // A uid that UserManager no longer knows sends no request.
        MatchUser user = UserManager.getInstance().getFriend(uid);
        if (user == null) {
            return;
        }
        // The path is built from the current user's uid and the friend's uid, then signed into the
        // url that goes with the request.
        final String path = String.format(Locale.ENGLISH, "/square/%s/activity/%s/status",
                UserManager.getInstance().getCurrentUser().uid, uid);
        String url = UserManager.signUrl(path);
        ApiFactory.createApiService().getGameStatus(UserManager.getInstance().getCurrentUser().uid, uid,
                UserManager.getInstance().getCurrentUser().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<GameStatusResponse>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<GameStatusResponse> model) {
                        // The response arrives later, so the friend is looked up again and that
                        // fresh copy is the one updated.
                        if (view == null) {
                            return;
                        }
                        MatchUser match = UserManager.getInstance().getFriend(uid);
                        if (match == null) {
                            return;
                        }
                        // A positive expireTime is the number of seconds remaining, turned into an
                        // absolute network time. For example, now = 1000 and 600 remaining give
                        // expireTime 1600.
                        if (model.data.expireTime > 0) {
                            long currentSeconds = NetworkTime.getCurrentTime() / 1000;
                            match.expireTime = currentSeconds + model.data.expireTime;
                            match.friendType = model.data.friendType;
                            // The badge is rebound only if it still shows this friend; a badge
                            // recycled to another uid is left alone.
                            if (uid.equals(view.getTag())) {
                                avatarLoader.bind(uid, view);
                            }
                        } else {
                            if (uid.equals(view.getTag())) {
                                view.setBackgroundResource(R.drawable.sc_shape_gray_with_corner_12);
                                view.setText(
                                        DisplayUtils.getStringRes(view.getContext(),
                                                R.string.text_chat_wink_game_closed));
                            }
                            // When the game has ended, a still-live friend gets status 2, and
                            // expireTime is cleared in every case.
                            if (match.isDatingLiveUser()) {
                                match.status = 2;
                            }
                            match.expireTime = 0;
                        }
                        // The friend is saved first because refreshItem reads it back from
                        // UserManager.
                        UserManager.getInstance().updateFriend(match);
                        refreshItem(uid);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<GameStatusResponse> model) {
                    }

                    @Override
                    protected void onFail(int i, String errorMsg) {
                    }
                });
    }

    /**
     * Replaces the first entry with this uid by UserManager's current copy and rebinds only that
     * row; a uid not in the list changes nothing.
     */
    public void refreshItem(String uid) {
        int index = -1;
        for (int i = 0; i < users.size(); i++) {
            if (uid.equals(users.get(i).uid)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            // The list passed to the constructor or to setUsers is modified in place.
            users.set(index, UserManager.getInstance().getFriend(uid));
            notifyItemChanged(index);
        }
    }

    public void setUsers(List<MatchUser> users) {
        this.users = users;
        // Every row is rebound, which also re-runs the countdown binding for each visible badge.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IndexChangeListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(PageScrollListener listener) {
        this.longClickListener = listener;
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvMessage;
        TextView tvTime;
        TextView tvRemainder;
        ImageView ivRedPoint;
        ImageView ivSendState;
        ImageView ivSuperLike;
        LottieAnimationView lottieLike;
        LinearLayout layoutFriendInfo;

        FriendViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.riv_image_user_photo);
            tvName = view.findViewById(R.id.tv_user_name);
            tvMessage = view.findViewById(R.id.tv_message);
            tvTime = view.findViewById(R.id.tv_time);
            ivRedPoint = view.findViewById(R.id.iv_red_point);
            tvRemainder = view.findViewById(R.id.sc_tv_dating_list_time_remainder);
            ivSendState = view.findViewById(R.id.iv_item_chat_list_send_state);
            ivSuperLike = view.findViewById(R.id.iv_super_like);
            layoutFriendInfo = view.findViewById(R.id.rl_friend_info);
            lottieLike = view.findViewById(R.id.lottie_like_in_list);
        }
    }
}
