/*
 * Defines the binder interface for rewarded video mediation events. The nested Stub receives
 * incoming transactions and turns each transaction code into a call on the matching method. Its
 * asInterface gives callers either the local implementation or a
 * MediationRewardedVideoAdListenerProxy that sends calls across the binder. Codes 1 to 12 must
 * stay in step with the codes the proxy writes. Most events carry an IObjectWrapper read as a
 * strong binder, and some also carry an int, a RewardItemParcel or a Bundle.
 */
package com.google.android.gms.ads.internal.reward.mediation.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzfn;
import com.google.android.gms.internal.ads.zzfo;

public interface IMediationRewardedVideoAdListener extends IInterface {

    /**
     * Subclassed by the receiving side; the descriptor passed to the superclass is the same string
     * that asInterface queries and that the proxy uses.
     */
    abstract class Stub extends zzfn implements IMediationRewardedVideoAdListener {
        public Stub() {
            super("com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
        }

        /**
         * Returns null for a null binder. When queryLocalInterface yields an object of this
         * interface, that object is returned directly and calls skip marshalling; otherwise the
         * binder is wrapped in a new proxy.
         */
        public static IMediationRewardedVideoAdListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
            return queryLocalInterface instanceof IMediationRewardedVideoAdListener ? (IMediationRewardedVideoAdListener) queryLocalInterface : new MediationRewardedVideoAdListenerProxy(iBinder);
        }

        @Override
        protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    onInitializationSucceeded(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 2:
                    onInitializationFailed(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                    break;
                case 3:
                    onAdLoaded(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 4:
                    onAdOpened(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 5:
                    onVideoStarted(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 6:
                    onAdClosed(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 7:
                    onRewarded(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), zzfo.zza(parcel, RewardItemParcel.CREATOR));
                    break;
                case 8:
                    onAdClicked(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 9:
                    onAdFailedToLoad(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                    break;
                case 10:
                    onAdLeftApplication(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 11:
                    onVideoCompleted(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 12:
                    onAdMetadataChanged(zzfo.zza(parcel, Bundle.CREATOR));
                    break;
                // An unknown code returns false and writes no reply.
                default:
                    return false;
            }
            // Reached only for a handled code; the reply records that no exception occurred.
            parcel2.writeNoException();
            return true;
        }
    }

    void onAdClicked(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onAdClosed(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onAdFailedToLoad(IObjectWrapper iObjectWrapper, int i) throws RemoteException;

    void onAdLeftApplication(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onAdLoaded(IObjectWrapper iObjectWrapper) throws RemoteException;

    /**
     * The only event here that takes no IObjectWrapper; it carries just a Bundle.
     */
    void onAdMetadataChanged(Bundle bundle) throws RemoteException;

    void onAdOpened(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onInitializationFailed(IObjectWrapper iObjectWrapper, int i) throws RemoteException;

    void onInitializationSucceeded(IObjectWrapper iObjectWrapper) throws RemoteException;

    /**
     * Code 7 is the only event that carries a RewardItemParcel alongside the wrapper.
     */
    void onRewarded(IObjectWrapper iObjectWrapper, RewardItemParcel rewardItemParcel) throws RemoteException;

    void onVideoCompleted(IObjectWrapper iObjectWrapper) throws RemoteException;

    void onVideoStarted(IObjectWrapper iObjectWrapper) throws RemoteException;
}
