/*
 * Feeds a RecyclerView with a fixed like-tip header at position 0 followed by one gift row per
 * StrangerUser, so adapter position p shows users index p - 1. Gift rows draw each user's progress
 * and follow the shared MultiCountdown: each bind passes the user's id and remaining time to it,
 * and one listener per holder writes each tick back into the bound user, redraws progress and
 * reports the row when the time reaches 0. Holder attach and detach add and remove that listener.
 * The header shows the like count with a scale pulse when it changes and a shimmer for VIP users.
 * Clicks go to the IndexChangeListener: the header reports 0 and 0, a gift row its users index and
 * 1.
 */
package com.cydelor.challenge.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.widget.SectorProgressView;
import com.cydelor.common.utils.CollectionUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

public class StrangerGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, so binds read whatever that list holds at
     * bind time.
     */
    private List<StrangerUser> users;
    private OnCountdownFinishedListener countdownListener;
    private LayoutInflater inflater;

    private IndexChangeListener itemClickListener;

    /**
     * Changed only through setLikeNumber, which rejects negative values.
     */
    private long likeNumber;

    public long getLikeNumber() {
        return likeNumber;
    }


    /**
     * The position passed is the users index, already shifted down by one for the header.
     */
    public interface OnCountdownFinishedListener {
        void onCountdownFinished(int position);
    }


    /**
     * Only position 0 gets the like-tip type; every other position is a gift row.
     */
    public static final int TYPE_LIKE_TIP = 0;
    public static final int TYPE_GIFT_ITEM = 1;


    public StrangerGiftAdapter(Context context, List<StrangerUser> users) {
        this.users = users;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The first row is always the like tip
        return !CollectionUtils.isEmpty(users) ? users.size() + 1 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof GiftItemViewHolder) {
            final GiftItemViewHolder itemViewHolder = (GiftItemViewHolder) holder;
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read at click time rather than captured at bind, so the
                        // index stays right after the list shifts; minus one skips the header.
                        itemClickListener.onIndexChanged(itemViewHolder.getAdapterPosition() - 1, 1);
                    }
                }
            });

            // A null user ends the bind early, so the holder keeps its earlier user and progress.
            final StrangerUser user = users.get(position - 1);
            if (user == null) {
                return;
            }

            itemViewHolder.user = user;
            itemViewHolder.progressView.setProgress(user.getProgress());
            MultiCountdown.getInstance().setCounter(user.getUniqueId(), user.mRemainTime);

            // The listener is made once per holder. It reads the holder's currently bound user,
            // and later binds only reset the counter.
            if (itemViewHolder.countdownListener == null) {
                itemViewHolder.countdownListener = new MultiCountdown.CounterListener() {
                    @Override
                    public void onCounterTick(String uniqueId, long remainTime) {
                        // The holder's current user is read on each tick, so after a rebind ticks
                        // for the previous user's id fail the id check and are ignored.
                        StrangerUser boundUser = itemViewHolder.user;
                        if (uniqueId.equals(boundUser.getUniqueId())) {
                            // Storing the remaining time in the model lets a later bind hand the
                            // counter the latest value.
                            boundUser.mRemainTime = remainTime;

                            itemViewHolder.progressView.setProgress(boundUser.getProgress());

                            // The finish callback fires only on a tick that reports exactly 0.
                            if (remainTime == 0 && countdownListener != null) {
                                countdownListener.
                                        onCountdownFinished(itemViewHolder.getAdapterPosition() - 1);
                            }
                        }
                    }
                };
                // The first gift bind of a holder registers here, since the listener does not
                // exist yet when an earlier attach ran.
                MultiCountdown.getInstance().addListener(itemViewHolder.countdownListener);
            }
        } else if (holder instanceof LikeTipViewHolder) {
            final LikeTipViewHolder tipViewHolder = (LikeTipViewHolder) holder;
            tipViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onIndexChanged(0, 0);
                    }
                }
            });

            // The pulse, doubling the text then returning to full size over 600 ms, is built once
            // per holder and reused on later binds.
            if (tipViewHolder.likeAnimator == null) {
                ObjectAnimator bigAnimX = ObjectAnimator.ofFloat(tipViewHolder.likeNumberText,
                        "scaleX", 1.0f, 2.0f, 1.0f).setDuration(600);
                ObjectAnimator bigAnimY = ObjectAnimator.ofFloat(tipViewHolder.likeNumberText,
                        "scaleY", 1.0f, 2.0f, 1.0f).setDuration(600);

                tipViewHolder.likeAnimator = new AnimatorSet();
                tipViewHolder.likeAnimator.playTogether(bigAnimX, bigAnimY);
            }

            // The tag holds the previously shown count, so a change can be animated
            long lastLikeNumber = tipViewHolder.likeNumberText.getTag() == null ?
                    likeNumber : (Long) tipViewHolder.likeNumberText.getTag();
            tipViewHolder.likeNumberText.setText(FormatUtils.formatCappedCount(likeNumber));
            tipViewHolder.likeNumberText.setTag(likeNumber);

            boolean isVip = UserManager.getInstance().getCurrentUser().isVipUser();

            // A non-VIP user with no likes sees the empty icon; a VIP user sees the number even at
            // 0.
            if (likeNumber <= 0 && !isVip) {
                tipViewHolder.likeNumberShimmer.setVisibility(View.GONE);
                tipViewHolder.noLikeIcon.setVisibility(View.VISIBLE);
            } else {
                tipViewHolder.likeNumberShimmer.setVisibility(View.VISIBLE);
                tipViewHolder.noLikeIcon.setVisibility(View.GONE);
            }

            if (isVip) {
                tipViewHolder.likeNumberShimmer.startShimmerAnimation();
            } else {
                tipViewHolder.likeNumberShimmer.stopShimmerAnimation();
            }

            if (lastLikeNumber != likeNumber) {
                tipViewHolder.likeAnimator.start();
            } else {
                // When the count is unchanged, a still-running pulse is ended so the text returns
                // to its final scale.
                if (tipViewHolder.likeAnimator.isStarted()) {
                    try {
                        tipViewHolder.likeAnimator.end();
                        tipViewHolder.likeAnimator.cancel();
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        if (viewType == TYPE_LIKE_TIP) {
            return new LikeTipViewHolder(inflater.inflate(R.layout.item_user_in_match_like_tip,
                    parent, false));
        } else {
            return new GiftItemViewHolder(inflater.inflate(R.layout.item_user_in_match_gift,
                    parent, false));
        }
    }

    public void setItemClickListener(IndexChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Negative values and the current value are ignored, so only a real change refreshes row 0,
     * the header.
     */
    public void setLikeNumber(int likeNumber) {
        if (likeNumber >= 0 && this.likeNumber != likeNumber) {
            this.likeNumber = likeNumber;

            notifyItemChanged(0);
        }
    }

    public void setCountdownListener(OnCountdownFinishedListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_LIKE_TIP;
        }

        return TYPE_GIFT_ITEM;
    }

    public class GiftItemViewHolder extends RecyclerView.ViewHolder {
        public SectorProgressView progressView;
        /**
         * Null until the first gift bind of this holder creates it.
         */
        MultiCountdown.CounterListener countdownListener;
        StrangerUser user;

        GiftItemViewHolder(View view) {
            super(view);
            // The attach listener reads the field when it fires, so it always uses the listener
            // created by the latest bind.
            progressView = view.findViewById(R.id.view_item_progress);
            // The countdown holds the row's listener only while the row is in a window, so a
            // closed list leaves none behind. The remove before the add keeps one registration
            // when the bind has already added it.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    MultiCountdown.getInstance().removeListener(countdownListener);
                    MultiCountdown.getInstance().addListener(countdownListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    MultiCountdown.getInstance().removeListener(countdownListener);
                }
            });
        }
    }

    public class LikeTipViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        ImageView noLikeIcon;
        ShimmerLayout likeNumberShimmer;
        TextView likeNumberText;

        /**
         * Created lazily on the first header bind.
         */
        AnimatorSet likeAnimator;

        LikeTipViewHolder(View view) {
            super(view);

            rootView = view;

            noLikeIcon = view.findViewById(R.id.iv_match_like_number_none);
            likeNumberShimmer = view.findViewById(R.id.fl_match_like_number);
            likeNumberText = view.findViewById(R.id.tv_match_list_like_number);
        }
    }
}
