package com.cydelor.justshot.templateedit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.justshot.templateedit.bean.CloudBean;

import sweetsnap.lite.snapchat.R;

/**
 * Title bar of the template edit screens: a back button, the save button and a badge that marks a
 * style the user has not unlocked yet (only for templates that are not free).
 */
public class TemplateEditorTitleBar extends FrameLayout {
    /** Clicks on the bar's buttons. */
    public interface TitleBarListener {
        void onBackClick();

        void onSaveClick();
    }

    /** What follows a finished save: onNext goes on (to sharing); onAdShown reports an ad stage. */
    public interface SaveListener {
        void onNext();

        void onAdShown(int stage);
    }

    private final ImageView backView;
    private final ImageView lockBadge;
    private final ImageView saveView;
    private TitleBarListener listener;
    private CloudBean cloudBean;
    private boolean free;

    public TemplateEditorTitleBar(Context context) {
        this(context, null);
    }

    public TemplateEditorTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = dp(44);
        backView = new ImageView(context);
        backView.setImageResource(android.R.drawable.ic_menu_revert);
        backView.setId(R.id.iv_back);
        backView.setContentDescription("Back");
        addView(backView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));

        saveView = new ImageView(context);
        saveView.setId(R.id.iv_save);
        saveView.setImageResource(android.R.drawable.ic_menu_save);
        saveView.setContentDescription("Save");
        saveView.setBackgroundColor(Color.parseColor("#FF8C42FF"));
        saveView.setPadding(dp(14), 0, dp(14), 0);
        LayoutParams saveParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(32),
                Gravity.END | Gravity.CENTER_VERTICAL);
        saveParams.setMarginEnd(dp(12));
        addView(saveView, saveParams);

        lockBadge = new ImageView(context);
        lockBadge.setImageResource(R.drawable.template_ic_pro);
        LayoutParams badgeParams = new LayoutParams(dp(16), dp(16), Gravity.END | Gravity.TOP);
        badgeParams.setMarginEnd(dp(6));
        badgeParams.topMargin = dp(2);
        addView(lockBadge, badgeParams);
        lockBadge.setVisibility(GONE);

        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        saveView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSaveClick();
            }
        });
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    /** A free template shows no lock badge, whatever style is chosen. */
    public void setFree(boolean free) {
        this.free = free;
        refresh();
    }

    public CloudBean getCloudBean() {
        return cloudBean;
    }

    public void setCloudBean(CloudBean cloudBean) {
        this.cloudBean = cloudBean;
    }

    /** Shows the lock badge when the chosen style of a paid template is neither free nor unlocked. */
    public void refresh() {
        boolean locked = !free && cloudBean != null && !cloudBean.isFree() && !cloudBean.isUnlock();
        lockBadge.setVisibility(locked ? VISIBLE : GONE);
    }

    /** Called once the picture is saved: no ad is shown here, so the flow goes straight on. */
    public void setSaveListener(SaveListener saveListener) {
        if (saveListener != null) {
            saveListener.onNext();
        }
    }

    public void setSaveButtonClickable(boolean clickable) {
        saveView.setClickable(clickable);
        saveView.setEnabled(clickable);
        saveView.setAlpha(clickable ? 1f : 0.5f);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSaveVisible(boolean visible) {
        saveView.setVisibility(visible ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
