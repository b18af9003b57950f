/*
 * Base for presenters that hold the host activity, check that it is still usable, and pass views
 * to ViewUtils for recycling.
 */
package com.cydelor.fx.preview;

import android.app.Activity;
import android.view.View;

import com.cydelor.util.ViewUtils;

public class BasePresenter {
    protected Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * False once the activity is null or finishing, so callers skip UI work.
     */
    protected boolean isActivityValid() {
        return activity != null && !activity.isFinishing();
    }

    protected void recycleView(View view) {
        if (view != null) {
            ViewUtils.recycleView(view);
        }
    }
}
