package com.cydelor.iaa.sdk.constant

/**
 * The event ids of each "top percent" group, best first.
 */
internal object EventGroup {
    fun videoPressGroup(): Array<String> = MakeVideoOneDayEvents()
    fun editResGroup(): Array<String> = EditEvents()
    fun previewResGroup(): Array<String> = PreviewEvents()
    fun interOrRewardGroup(): Array<String> = IpuOneDayEvents()
    fun ecpmGroup(): Array<String> = EcpmOneDayEvents()
}
