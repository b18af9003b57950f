/*
 * Wraps a loaded interstitial presenter as the public ad object. The getters and the availability
 * check read from the presenter. Showing either stores the presenter in the shared PresenterStore
 * under this ad's instance UUID and then starts InterstitialAdActivity with an intent carrying
 * that UUID, or reports an error. The constructor hooks a TTL listener onto the presenter's ad
 * interactor so that expiry reaches the event listener.
 */
package com.smaato.sdk.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.util.Intents;
import com.smaato.sdk.core.util.Objects;

import java.util.UUID;

final class InterstitialAdImpl extends InterstitialAd {

    @NonNull
    private final InterstitialAdPresenter presenter;
    @NonNull
    private final UUID adInstanceId;
    @NonNull
    private final String adSpaceId;
    @NonNull
    private final PresenterStore presenterStore;
    @NonNull
    private final InterstitialAd.EventListener eventListener;
    @NonNull
    private final AdInteractor.TtlListener ttlListener;

    InterstitialAdImpl(
            @NonNull UUID adInstanceId,
            @NonNull String adSpaceId,
            @NonNull InterstitialAdPresenter presenter,
            @NonNull PresenterStore presenterStore,
            @NonNull InterstitialAd.EventListener eventListener) {
        this.adInstanceId = Objects.requireNonNull(adInstanceId);
        this.adSpaceId = Objects.requireNonNull(adSpaceId);
        this.presenter = Objects.requireNonNull(presenter);
        this.presenterStore = Objects.requireNonNull(presenterStore);
        this.eventListener = Objects.requireNonNull(eventListener);

        // The interactor argument is ignored, and expiry is reported with this ad, so the listener
        // receives the same object the app holds.
        this.ttlListener = adInteractor -> notifyTtlExpired(eventListener, adInteractor);
        presenter.getAdInteractor().addTtlListener(this.ttlListener);
    }

    private void notifyTtlExpired(InterstitialAd.EventListener eventListener, AdInteractor adInteractor) {
        eventListener.onAdTTLExpired(this);
    }

    @NonNull
    @Override
    public final String getAdSpaceId() {
        // The value comes from the presenter, not from the adSpaceId field, which is only put into
        // the launch intent.
        return presenter.getAdSpaceId();
    }

    @Nullable
    @Override
    public final String getCreativeId() {
        return presenter.getCreativeId();
    }

    @NonNull
    @Override
    public final String getSessionId() {
        return presenter.getSessionId();
    }

    @Override
    public final boolean isAvailableForPresentation() {
        // This is the same validity check that showAdInternal uses to decide between launching and
        // reporting an error.
        return presenter.isValid();
    }

    @Override
    protected final void showAdInternal(@NonNull Activity activity, boolean showCloseButton) {
        if (presenter.isValid()) {
            // The presenter is stored before the activity starts because the intent carries only
            // the UUID and ad details, so the UUID is the key for finding the presenter again.
            presenterStore.addPresenter(adInstanceId, presenter);
            Intents.startIntent(activity, InterstitialAdActivity.createIntent(activity, adInstanceId, adSpaceId, backgroundColor, showCloseButton));
        } else {
            // An invalid presenter is neither stored nor shown; the caller only gets this error
            // callback.
            eventListener.onAdError(this, InterstitialError.CREATIVE_RESOURCE_EXPIRED);
        }
    }
}
