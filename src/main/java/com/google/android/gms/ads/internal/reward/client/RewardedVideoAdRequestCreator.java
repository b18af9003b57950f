/*
 * Rebuilds a RewardedVideoAdRequestParcel from a SafeParcel-encoded Parcel by reading field
 * headers until the object's recorded end. Field 2 becomes the ad request, field 3 becomes the
 * string, and any other id is skipped. A field absent from the parcel stays null in the result.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RewardedVideoAdRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        AdRequestParcel adRequestParcel = null;
        String str = null;
        // Fields may arrive in any order; if an id repeats, the later value overwrites the earlier
        // one.
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2:
                    adRequestParcel = SafeParcelReader.createParcelable(parcel, readHeader, AdRequestParcel.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Fails if reading stopped anywhere other than the end position recorded in the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RewardedVideoAdRequestParcel(adRequestParcel, str);
    }

    @Override
    public final Object[] newArray(int i) {
        // Elements start as null, as in any new object array.
        return new RewardedVideoAdRequestParcel[i];
    }
}
