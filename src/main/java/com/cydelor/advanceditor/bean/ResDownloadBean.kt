/*
 * Holds one downloadable resource entry as deserialized by Gson and carries it between Android
 * components as a Parcelable. getName resolves the display name from the raw name, and that
 * resolved name drives equality, hashing and the local file path. The update and payment checks
 * query the resource component and the AdvanceEditor singleton, so both must be set up before
 * those methods run.
 */
package com.cydelor.advanceditor.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cydelor.advanceditor.editbase.AdvanceEditor
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.NameUtils
import java.io.File

class ResDownloadBean(
    @SerializedName("resType") val resType: ResType,
    @SerializedName("group") private var group: String = "None",
    @SerializedName("name") private val name: String = "",
    @SerializedName("previewUrl") val previewUrl: String?,
    @SerializedName("downloadUrl") val downloadUrl: String?,
    @SerializedName("charge") private val charge: String?,
    @SerializedName("select") var isSelect: Boolean = false,
    @SerializedName("startDownload") var isStartDownload: Boolean = false
) : Parcelable {

    /**
     * Not written to the parcel or to toString, so it is lost when the bean is parcelled;
     * isDownloadNeeded returns true whenever it is set.
     */
    var filter: Filter? = null

    /**
     * @return whether the resource component reports an update for this resource.
     */
    private fun hasUpdate(): Boolean {
        val realName = getName() ?: return false
        val updateUrl = if (downloadUrl.isNullOrEmpty()) "" else downloadUrl
        return ComponentFactory.instance.resComponent?.isUpdateRes(AdvanceEditor.getInstance().appContext,
            updateUrl, resType.id, realName) ?: false
    }

    /**
     * @return status of premium or not.
     */
    private fun isPaid(): Boolean {
        // Only the exact string "1" counts as not paid; a null or any other charge value makes
        // this true.
        return "1" != charge
    }

    fun getName(): String? {
        // Gson may leave the field null despite its declared type
        if (this.name == null) return null
        // The marker for an en key and the raw name go to NameUtils.extractQuotedValue; when it
        // returns null, the raw name is returned unchanged.
        val enName = "en\":\""
        val realName = NameUtils.extractQuotedValue(enName, name)
        return realName ?: name
    }

    override fun equals(other: Any?): Boolean {
        if (other is ResDownloadBean) {
            // Two beans match if any pairing of raw and resolved names agrees, so a bean whose raw
            // name is already plain text equals one whose resolved name is that same text.
            return this@ResDownloadBean.name == other.name
                    || this@ResDownloadBean.getName() != null && this@ResDownloadBean.getName() == other.name
                    || other.getName() != null && this.name == other.getName()
                    || this@ResDownloadBean.getName() != null && other.getName() != null
                    && this@ResDownloadBean.getName() == other.getName()
        }
        return false
    }

    override fun hashCode(): Int {
        return getName()?.hashCode() ?: 0
    }

    fun getFilePath(context: Context): String {
        val root = context.filesDir.toString() + File.separator + "download"
        // The path is download/<filter type id>/<resolved name> under filesDir, using the FILTER
        // id whatever resType holds.
        return root + File.separator + ResType.FILTER.id + File.separator + getName()
    }

    fun isDownloadNeeded(): Boolean {
        if (filter != null) {
            return true
        }
        return !hasUpdate()
    }

    fun isDownloadable(): Boolean {
        return isPaid() && !AdvanceEditor.getInstance().isUnlocked()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ResDownloadBean(resType=$resType, group=$group, name=$name, previewUrl=$previewUrl, downloadUrl=$downloadUrl, charge=$charge, select=$isSelect, startDownload=$isStartDownload)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the argument order in createFromParcel; resType is
        // written by enum name so ResType.valueOf can restore it, and the booleans are written as
        // 1 or 0.
        parcel.writeString(resType.name)
        parcel.writeString(group)
        parcel.writeString(name)
        parcel.writeString(previewUrl)
        parcel.writeString(downloadUrl)
        parcel.writeString(charge)
        parcel.writeInt(if (isSelect) 1 else 0)
        parcel.writeInt(if (isStartDownload) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ResDownloadBean> {
        override fun createFromParcel(parcel: Parcel): ResDownloadBean {
            return ResDownloadBean(
                ResType.valueOf(parcel.readString()!!),
                parcel.readString() ?: "None",
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ResDownloadBean?> {
            return arrayOfNulls(size)
        }
    }
}
