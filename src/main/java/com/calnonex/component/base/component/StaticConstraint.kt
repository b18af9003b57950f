/*
 * Holds four optional edge details (left, right, top, bottom) and moves them across a Parcel.
 * writeToParcel writes each edge as a nested Parcelable in a fixed order. The private creator
 * reads them back in that same order with this class's class loader, so a null edge comes back as
 * null.
 */
package com.calnonex.component.base.component

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail

class StaticConstraint(
    override var left: IStaticConstraintDetail? = null,
    override var right: IStaticConstraintDetail? = null,
    override var top: IStaticConstraintDetail? = null,
    override var bottom: IStaticConstraintDetail? = null
):IStaticConstraint{

    override fun toString(): String {
        return "StaticConstraint(left=$left, right=$right, top=$top, bottom=$bottom)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here (left, right, top, bottom) must match the read order in
     * createFromParcel; changing only one of them makes edges come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeParcelable(left, flags)
        parcel.writeParcelable(right, flags)
        parcel.writeParcelable(top, flags)
        parcel.writeParcelable(bottom, flags)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StaticConstraint> = StaticConstraintCreator()
    }

    private class StaticConstraintCreator : Parcelable.Creator<StaticConstraint> {
        override fun createFromParcel(parcel: Parcel): StaticConstraint {
            // The class loader given here must be able to load whatever concrete detail class was
            // written for each edge.
            return StaticConstraint(left = parcel.readParcelable(StaticConstraint::class.java.classLoader),
            right = parcel.readParcelable(StaticConstraint::class.java.classLoader),
            top = parcel.readParcelable(StaticConstraint::class.java.classLoader),
            bottom = parcel.readParcelable(StaticConstraint::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<StaticConstraint?> {
            return arrayOfNulls(size)
        }
    }

}
