/*
 * Shows a row of game cards in a RecyclerView and tracks one game invite at a time. setInviteInfo
 * stores a copy of the invite, and every bind compares it with each card's gameId to choose a
 * display state. Button clicks report to a ChatEventListener and then trigger rebinds. Partial
 * rebinds carry payload 0 or 1 to run a card's shrink-to-spinner or expand-to-countdown animation.
 * Each GameViewHolder turns an integer state (-1, 0, 1, 2, 3) into view visibility and a
 * countdown. The adapter reads its shared fields inviteInfo, selectedPosition and gameListener on
 * every bind.
 */
package com.cydelor.challenge.push.im.emoji;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.callback.ChatEventListener;
import com.cydelor.challenge.util.ViewAnimations;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.playland.GameModel;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.widget.CircleProgressBarView;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {

    /**
     * Countdown length in seconds and the progress bar's maximum. It is static and not final, so
     * it is shared by every adapter and holder instance.
     */
    public static int MAX_PROGRESS = 60;
    List<GameModel> games;
    public ChatEventListener gameListener;
    /**
     * The card at this position has its foreground overlay hidden, and every other card shows it.
     * The default is 1, not 0.
     */
    public int selectedPosition = 1;
    /**
     * Holds at most one invite. It is replaced by setInviteInfo and set to null by clearInviteInfo
     * and by the cancel, accept and refuse buttons.
     */
    private GameInviteInfo inviteInfo;

    /**
     * Measured once per onCreateViewHolder as 4dp in pixels. Because creation always comes before
     * binding a holder, it is set before the first Glide load uses it.
     */
    private int cornerRadius;

    public GameListAdapter(List<GameModel> games) {
        this.games = games;
    }

    /**
     * Rebinds every item, because both the newly selected card and the previously selected card
     * change their overlay.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * When no invite is held, it returns without notifying, which avoids a full rebind.
     */
    public void clearInviteInfo() {
        if (inviteInfo == null) {
            return;
        }
        inviteInfo = null;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 both when there is no invite and when no game matches. A caller cannot tell either
     * case apart from a real match at index 0.
     */
    public int getInviteIndex() {
        if (inviteInfo == null) {
            return 0;
        }
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).gameId.equals(inviteInfo.gameId)) {
                return i;
            }
        }
        return 0;
    }

    public int getInviteState() {
        return inviteInfo == null ? 0 :inviteInfo.state;
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(games)) {
            return 0;
        }
        return games.size();
    }

    /**
     * Both sides are in seconds, because the network time is divided by 1000. For example,
     * expiredTime 1000 is valid at 999.9 s (999 after integer division) but not at 1000.
     */
    public boolean hasValidInvite() {
        return inviteInfo != null && inviteInfo.expiredTime > NetworkTime.getCurrentTime() / 1000;
    }

    /**
     * Sends payload 1 to the invite's card, which makes onBindViewHolder run overLoadingAnimation.
     * An unknown gameId falls back to index 0 through getGameIndex.
     */
    public void notifyInviteChanged() {
        if (inviteInfo != null) {
            notifyItemChanged(getGameIndex(inviteInfo.gameId),1);
        }
    }

    public boolean isInvitePending() {
        return hasValidInvite() && inviteInfo.state == 1;
    }

    /**
     * Stores the result of copy(), not the caller's object. For an own pending invite (state 1,
     * isMyInvite), it first sends the payload-1 animation to that card. In every case it ends with
     * a full rebind, so each card recomputes its state.
     */
    public void setInviteInfo(GameInviteInfo inviteInfo) {
        if (inviteInfo != null) {
            LogUtils.logDebug("ChatGame","refresh game ："  + inviteInfo.toString());
            this.inviteInfo = inviteInfo.copy();
            if (this.inviteInfo != null && this.inviteInfo.state == 1 && this.inviteInfo.isMyInvite) {
                notifyInviteChanged();
            }
        } else {
            LogUtils.logDebug("ChatGame","refresh game ： "  + "null");
            this.inviteInfo = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_layout_game_view, parent, false);

        this.cornerRadius = DisplayUtils.dp2px(parent.getContext(), 4f);

        return new GameViewHolder(view);
    }

    /**
     * Linear scan that returns the first match, or 0 when nothing matches. It assumes games is
     * non-null and that every gameId is non-null.
     */
    public int getGameIndex(String gameId) {
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).gameId.equals(gameId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A partial rebind with a payload only runs an animation and leaves images, listeners and the
     * overlay as they were. An empty payload list falls through to the full bind.
     */
    @Override
    public void onBindViewHolder(GameViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, after converting it to a string and parsing it as an
            // integer. Any value other than 0 or 1 does nothing.
            if (FormatUtils.parseInt(String.valueOf(payloads.get(0))) == 0) {
                LogUtils.logError("onBindViewHolder", "beginLoadingAnimation:" + position);
                holder.beginLoadingAnimation();
            } else if (FormatUtils.parseInt(String.valueOf(payloads.get(0))) == 1) {
                LogUtils.logError("onBindViewHolder", "overLoadingAnimation");
                holder.overLoadingAnimation();
            }
        }
    }

    /**
     * A full bind loads the image, sets the overlay and chooses a state from the invite and the
     * gameId. It then rewires all four buttons and finally adjusts play and cancel through
     * updateButtons.
     */
    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        GameModel item = games.get(position);
        // The assignment inside the condition records the bound gameId on the holder before the
        // test. refreshView logs it, and so does updateButtons.
        if (!StringUtils.isEmpty(holder.gameId = item.gameId) && item.backgroundImageRes >= 0) {
            // Each card's image is center-cropped and then rounded with the 4dp radius measured in
            // onCreateViewHolder.
            RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                    new CenterCrop(),
                    new RoundedCorners(cornerRadius)
            ));
            Glide.with(holder.itemView.getContext()).load(GameModel.getGameImag(item.gameId)).apply(options).into(holder.gameImage);
        } else {
            holder.setState(-1);
        }

        // The holder gets the adapter's current listener on every full bind. A listener set later
        // through setListener reaches existing holders only when they are next bound.
        holder.setCallback(gameListener);

        // The overlay is hidden both by visibility and by alpha 0, so a later animation of either
        // property starts from a known value.
        if (selectedPosition == position) {
            holder.fullForeground.setVisibility(View.GONE);
            holder.fullForeground.setAlpha(0);
        }
        else {
            holder.fullForeground.setVisibility(View.VISIBLE);
            holder.fullForeground.setAlpha(1);
        }


        // The invite affects only its own card, and only while the current time in seconds is
        // below expiredTime. Own pending invites become state 2 and incoming ones
        // state 3. Seconds left = expiredTime - now, e.g. 1000 - 940 = 60. A result of 0 or less
        // keeps the holder's previous progress.
        if (inviteInfo != null && inviteInfo.gameId.equals(games.get(position).gameId) && (NetworkTime.getCurrentTime() / 1000 < inviteInfo.expiredTime)) {
            if (inviteInfo.isMyInvite) {
                if (inviteInfo.state == 1) {
                    holder.refreshView(2, (int) (inviteInfo.expiredTime - NetworkTime.getCurrentTime() / 1000));
                } else {
                    holder.setState(0);
                }
            } else {
                if (inviteInfo.state == 1) {
                    holder.refreshView(3, (int) (inviteInfo.expiredTime - NetworkTime.getCurrentTime() / 1000));
                } else {
                    holder.setState(0);
                }
            }
        } else if (StringUtils.isEmpty(item.gameId)) {
            holder.setState(-1);
        } else {
            holder.setState(0);
        }

            // Each click listener captures the position passed to this bind. The listeners are
            // replaced on every full bind.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored. When the network is unavailable, a toast is
                    // shown and the card's state is left unchanged.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(holder.itemView.getContext())) {
                        ToastUtils.showShortToast(holder.itemView.getContext(), R.string.toast_network_error_and_retry);
                        return;
                    }

                    if (holder.callback != null) {
                        holder.callback.onMessageFailed(games.get(position).gameId);
                    }
                    // Payload 0 makes the partial bind run beginLoadingAnimation. This happens
                    // after the listener call, whether or not a callback exists.
                    notifyItemChanged(position,0);

                }
            });

            // Cancel, accept and refuse all follow the same pattern: they drop the invite, rebind
            // every card, then call a different listener method with this card's gameId.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // The field is cleared directly rather than through clearInviteInfo, so the
                    // full rebind happens even if the invite was already null. The listener then
                    // sees the adapter with no invite.
                    inviteInfo = null;

                    LogUtils.logDebug("ChatGame","refresh game ： "  + "null");

                    notifyDataSetChanged();

                    if (holder.callback != null) {
                        holder.callback.onMessageSent(games.get(position).gameId);
                    }
                }
            });

        // Accepting an incoming invite reports through onMessageRead.
        holder.acceptButton.setOnClickListener((View v) -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            inviteInfo = null;

            LogUtils.logDebug("ChatGame","refresh game ： "  + "null");

            notifyDataSetChanged();

            if (holder.callback != null) {
                holder.callback.onMessageRead(games.get(position).gameId);
            }
        });

        // Refusing an incoming invite reports through onMessageDeleted.
        holder.refuseButton.setOnClickListener((View v) -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            inviteInfo = null;

            LogUtils.logDebug("ChatGame","refresh game ： "  + "null");

            notifyDataSetChanged();
            if (holder.callback != null) {
                holder.callback.onMessageDeleted(games.get(position).gameId);
            }
        });

        // Runs last, so its play and cancel visibility overrides what refreshView set above.
        updateButtons(item.gameId, holder);
    }

    @Override
    public void onViewAttachedToWindow(GameViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void setListener(ChatEventListener gameListener) {
        this.gameListener = gameListener;
    }

    /**
     * Returns null for an empty list or when nothing matches. This differs from getGameIndex,
     * which returns 0.
     */
    public GameModel findGame(String gameId) {
        if (CollectionUtils.isEmpty(games)) {
            return null;
        }
        for (GameModel gameModel : games) {
            if (gameModel.gameId.equals(gameId)) {
                return gameModel;
            }
        }
        return null;
    }

    /**
     * Looks only at the invite's state and gameId, not at expiredTime. A state-1 invite for this
     * game hides play. Cancel is shown only if the invite is the user's own. Every other case
     * shows play and hides cancel.
     */
    public void updateButtons(String gameId, GameViewHolder holder) {
        LogUtils.logDebug("showGameState", "gameId:" + gameId + ", gameViewHolder:" + holder.gameId);
        if (inviteInfo != null && inviteInfo.state == 1 && inviteInfo.gameId.equals(gameId)) {
            if (inviteInfo.isMyInvite) {
                holder.playButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
            }
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
        }
    }


    /**
     * Holds one card's views, the gameId last bound to it, the seconds left in the countdown, and
     * the last state passed to refreshView.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImage;
        FrameLayout countDownContainer;
        FrameLayout loadingBackground;
        CircleProgressBarView progressBar;
        FrameLayout bottomContainer;
        TextView playButton;
        TextView cancelButton;
        TextView refuseButton;
        TextView acceptButton;
        View buttonContainer;
        View comingSoonView;
        View loadingView;
        ImageView cardLoadingImage;
        View fullForeground;
        String gameId = "";
        public ChatEventListener callback;
        /**
         * Remaining countdown seconds. It is changed only by positive values, so 0 or less keeps
         * the previous value.
         */
        int progress = 60;

        /**
         * The last state applied. beginLoadingAnimation checks it when its animation ends.
         */
        private int buttonState = 0;

        GameViewHolder(View view) {
            super(view);
            gameImage = view.findViewById(R.id.iv_game_image);
            countDownContainer = view.findViewById(R.id.fl_game_time_count_down);
            loadingBackground = view.findViewById(R.id.fl_loading_background);
            buttonContainer = view.findViewById(R.id.ll_game_button_container);
            loadingView = view.findViewById(R.id.view_fl_loading);
            cardLoadingImage = view.findViewById(R.id.iv_game_card_loading);
            // The progress bar is looked up inside the countdown container rather than the whole
            // item view.
            progressBar = countDownContainer.findViewById(R.id.circle_progress_bar);
            bottomContainer = view.findViewById(R.id.fl_bottom);
            playButton = view.findViewById(R.id.tv_game_button_play);
            cancelButton = view.findViewById(R.id.tv_game_button_cancel);
            refuseButton = view.findViewById(R.id.tv_game_button_refuse);
            acceptButton = view.findViewById(R.id.tv_game_button_accept);
            comingSoonView = view.findViewById(R.id.ll_game_coming_soon);
            fullForeground = view.findViewById(R.id.view_full_fore_ground);
            // A new holder starts in the idle state, with the play button visible and no
            // countdown.
            setState(0);
        }

        /**
         * A non-positive argument restarts at the full MAX_PROGRESS seconds. A new animator
         * listener replaces any earlier one on the bar.
         */
        private void startCountdown(int progress) {
            if (progress > 0) {
                this.progress = progress;
            } else {
                this.progress = MAX_PROGRESS;
            }
            progressBar.setMaxProgress(MAX_PROGRESS);
            progressBar.setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Notifies the adapter-level gameListener, not the holder's callback, each
                    // time the bar's animation ends.
                    if (gameListener != null) {
                        gameListener.onConnected();
                    }
                    // The card returns to idle only if the bar actually reached the maximum. An
                    // animation that ends short of it leaves the state alone.
                    if (progressBar.getProgress() == MAX_PROGRESS) {
                        setState(0);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The bar receives elapsed seconds rather than remaining ones. For example, 45 s left
            // with MAX 60 gives setProgress(15), and a full 60 gives 0.
            progressBar.setProgress(MAX_PROGRESS - this.progress);
        }

        /**
         * Over 300 ms, loadingView shrinks linearly from the play button's width to its height,
         * turning a pill into a circle. Then the spinner image starts rotating.
         */
        public void beginLoadingAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.0f).setDuration(300L);
            // For example, a button 200 px wide and 40 px high gives delta 160, so at half way the
            // width is 200 - 80 = 120, ending at 40.
            final int delta = playButton.getWidth() - playButton.getHeight();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                    layoutParams.width = (playButton.getWidth() - (int) ((float)animation.getAnimatedValue() * delta));
                    loadingView.setLayoutParams(layoutParams);
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cardLoadingImage.clearAnimation();
                    playButton.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                    layoutParams.width = playButton.getWidth();
                    loadingView.setLayoutParams(layoutParams);
                    loadingView.setBackgroundResource(R.drawable.sc_shape_gradient_with_corner_20);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                    layoutParams.width = playButton.getHeight();
                    layoutParams.height = playButton.getHeight();
                    loadingView.setLayoutParams(layoutParams);
                    loadingView.setBackgroundResource(R.drawable.sc_shape_gradient_with_corner_20);
                    ViewAnimations.startRotation(cardLoadingImage);

                    // The card switches to the loading state 1 only if it is in state 2 when the
                    // shrink ends. In any other state, the spinner runs without a state change.
                    if (buttonState == 2) {
                        setState(1);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            loadingBackground.setVisibility(View.VISIBLE);
            animator.start();
        }

        /**
         * The reverse of beginLoadingAnimation. loadingView starts as a circle the button's
         * height, then widens over 300 ms. The spinner stops, the loading layer hides, and the
         * card enters the countdown state 2 through setState.
         */
        public void overLoadingAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.0f).setDuration(300L);
            final int delta = playButton.getWidth() - playButton.getHeight();
            final int minWidth = DisplayUtils.dp2px(loadingView.getContext(), 30f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                    // The width starts at 30dp rather than at the button height. For example, with
                    // minWidth 90 px and delta 160, it grows from 90 to 250.
                    layoutParams.width = minWidth + (int) (((float)animation.getAnimatedValue()) * delta);
                    loadingView.setLayoutParams(layoutParams);
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                    layoutParams.width = playButton.getHeight();
                    layoutParams.height = playButton.getHeight();
                    loadingView.setLayoutParams(layoutParams);
                    loadingView.setBackgroundResource(R.drawable.sc_shape_emotion_keyboard_bg);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    cardLoadingImage.clearAnimation();
                    loadingBackground.setVisibility(View.GONE);
                    // setState passes MAX_PROGRESS, so the countdown always restarts from the full
                    // 60 seconds here.
                    setState(2);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

        void setCallback(ChatEventListener gameCallback) {
            this.callback = gameCallback;
        }

        /**
         * Always resets the countdown to MAX_PROGRESS, because the value passed is positive.
         */
        public void setState(int state) {
            refreshView(state, MAX_PROGRESS);
        }

        /**
         * States: -1 shows the coming-soon view, and 0 is idle with play visible. 1 shows the
         * loading layer with no countdown. 2 is an own invite, with countdown and cancel. 3 is an
         * incoming invite, with countdown and the accept/refuse container. Any other value updates
         * the progress and buttonState but changes no view.
         */
        public void refreshView(int state, int progress) {
            LogUtils.logDebug("refreshView", "gameID:" + this.gameId + ",state:" + state);
            if (progress > 0) {
                this.progress = progress;
            }
            buttonState = state;
            if (state != -1) {
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            if (state == 3) {
                                comingSoonView.setVisibility(View.GONE);
                                gameImage.setVisibility(View.VISIBLE);
                                countDownContainer.setVisibility(View.VISIBLE);
                                bottomContainer.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                loadingBackground.setVisibility(View.GONE);
                                buttonContainer.setVisibility(View.VISIBLE);
                                startCountdown(this.progress);
                            }
                        } else {
                            comingSoonView.setVisibility(View.GONE);
                            gameImage.setVisibility(View.VISIBLE);
                            countDownContainer.setVisibility(View.VISIBLE);
                            bottomContainer.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            loadingBackground.setVisibility(View.GONE);
                            buttonContainer.setVisibility(View.GONE);
                            startCountdown(this.progress);
                        }
                    } else {
                        comingSoonView.setVisibility(View.GONE);
                        gameImage.setVisibility(View.VISIBLE);
                        countDownContainer.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        loadingBackground.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.GONE);
                        progressBar.cancelAnimation();
                    }
                } else {
                    comingSoonView.setVisibility(View.GONE);
                    gameImage.setVisibility(View.VISIBLE);
                    countDownContainer.setVisibility(View.GONE);
                    bottomContainer.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    loadingBackground.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    progressBar.cancelAnimation();
                }
            } else {
                // Only four views are changed here. Play, cancel, loading and the button container
                // keep whatever the previous state left.
                comingSoonView.setVisibility(View.VISIBLE);
                gameImage.setVisibility(View.GONE);
                countDownContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                progressBar.cancelAnimation();
            }
        }
    }
}
