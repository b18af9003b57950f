/*
 * Dims the screen behind itself and, each time it is shown, plays a looping Lottie loading
 * animation from app assets. The back key cancels it, but touches outside do not.
 */
package com.cydelor.challenge.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.challenge.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, 0.8f);
    }

    public LoadingDialog(Context context, float bgAlpha) {
        super(context, R.style.Theme_chat_dialog);
        setContentView(R.layout.dialog_waiting_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // bgAlpha is the dim amount, 0.8 by default; the FLAG_DIM_BEHIND added below is what makes
        // it take effect.
        params.dimAmount = bgAlpha;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        LottieAnimationView mLoadingView = findViewById(R.id.lottie_loading);
        // The animation is set up and started on every show; the images folder is where Lottie
        // looks up bitmaps the JSON refers to.
        mLoadingView.setAnimation("lottie/allLoading/data.json");
        mLoadingView.setImageAssetsFolder("lottie/allLoading/images");
        // repeat forever
        mLoadingView.setRepeatCount(-1);
        mLoadingView.playAnimation();
    }
}
