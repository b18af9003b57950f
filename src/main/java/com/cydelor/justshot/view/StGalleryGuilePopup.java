/*
 * Guide popup with a preview video. startPreview plays a bundled video into the layout's
 * TextureView and hides the still preview image once the player is prepared. The player is
 * released when the popup is dismissed.
 */
package com.cydelor.justshot.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.AppConfig;
import com.cydelor.justshot.video.player.VideoPlayer;
import com.cydelor.util.ViewAnimUtils;

import sweetsnap.lite.snapchat.R;

public class StGalleryGuilePopup extends AnimatedPopup {
    /**
     * Created by startPreview, and released and cleared by releasePlayer.
     */
    private VideoPlayer player;
    private TextureView textureView;
    private ImageView previewImage;

    public StGalleryGuilePopup(Activity activity) {
        super(activity);
    }

    private void hidePreview(MediaPlayer mp) {
        previewImage.setVisibility(View.GONE);
    }

    private void onGotClicked(View v) {
        animate(false, true);
    }

    @Override
    public void initContent(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.st_gallery_guile_layout, null);
        LinearLayout llGot = view.findViewById(R.id.ll_got);

        ViewAnimUtils.startScaleAnimation(llGot, 0.4f, 0.85f);

        llGot.setOnClickListener(this::onGotClicked);
        contentView = view.findViewById(R.id.root_view);

        setContentView(view);
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);                      //能够挡住statusBar

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DE000000")));

        setWidth(AppConfig.getInstance().screenWidth);
        setHeight(AppConfig.getInstance().screenHeight);

        // These fields have no initializers, so the values set here, during the base constructor,
        // are kept.
        textureView = view.findViewById(R.id.iv_pre_video);
        previewImage = view.findViewById(R.id.iv_pre_view);
    }

    public void releasePlayer(){
        if(player != null) {
            player.release();
            player = null;
        }
    }

    public void startPreview(){
        // Skips playback when the activity is gone or the layout has no TextureView; the preview
        // image then stays visible.
        if(activity == null || activity.isDestroyed() || activity.isFinishing())
            return;

        if(textureView == null)
            return;

        // The video is addressed through an android.resource URI built from the app package and a
        // fixed numeric segment.
        String playerPath = "android.resource://" + activity.getPackageName() + "/2131886086";
        player = new VideoPlayer(activity,textureView,playerPath);
        // The still image stays until the player reports it is prepared.
        player.setOnPreparedListener(this::hidePreview);
        player.play(true);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Wraps the caller's listener so the player is released first. A null listener still
        // releases the player, but release on dismiss happens only once this method has been
        // called.
        super.setOnDismissListener(() -> {
            releasePlayer();
            if (onDismissListener != null)
                onDismissListener.onDismiss();
        });
    }
}
