/*
 * Drives the filter effect through one shared FilterParam, marking the resource for reload only
 * when the filter path changes.
 */
package com.cydelor.stickersdk.helper.snippet;

import android.text.TextUtils;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.renderview.UFRenderView;

public class FilterSnippet extends EffectSnippet<FilterParam> {
    private final static String TAG = "f";

    /**
     * Last filter set with single false. Group loads pass true, so this keeps the user's own
     * choice.
     */
    private Filter currentFilter;

    public FilterSnippet(UFRenderView view) {
        super(view, 4096);
        this.param.isEncrypt = true;
    }

    public void resetFilter() {
        // Points at the origin filter without touching currentFilter or strength.
        param.path = "filters/origin/origin";
        param.isResUpdate = true;
        applyParam();
    }

    public Filter getFilter() {
        return currentFilter;
    }

    public float getStrength() {
        return param.strength;
    }

    public void setFilter(Filter filter, float strength, boolean single) {
        Log.d(TAG, String.format("setFilter filter path: %s, strength: %f", filter.mRoot, strength));
        if (!single) {
            currentFilter = filter;
        }
        // True when no path is set or the path differs. For example, the same filter at a new
        // strength gives false, so only the strength is sent.
        boolean isResUpdate = TextUtils.isEmpty(param.path) || !param.path.equals(filter.getPath());
        param.isResUpdate = isResUpdate;
        param.isEncrypt = true;
        param.path = filter.getPath();
        param.strength = strength;
        applyParam();
    }

    public void setStrength(float strength) {
        Log.d(TAG, "setFilterStrength: " + strength);
        // Without a path there is no filter to scale, so the call is dropped.
        if (!TextUtils.isEmpty(param.path)) {
            param.isResUpdate = false;
            param.strength = strength;
            applyParam();
        }
    }
}
