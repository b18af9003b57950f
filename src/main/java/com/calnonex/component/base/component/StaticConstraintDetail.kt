/*
 * Pairs a constant with a percentage for one edge and writes both as raw floats; the creator reads
 * them back by position.
 */
package com.calnonex.component.base.component

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail

/**
 * With the defaults, an instance holds constant 0 and percentage 1, and it parcels back to the
 * same values.
 */
data class StaticConstraintDetail(override var constant:Float = 0f,override var percentage:Float = 1f): IStaticConstraintDetail {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeFloat(constant)
            writeFloat(percentage)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaticConstraintDetail> = StaticConstraintDetailCreator()
    }

    private class StaticConstraintDetailCreator : Parcelable.Creator<StaticConstraintDetail> {
        override fun createFromParcel(parcel: Parcel): StaticConstraintDetail {
            // Arguments are evaluated left to right, so the first float read becomes constant and
            // the second becomes percentage, matching the write order.
            return StaticConstraintDetail(parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<StaticConstraintDetail?> {
            return arrayOfNulls(size)
        }
    }

}
