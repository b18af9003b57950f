/*
 * Keeps presenters keyed by ad instance UUID so that a presenter stored when an ad is shown can be
 * found again by that id. Each package-level method hands its map access to
 * Threads.runOnUiBlocking, and getPresenter returns whatever that call yields.
 */
package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.util.Threads;

import java.util.HashMap;
import java.util.UUID;

final class PresenterStore {

    // Only touched on the UI thread, so no synchronization is needed.
    @NonNull
    private HashMap<UUID, InterstitialAdPresenter> presenters;

    PresenterStore() {
        presenters = new HashMap<>();
    }

    @Nullable
    InterstitialAdPresenter getPresenter(@NonNull final UUID instanceId) {
        return Threads.runOnUiBlocking(() -> lookupPresenter(instanceId));
    }

    private InterstitialAdPresenter lookupPresenter(UUID instanceId) {
        // Returns null when the id was never added or has since been removed.
        return presenters.get(instanceId);
    }

    void addPresenter(@NonNull final UUID instanceId, @NonNull final InterstitialAdPresenter presenter) {
        Threads.runOnUiBlocking(() -> storePresenter(instanceId, presenter));
    }

    private InterstitialAdPresenter storePresenter(UUID instanceId, InterstitialAdPresenter presenter) {
        // Adding the same id again replaces the earlier presenter; addPresenter discards the old
        // value that put returns.
        return presenters.put(instanceId, presenter);
    }

    void removePresenter(@NonNull final UUID instanceId) {
        Threads.runOnUiBlocking(() -> deletePresenter(instanceId));
    }

    private InterstitialAdPresenter deletePresenter(UUID instanceId) {
        // Removing an id that is not present leaves the map unchanged.
        return presenters.remove(instanceId);
    }
}
