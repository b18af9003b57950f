/*
 * Fragment base that holds the hosting FragmentActivity in a field from onAttach until onDetach or
 * onDestroy, so its helpers can do nothing or fall back when the field is null. viewCreated is
 * reset on attach and set once the view exists. userVisible is a plain flag that callers set and
 * read.
 */
package com.cydelor.challenge.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.utils.NetworkUtils;

public class BaseFragment extends Fragment {

    private boolean userVisible;
    protected FragmentActivity activity;
    protected boolean viewCreated;


    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean isNetworkAvailable() {

        // With no attached activity, this reports the network as available rather than checking
        // it.
        if (activity == null) {
            return true;
        }
        return NetworkUtils.isNetworkConnected(activity);
    }

    public void showToast(int stringId) {

        if (activity == null) {
            return;
        }
        ToastUtils.showLongToast(activity, stringId);
    }

    public void showLongToast(int stringId) {
        if (activity == null) {
            return;
        }
        ToastUtils.showShortToast(activity, stringId);
    }

    public void showMessage(String message) {
        if (activity == null) {
            return;
        }
        ToastUtils.showShortToast(activity, message);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException here.
        activity = (FragmentActivity) context;
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy and again in onDetach, so helpers called during teardown
        // see null and return early.
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }


    public boolean hasNoNotch() {
        // A detached fragment returns true without calling ChatUtils.
        if (activity == null) {
            return true;
        }
        return !ChatUtils.checkNetworkAndToast(activity);
    }


    public boolean isImmersiveMode() {
        return ActivityUtils.isActivityDestroyed(activity);
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public boolean isUserVisible() {
        return this.userVisible;
    }
}
