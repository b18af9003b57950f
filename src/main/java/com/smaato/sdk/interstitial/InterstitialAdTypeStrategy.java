/*
 * Describes interstitial ad requests to the core repository by the publisher id and ad space id
 * inherited from CoreAdTypeStrategy, and binds them to InterstitialAdPresenter.
 */
package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.repository.CoreAdTypeStrategy;

import java.util.Arrays;

final class InterstitialAdTypeStrategy extends CoreAdTypeStrategy {

    InterstitialAdTypeStrategy(@NonNull String publisherId, @NonNull String adSpaceId) {
        super(publisherId, adSpaceId);
    }

    @NonNull
    @Override
    protected Iterable<String> getParams() {
        // The order is fixed: publisher id first, then ad space id.
        return Arrays.asList(publisherId, adSpaceId);
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getAdPresenterClass() {
        return InterstitialAdPresenter.class;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The exact class is compared, so an instance of another strategy type with the same ids
        // is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        InterstitialAdTypeStrategy that = (InterstitialAdTypeStrategy) o;

        // Equality and hashCode both use only these two ids, so two strategies built with the same
        // pair act as the same key.
        if (!publisherId.equals(that.publisherId)) return false;
        return adSpaceId.equals(that.adSpaceId);
    }

    @Override
    public int hashCode() {
        // For example, the hash is 31 * publisherId.hashCode() + adSpaceId.hashCode(); int
        // overflow simply wraps around.
        int result = publisherId.hashCode();
        result = 31 * result + adSpaceId.hashCode();
        return result;
    }
}
