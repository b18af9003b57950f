/*
 * Feeds a grid of user cards. Row 0 is always the header and rows 1 to n show users[position - 1];
 * an empty list instead gives one full-width empty row, so the count is n + 1, or 2 when empty.
 * Binding wires each card's taps to a single OnItemClickListener with an action code. A horizontal
 * drag past the touch slop locks grid scrolling and hands the holder to the swipe listener until
 * onSwipeReset unlocks it. setPendingAnimation arms a one-shot flip, and the flip's listeners end
 * by calling playShakeAnimation on the holder cached in holders.
 */
package com.cydelor.challenge.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.widget.CenteredImageSpan;
import com.cydelor.challenge.widget.Rotate3DAnimation;
import com.cydelor.challenge.widget.recyclerview.ItemSwipeCallback;
import com.cydelor.challenge.widget.recyclerview.ItemTouchCallback;
import com.cydelor.challenge.widget.recyclerview.ItemTouchListener;
import com.cydelor.challenge.widget.recyclerview.ScrollableGridLayoutManager;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LikeUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback {

    /**
     * The header sits only at position 0; every other position is TYPE_EMPTY when users is empty
     * and TYPE_ITEM otherwise.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    Context context;
    /**
     * Each add or remove copies the backing array and iterations see a snapshot; the constructor
     * fills this list from the caller's list instead of keeping that list.
     */
    private List<UserMatchModel> users = new CopyOnWriteArrayList<>();
    private LikeItemView.OnItemClickListener itemActionListener;
    private int cornerRadius;
    private int touchSlop;
    private int cardWidth;
    private int cardHeight;
    /**
     * Card holders keyed by list index (adapter position minus 1) and filled while binding;
     * playShakeAnimation reads them. A later bind for the same index replaces the entry.
     */
    private SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>();
    /**
     * Position of the last ACTION_DOWN on any card, shared by all card touch listeners and
     * compared on each ACTION_MOVE.
     */
    private int downX;
    private int downY;
    private ItemTouchListener swipeListener;
    private RecyclerView recyclerView;
    /**
     * One-shot flag set by setPendingAnimation and cleared by the first card bind that sees it;
     * that bind plays the flip instead of the normal card styling.
     */
    private boolean pendingAnimation;
    /**
     * When non-null, the header shows the rewind row naming this user.
     */
    private UserMatchModel rewindUser;
    private EmptyViewHolder emptyHolder;

    LikeUserAdapter(Context context, List<UserMatchModel> users) {
        this.users.clear();
        this.users.addAll(users);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Two columns with three 14dp gaps (left, middle, right). Example at 3 px per dp on a 1080
        // px screen: (1080 - 3 * 42) / 2 = 477 px wide, and the height adds 30dp for 477 + 90 =
        // 567 px.
        cardWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 14.0F) * 3) / 2;
        cardHeight = cardWidth + DisplayUtils.dp2px(context, 30.0F);
        cornerRadius = DisplayUtils.dp2px(context, 4.0F);
    }

    @Override
    public int getItemCount() {
        // An empty list still gives two rows, header and empty view; otherwise one header plus one
        // row per user, so 3 users give 4.
        if (CollectionUtils.isEmpty(users)) {
            return 2;
        }
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int t;
        if (position == 0) {
            t = TYPE_HEADER;
        } else {
            t = CollectionUtils.isEmpty(users) ? TYPE_EMPTY : TYPE_ITEM;
        }
        return t;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for setScrollEnabled and for sizing the empty row from the header bind.
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Header and empty rows span the whole grid width and each card takes one span, so
            // with a span count of 2 the cards sit two per line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_EMPTY
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        boolean isItem = false;
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            // The rewind row is shown only after setRewindUser has given a user; its link click
            // reports position 0 with action code 2.
            if (rewindUser != null) {
                header.container.setVisibility(View.VISIBLE);
                header.userView.setText(String.format(context.getString(R.string.sc_text_new_guide_vip_like_me_rewind), rewindUser.userName));
                header.rewindView.getPaint().setAntiAlias(true);//抗锯齿
                // ORs the underline flag into the existing paint flags so the other flags stay
                // set.
                header.rewindView.getPaint().setFlags(header.rewindView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
                header.rewindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemActionListener != null) {
                            itemActionListener.onItemClick(0, 2, holder.itemView);
                        }
                    }
                });
            } else {
                header.container.setVisibility(View.GONE);
            }
            if (UserManager.getInstance().getCurrentUser().isVipUser()) {
                header.tipsView.setText(R.string.sc_dialog_subscription_match_with_them);
            } else {
                // The placeholder character marks where the coin icon goes; indexOf finds it after
                // formatting, so the image span covers exactly that one character.
                String coinImg = "\ufffc " + UserManager.getInstance().refreshIntervalSeconds;
                String tips = String.format(context.getString(R.string.sc_text_spend_coins_1_person_60_coins), "1", coinImg);
                SpannableString spannableString = new SpannableString(tips);
                int index = tips.indexOf("\ufffc");
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.sc_icon_gold_coin_small);
                spannableString.setSpan(new CenteredImageSpan(drawable), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                header.tipsView.setText(spannableString);
            }
            // Posted so it runs after layout, when the header has a real height; the empty row is
            // then stretched to fill the RecyclerView below the header. It does nothing when no
            // empty row was created or the adapter is not attached.
            header.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && emptyHolder != null) {
                        ViewGroup.LayoutParams lp = emptyHolder.itemView.getLayoutParams();
                        lp.height = recyclerView.getHeight() - header.itemView.getHeight();
                        emptyHolder.itemView.setLayoutParams(lp);
                    }
                }
            });
            header.itemView.setOnTouchListener(null);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder empty = (EmptyViewHolder) holder;
            empty.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        // The empty row's button reports position 1 with action code 3.
                        itemActionListener.onItemClick(1, 3, holder.itemView);
                    }
                }
            });
            empty.itemView.setOnTouchListener(null);
        } else {
            isItem = true;
            if (holder instanceof LikeItemViewHolder) {
                final LikeItemViewHolder itemHolder = (LikeItemViewHolder) holder;
                // Card rows map to users[position - 1]; the holder is cached under that index
                // before the range and null checks.
                int modelPos = position - 1;
                holders.append(modelPos, itemHolder);
                if (modelPos < 0 || modelPos >= users.size()) {
                    return;
                }
                UserMatchModel model = getUser(modelPos);
                if (model == null) {
                    return;
                }
                // A model with isVisible false keeps its position, but its row view is GONE.
                itemHolder.itemView.setVisibility(model.isVisible ? View.VISIBLE : View.GONE);
                itemHolder.likeItemView.setMatchUser(model);
                // Click callbacks read getAdapterPosition() at tap time rather than the bound
                // position, so they follow the card after inserts or removes; the codes are 0 for
                // the card, 1 for the like icon and 4 for the exchange view.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemActionListener != null) {
                            itemActionListener.onItemClick(holder.getAdapterPosition() - 1, 0, holder.itemView);
                        }
                    }
                });
                itemHolder.likeItemView.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.startTimer("setOnClickListener");
                        if (itemActionListener != null) {
                            itemActionListener.onItemClick(holder.getAdapterPosition() - 1, 1, holder.itemView);
                        }
                    }
                });
                // Watches for a horizontal drag: it notes the down point and checks every move
                // against it. Returning false lets the events go on to the view's click handling
                // and to the parent.
                itemHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                downX = x;
                                downY = y;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int dx = x - downX;
                                int dy = y - downY;
                                // 产生了明显的位移
                                if ((Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) && Math.abs(dx) > Math.abs(dy)) {
                                    if (swipeListener != null) {
                                        setScrollEnabled(false);
                                        swipeListener.onItemTouched(itemHolder);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                itemHolder.exchangeView.setText(String.format("%s", UserManager.getInstance().refreshIntervalSeconds));
                itemHolder.exchangeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are dropped while ClickUtils.isFastClick() reports true.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if (itemActionListener != null) {
                            itemActionListener.onItemClick(holder.getAdapterPosition() - 1, 4, holder.itemView);
                        }
                    }
                });
                // Consumes the flag and rotates the card from 0 to -90 degrees about its centre
                // over 300 ms; FlipAnimationListener swaps in the user view at the edge-on point
                // and turns it back from 90 to 0, so the flip takes 600 ms. The pivot comes from
                // the fixed card size, because the view may not be laid out yet.
                if (pendingAnimation) {
                    pendingAnimation = false;
                    final float halfWidth = cardWidth / 2f;
                    final float halfHeight = cardHeight / 2f;
                    Animation rotate = new Rotate3DAnimation(context, 0, -90, halfWidth, halfHeight, -2, true);
                    rotate.setDuration(300);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setAnimationListener(new FlipAnimationListener(this, itemHolder, halfWidth, halfHeight, holder));
                    itemHolder.itemView.startAnimation(rotate);
                } else {
                    if (model.mIsCanBeViewed == 1) { // 可立即查看，正常显示
                        itemHolder.itemView.setBackgroundResource(R.drawable.background_white_round_corner_4dp);
                        itemHolder.likeItemView.setVisibility(View.VISIBLE);
                        itemHolder.payMask.setVisibility(View.GONE);
                    } else {
                        // Locked cards drop the white background and show the pay mask, with an
                        // image center-cropped and rounded to cornerRadius to match the card
                        // corners.
                        itemHolder.itemView.setBackgroundDrawable(null);
                        itemHolder.likeItemView.setVisibility(View.GONE);
                        itemHolder.payMask.setVisibility(View.VISIBLE);
                        // 使用Glide加载图片
                        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCorners(cornerRadius)));
                        Glide.with(context).load(R.drawable.sc_icon_pay_card).apply(options).into(itemHolder.lockMask);
                    }
                }
            }
        }
        // Tags the row view with true for card rows and false for header and empty rows.
        holder.itemView.setTag(isItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_like_user_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(context).inflate(R.layout.sc_layout_liked_list_empty, parent, false);
            // Remembered so the header's posted runnable can stretch it to the remaining height.
            emptyHolder = new EmptyViewHolder(view);
            return emptyHolder;
        } else {
            LikeItemViewHolder holder = new LikeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_like_user_item, parent, false));
            // Runs only when SDK_INT is above 21; the card and its pay mask get the same 4dp
            // elevation.
            if (Build.VERSION.SDK_INT > 21) {
                holder.itemView.setElevation(DisplayUtils.dp2px(context, 4.0F));
                holder.payMask.setElevation(DisplayUtils.dp2px(context, 4.0F));
            }
            // 设置Item宽高
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = cardWidth;
            lp.height = cardHeight;
            holder.itemView.setLayoutParams(lp);
            return holder;
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // do nothing
    }

    @Override
    public void onItemDismiss(int position) {
        // do nothing
    }

    /**
     * Returns the adapter's own list, not a copy; changing it sends no notification to the
     * RecyclerView.
     */
    public List<UserMatchModel> getUsers() {
        return users;
    }

    /**
     * Returns when ChallengeConfig.isLikeListGuidance is true; otherwise it marks the guidance
     * shown before animating, so a later call returns early. pos is a list index into holders.
     */
    final void playShakeAnimation(final int pos) {
        if (ChallengeConfig.isLikeListGuidance(context)) {
            return;
        }
        ChallengeConfig.markLikeListGuidanceShown(context);
        int dx = DisplayUtils.dp2px(context, 26.0F);
        int dy = DisplayUtils.dp2px(context, 2.0F);
        final LikeItemViewHolder itemHolder = (LikeItemViewHolder) holders.get(pos);
        // All three animators use eight keyframes over 3000 ms, about 429 ms per step: the card
        // tilts 6 degrees and moves 26dp right and 2dp down while the like icon fades in and out,
        // then mirrors this left and up while the dislike icon fades in and out.
        PropertyValuesHolder property1 = PropertyValuesHolder.ofFloat("rotation", 0, 6, 6, 0, 0, -6, -6, 0);
        PropertyValuesHolder property2 = PropertyValuesHolder.ofFloat("translationX", 0, dx, dx, 0, 0, -dx, -dx, 0);
        PropertyValuesHolder property3 = PropertyValuesHolder.ofFloat("translationY", 0, dy, dy, 0, 0, -dy, -dy, 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(itemHolder.itemView, property1, property2, property3);

        PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1, 1, 0, 0, 0, 0, 0);
        ObjectAnimator likeAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(itemHolder.likeIcon, propertyAlpha);

        PropertyValuesHolder dislikeAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 0, 0, 0, 0, 1, 1, 0);
        ObjectAnimator dislikeAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(itemHolder.dislikeIcon, dislikeAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        // translationZ is raised to 1 while the animation plays so the moving card draws above its
        // neighbours; at the end it drops back to 0 and both icons are hidden.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (Build.VERSION.SDK_INT >= 21) {
                    itemHolder.itemView.setTranslationZ(0.0f);
                }
                itemHolder.likeIcon.setVisibility(View.GONE);
                itemHolder.dislikeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (Build.VERSION.SDK_INT >= 21) {
                    itemHolder.itemView.setTranslationZ(1.0f);
                }
                itemHolder.likeIcon.setVisibility(View.VISIBLE);
                itemHolder.dislikeIcon.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.playTogether(objectAnimator, likeAlphaAnim, dislikeAlphaAnim);
        animatorSet.setDuration(3000);
        animatorSet.start();
    }


    /**
     * Passing null hides the rewind row; only the header row is rebound.
     */
    public void setRewindUser(UserMatchModel user) {
        rewindUser = user;
        notifyItemChanged(0);
    }

    public void setSwipeListener(ItemTouchListener listener) {
        swipeListener = listener;
    }


    /**
     * remove(Object) drops the first equal entry, which sits at the index just found. Example:
     * removing users[2] of 5 notifies removal of adapter position 3.
     */
    public void removeUser(UserMatchModel user) {
        int index = users.indexOf(user);
        if (index < 0) {
            return;
        }
        users.remove(user);
        if (CollectionUtils.isEmpty(users)) {
            // The last card is replaced by the empty view, so the item count stays the same.
            notifyItemChanged(1);
        } else {
            notifyItemRemoved(index + 1);
        }
    }

    /**
     * Returns null for an empty list or for an index outside 0 to size - 1 instead of throwing.
     */
    public UserMatchModel getUser(int index) {
        if (CollectionUtils.isEmpty(users)) {
            return null;
        }
        if (index >= 0 && index < users.size()) {
            return users.get(index);
        }
        return null;
    }

    /**
     * Both branches replace the whole list and rebind every row; an argument that
     * CollectionUtils.isEmpty accepts leaves only the header and empty rows.
     */
    public void setUsers(List<UserMatchModel> users) {
        if (CollectionUtils.isEmpty(users)) {
            this.users.clear();
            notifyDataSetChanged();
            return;
        }
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Sets the one-shot flip flag and rebinds the model's row at indexOf + 1.
     */
    public void setPendingAnimation(UserMatchModel model, boolean flag) {
        pendingAnimation = flag;
        int index = users.indexOf(model);
        notifyItemChanged(index + 1);
    }

    /**
     * pos is a list index, so the new row is pos + 1; for example, inserting at 0 into 3 users
     * inserts at adapter position 1.
     */
    public void addUser(int pos, UserMatchModel model) {
        users.add(pos, model);
        if (users.size() == 1) {
            // The empty view is replaced by the first card, so the item count stays the same.
            notifyItemChanged(1);
            return;
        }
        notifyItemInserted(pos + 1);
    }

    /**
     * Appends and rebinds all rows; an empty argument is ignored and sends no notification.
     */
    public void addUsers(List<UserMatchModel> users) {
        if (CollectionUtils.isEmpty(users)) {
            return;
        }
        this.users.addAll(users);
        notifyDataSetChanged();
    }


    private void setScrollEnabled(boolean enable) {
        // Does nothing until attached, or when the layout manager is not a ScrollableGridLayoutManager.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ScrollableGridLayoutManager) {
            ((ScrollableGridLayoutManager) layoutManager).setScrollEnabled(enable);
        }
    }

    public void setItemActionListener(LikeItemView.OnItemClickListener listener) {
        itemActionListener = listener;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tipsView;
        TextView userView;
        TextView rewindView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_like_header_rewind);
            tipsView = itemView.findViewById(R.id.tv_like_header_view_tips);
            userView = itemView.findViewById(R.id.tv_like_header_user);
            rewindView = itemView.findViewById(R.id.tv_like_header_rewind);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView actionButton;

        EmptyViewHolder(View itemView) {
            super(itemView);
            actionButton = itemView.findViewById(R.id.tv_empty_btn);
        }
    }

    /**
     * Card holder; its ItemSwipeCallback methods show the like icon for rightward movement and the
     * dislike icon for leftward movement.
     */
    public class LikeItemViewHolder extends RecyclerView.ViewHolder implements ItemSwipeCallback {
        View itemRoot;
        LikeItemView likeItemView;
        View payMask;
        ImageView likeIcon;
        ImageView dislikeIcon;
        ImageView lockMask;
        TextView exchangeView;

        LikeItemViewHolder(View itemView) {
            super(itemView);
            // The item view itself; the flip listeners rotate and restyle it.
            itemRoot = itemView;
            likeItemView = itemView.findViewById(R.id.like_item_view);
            likeIcon = itemView.findViewById(R.id.iv_like_user_like);
            dislikeIcon = itemView.findViewById(R.id.iv_like_user_dislike);
            payMask = itemView.findViewById(R.id.ll_like_user_pay_mask);
            lockMask = itemView.findViewById(R.id.iv_item_like_mask);
            // Clickable so the pay mask consumes taps instead of passing them to views beneath it.
            payMask.setClickable(true);
            exchangeView = itemView.findViewById(R.id.tv_like_user_exchange);
        }

        @Override
        public void onSwipeReset() {
            likeIcon.setVisibility(View.GONE);
            dislikeIcon.setVisibility(View.GONE);
            setScrollEnabled(true);
        }

        @Override
        public void onSwipeMoved(float xfraction, float yfraction, int direction, boolean doing) {
            // Alpha reaches 1 after a third of the card width: with width 477, a shift of 159
            // gives min(1, 159 / 477 * 3) = 1.0 and 80 gives about 0.5. A positive shift shows
            // only the like icon, a negative one only the dislike icon, and zero hides both.
            float fraction = Math.min(1.0f, Math.abs(xfraction) / itemRoot.getWidth() * 3);
            if (xfraction > 0) {
                likeIcon.setVisibility(View.VISIBLE);
                dislikeIcon.setVisibility(View.GONE);
                likeIcon.setAlpha(fraction);
            } else if (xfraction == 0) {
                likeIcon.setVisibility(View.GONE);
                dislikeIcon.setVisibility(View.GONE);
            } else {
                dislikeIcon.setAlpha(fraction);
                dislikeIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSwipeFinished() {}
    }
}
