/*
 * Forms the sending half of the IMediationRewardedVideoAdListener binder. Each method starts a
 * parcel with the interface token, writes its arguments in a fixed order, and hands the parcel to
 * the inherited zza together with a transaction code. The Stub's dispatchTransaction maps that
 * code back to the same method. Instances come from Stub.asInterface when the binder does not
 * resolve to a local implementation.
 */
package com.google.android.gms.ads.internal.reward.mediation.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzfo;

public final class MediationRewardedVideoAdListenerProxy extends zzfm implements IMediationRewardedVideoAdListener {
    /**
     * Package-private, so instances are created by Stub.asInterface; the descriptor is the same
     * string the Stub uses.
     */
    MediationRewardedVideoAdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
    }

    @Override
    public final void onAdClicked(IObjectWrapper iObjectWrapper) throws RemoteException {
        // Arguments written after the token must match, in order and type, the reads in
        // dispatchTransaction.
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        // Code 8 maps to onAdClicked; the codes follow the Stub's switch, not the order in which
        // the methods are declared.
        zza(8, parcel);
    }

    @Override
    public final void onAdClosed(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(6, parcel);
    }

    @Override
    public final void onAdFailedToLoad(IObjectWrapper iObjectWrapper, int i) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        // The int follows the wrapper, matching the Stub's readStrongBinder-then-readInt sequence
        // for code 9.
        parcel.writeInt(i);
        zza(9, parcel);
    }

    @Override
    public final void onAdLeftApplication(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(10, parcel);
    }

    @Override
    public final void onAdLoaded(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(3, parcel);
    }

    @Override
    public final void onAdMetadataChanged(Bundle bundle) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        // Code 12 carries only the Bundle, with no wrapper in front of it.
        zzfo.zza(parcel, bundle);
        zza(12, parcel);
    }

    @Override
    public final void onAdOpened(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(4, parcel);
    }

    @Override
    public final void onInitializationFailed(IObjectWrapper iObjectWrapper, int i) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        // Same layout as code 9, wrapper then int, but dispatched as code 2 to
        // onInitializationFailed.
        parcel.writeInt(i);
        zza(2, parcel);
    }

    @Override
    public final void onInitializationSucceeded(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(1, parcel);
    }

    @Override
    public final void onRewarded(IObjectWrapper iObjectWrapper, RewardItemParcel rewardItemParcel) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        // The reward item goes after the wrapper; the Stub reads it with RewardItemParcel.CREATOR
        // for code 7.
        zzfo.zza(parcel, rewardItemParcel);
        zza(7, parcel);
    }

    @Override
    public final void onVideoCompleted(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(11, parcel);
    }

    @Override
    public final void onVideoStarted(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel parcel = obtainAndWriteInterfaceToken();
        zzfo.zza(parcel, iObjectWrapper);
        zza(5, parcel);
    }
}
