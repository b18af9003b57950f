/*
 * The base constructor creates the six part views, gives five of them fixed resource ids and sets
 * the tip's text to "AD". It then calls arrange so the subclass places the parts. The getters
 * expose the parts for a network's assets to be bound into. The text accessors read and write the
 * title, description and call-to-action views directly.
 */
package com.cydelor.plutussdk.channel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cydelor.plutussdk.R;

/**
 * The layout a native unit fills with a network's assets: icon, title, description, media,
 * call-to-action and the "AD" tip. Subclasses arrange the parts.
 */
public abstract class AdContentView extends RelativeLayout {
    protected final FrameLayout adIconView;
    protected final TextView titleView;
    protected final TextView descView;
    protected final RelativeLayout mediaView;
    protected final TextView callToActionView;
    protected final TextView adTipView;

    protected AdContentView(Context context) {
        super(context);
        adIconView = new FrameLayout(context);
        titleView = new TextView(context);
        descView = new TextView(context);
        mediaView = new RelativeLayout(context);
        callToActionView = new TextView(context);
        adTipView = new TextView(context);
        adTipView.setText("AD");
        // The icon container gets no id; only the five views below do.
        titleView.setId(R.id.ad_title);
        descView.setId(R.id.ad_desc);
        mediaView.setId(R.id.ad_media);
        callToActionView.setId(R.id.ad_btn);
        adTipView.setId(R.id.ad_tip);
        // arrange runs inside this constructor, before any subclass field initializer or
        // constructor body, so a subclass's arrange may use only these inherited parts and not
        // fields of its own.
        arrange();
    }

    /** Adds the parts to this view in the subclass's order. */
    protected abstract void arrange();

    /**
     * Returns a new, unattached vertical LinearLayout on each call, for the subclass to fill and
     * add.
     */
    protected LinearLayout column() {
        LinearLayout col = new LinearLayout(getContext());
        col.setOrientation(LinearLayout.VERTICAL);
        return col;
    }

    public FrameLayout getAdIconView() { return adIconView; }
    public TextView getTitleView() { return titleView; }
    public TextView getDescView() { return descView; }
    public RelativeLayout getMediaView() { return mediaView; }
    public View getCallToActionView() { return callToActionView; }
    public View getAdTipView() { return adTipView; }

    /**
     * Gives an empty string, not null, while no text has been set, since a new TextView starts
     * with empty text.
     */
    public String getTitle() { return titleView.getText().toString(); }
    public void setTitle(String title) { titleView.setText(title); }
    public String getDesc() { return descView.getText().toString(); }
    public void setDesc(String desc) { descView.setText(desc); }
    public String getCallToAction() { return callToActionView.getText().toString(); }
    public void setCallToAction(String text) { callToActionView.setText(text); }
}
