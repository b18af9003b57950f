/*
 * Describes an editable static element that is both a layer element and Parcelable. It holds view
 * and canvas sizes, constraints, the backing layer, image file paths for each processing stage,
 * face and hair tracking results, and a pivot point. The only logic here is isFloatLayer, which
 * reads the layer's type, editable flag and refs.
 */
package com.calnonex.component.base.component.static_edit

import android.graphics.RectF
import android.os.Parcelable
import com.cydelor.rttracker.RTResultFace
import com.cydelor.rttracker.RtResultHair
import com.calnonex.component.base.component.ILayerElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer

interface IStaticElement : ILayerElement, Parcelable {

    var viewWidth: Int

    var viewHeight: Int

    var aspectRatio: Float

    var canvasWidth: Int

    override var constraints: IStaticConstraint

    var layer: ILayer?

    var blend: Int

    var lastParentWidth: Int

    var lastLocationConstraint: RectF? //上一次相对父布局的大小

    /***** 下面的信息存于 原始Layer内 */
    var isRefOtherCell: Boolean

    var cropArea: RectF //截取区域

    //--------------------后面为非json字段---------------------//

    //本类型为原层级处理的，包括post
    var layerPath: String //原生层级截取后原始图片

    var myStoryP2_1Path: String //原生层级截取后填充白色背景图

    var myStoryBitmapPath: String //imageSrc拼接之后的图片

    var engineImgPath: String // 处理动画之后的 文件路径

    var localImageSrcPath: String //原图path

    var localImageTargetPath: String // 本地路径

    //笔刷自定义字段
    var imageName: String?

    var editbale: Int

    var bgColor: Int

    var pivotX: Float

    var pivotY: Float

    //记录当前layer内容的path
    override var rootPath: String

    //深拷贝保存的路径
    override var resPath: String

    var subType: String?

    //结果记录
    var rtResultFace: RTResultFace?

    var rtResultHair: RtResultHair?

    //抠出来的图
    var cutoutMaskPath: String?

    var strokeImgPath: String?

    // 可编辑的 image 层，且所有 ref 都只是 transition / floating_scale 类型时为浮动层
    val isFloatLayer: Boolean
        get() {
            // A null layer is not a floating layer, so the check falls through to false.
            if (layer?.type == "image" && layer?.editable == 1) {
                // The flag starts true and flips to false on any ref whose type contains none of
                // transition, floating_scale_x or floating_scale_y, so an editable image layer
                // with null or empty refs counts as floating.
                var isFloatLayer = true
                val refs = layer?.refs
                if (refs != null && refs.isNotEmpty()) {
                    refs.forEach {
                        // For refs typed transition_in and floating_scale_x the result stays true,
                        // but adding one ref typed mask makes it false, and later matching refs
                        // cannot set it back.
                        if (!it.type.contains("transition")
                            && !it.type.contains("floating_scale_x")
                            && !it.type.contains("floating_scale_y")
                        ) {
                            isFloatLayer = false
                        }
                    }
                }
                return isFloatLayer
            }
            return false
        }

    override fun getLayerId(): String

    override fun setLayerId(id: String)

    override fun getType(): String

    fun setType(type: String)

    fun copy(): IStaticElement
}
