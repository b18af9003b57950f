package com.cydelor.justshot.fxcapture.template.http.model

import com.google.gson.annotations.SerializedName

/** The effect (fx) resource list of the server: groups of resources, each with its package info. */
class ResourceRepo {
    /** One group of effects, ordered by priority (higher first). */
    class GroupInfo {
        @SerializedName("priority")
        var priority: Int = 0

        @SerializedName("resourceList")
        var resourceList: List<ResourceBean> = emptyList()
    }

    /** One effect: 1 as charge level means free, anything else pro. */
    class ResourceBean {
        @SerializedName("chargeLevel")
        var chargeLevel: Int = 1

        @SerializedName("extraObject")
        var extraObject: ExtraObject = ExtraObject()
    }

    /** Extra info of an effect: the name of its file in the effect package. */
    class ExtraObject {
        @SerializedName("fileName")
        var fileName: String = ""
    }
}
