/*
 * Sends home-screen actions to the camera, editor, template camera, gallery and FX template
 * screens, either by building an Intent or by calling Router. The photo-picking flows register a
 * callback with GalleryLauncher. That callback turns the chosen photo's path into a file Uri and
 * then either starts EditorActivity or runs the "cut" route. Template flows put the template into
 * the shared TemplateEditManager before launching and log an album-show event for it. The object
 * keeps no state of its own, and each method only starts navigation without waiting for any
 * result.
 */
package com.cydelor.justshot.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melnetor.gallery.GalleryLauncher
import com.melnetor.gallery.data.PhotoInfo
import com.melnetor.selfie.route.Router
import com.cydelor.justshot.GalleryActivityExtension
import com.cydelor.justshot.advanceedit.EditorActivity
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.camera.ui.CameraActivity
import com.cydelor.justshot.fxcapture.template.FxTemplateActivity
import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.template.util.TemplateFileUtils
import com.cydelor.justshot.templateedit.camera.TemplateEditCameraActivity
import com.cydelor.justshot.templateedit.manager.TemplateEditManager
import com.cydelor.onevent.OneEventLogger
import java.io.File

/**
 * 首页导航——把首页到 Editor / Camera / 模板体系的跳转收敛到单一入口。
 *
 * 设计：`object` 单例，每个方法都是同步调用，内部封装各自 Activity 启动的 Intent /
 * Router 调用。
 */
object HomeNavigator {

    // ==================== Editor / Camera ====================

    /**
     * 打开相机页，默认选中 tab 1。
     */
    fun openCamera(activity: BaseActivity) {
        val intent = Intent(activity, CameraActivity::class.java)
        intent.putExtra("defualt_tab_key", 1)
        activity.startForResult(intent)
    }

    /**
     * 从相册选图，选中后进入 Editor；携带模板时上报相册展示事件。
     */
    fun pickPhotoForEditor(activity: BaseActivity, fromType: Int, template: TemplateItem?) {
        // The onPhotoSelected callback runs later, when the user picks a photo, so the album-show
        // report below is sent as soon as the gallery opens, not after a selection.
        GalleryLauncher.create<PhotoInfo>(1)
            .onPhotoSelected { photo -> startEditorWithPhoto(activity, fromType, photo) }
            .launch(activity, GalleryActivityExtension::class.java)
        if (template != null) {
            reportTemplateAlbumShow(activity, template)
        }
    }

    private fun startEditorWithPhoto(
        activity: BaseActivity,
        fromType: Int,
        photoInfo: PhotoInfo?,
    ) {
        // If the gallery hands back no photo, nothing is started.
        if (photoInfo == null) return
        val intent = Intent(activity, EditorActivity::class.java)
        // The editor receives the picked image as a file Uri built from the photo's path, set as
        // the Intent data instead of as an extra.
        intent.data = android.net.Uri.fromFile(File(photoInfo.path))
        intent.putExtra("extra_switch_mode", 0)
        intent.putExtra("from_type_key", fromType)
        activity.startForResult(intent)
    }

    // ==================== 模板流程 ====================

    /**
     * 打开相册，选中的图片经 Router 的 cut 路由处理。
     */
    fun openTemplateAlbum(activity: BaseActivity, template: TemplateItem?) {
        pickAlbumForTemplate(activity, template)
    }

    /**
     * 进入模板编辑的相机取景页（TemplateEditCameraActivity）。
     */
    fun openTemplateEditCamera(context: BaseActivity, item: TemplateItem) {
        // The template is stored in the TemplateEditManager singleton before the Intent is built.
        // openGalleryWithTemplate reads it back from there when it is given no item.
        TemplateEditManager.getInstance().setTemplate(item)
        // The path is the template directory plus the key, for example "<templateDir>/305" for
        // templateKey "305".
        val path = TemplateFileUtils.getTemplateDirectory(context) + File.separator + item.templateKey
        val intent = Intent(context, TemplateEditCameraActivity::class.java)
        intent.putExtra("free_template", item.isChargeLevel1)
        intent.putExtra("key_aspect_ratio", item.videoRatio)
        // templateKey must be a plain decimal integer string such as "305". toInt() throws
        // NumberFormatException for anything else.
        intent.putExtra("key_id", item.templateKey.toInt())
        intent.putExtra("key_path", path)
        intent.putExtra("key_template_group_id", item.groupId)
        intent.putExtra("key_template_res_name", item.resName)
        intent.putExtra("key_template_res_ID", item.resId)
        // When hasFace is true, extraObject must be non-null, or the !! throws
        // NullPointerException.
        if (item.hasFace) {
            intent.putExtra("key_template_sp_if_face", item.extraObject!!.ifFace)
        }
        context.startActivity(intent)
    }

    /**
     * 以模板打开相册；未传模板时使用模板管理器中的当前模板。
     */
    fun openGalleryWithTemplate(context: Context, item: TemplateItem?) {
        // With a null item, the manager's current template is used. Writing it back on the next
        // line then leaves the manager unchanged.
        val template = item ?: TemplateEditManager.getInstance().template
        TemplateEditManager.getInstance().setTemplate(template)
        val intent = Intent(context, GalleryActivityExtension::class.java)
        intent.putExtra("KEY_INIT_TYPE", 11)
        intent.putExtra("free_template", template.isChargeLevel1)
        if (template.hasFace) {
            intent.putExtra("key_template_sp_if_face", template.extraObject!!.ifFace)
        }
        context.startActivity(intent)
        // Unlike the other album flows, the report here is always sent, because a template is
        // always resolved.
        reportTemplateAlbumShow(context, template)
    }

    /**
     * 打开 FX 模板页。
     */
    fun openFxTemplate(activity: BaseActivity) {
        activity.startForResult(Intent(activity, FxTemplateActivity::class.java))
    }

    fun openHome(activity: BaseActivity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
    }

    /**
     * Follows the same flow as pickPhotoForEditor, but the selection goes to the "cut" route and
     * the gallery extra is set to null.
     */
    private fun pickAlbumForTemplate(activity: BaseActivity, template: TemplateItem?) {
        GalleryLauncher.create<PhotoInfo>(1)
            .onPhotoSelected { photo -> routeCutWithPhoto(activity, photo) }
            .setExtra(null)
            .launch(activity, GalleryActivityExtension::class.java)
        if (template != null) {
            reportTemplateAlbumShow(activity, template)
        }
    }

    /**
     * 相册选图后经 Router 的 cut 路由打开所选图片。
     */
    private fun routeCutWithPhoto(activity: BaseActivity, photoInfo: PhotoInfo?) {
        if (photoInfo == null) return
        val uri: Uri = Uri.fromFile(File(photoInfo.path))
        Router.getInstance().build("cut").setData(uri).exec(activity)
    }

    /**
     * The event value joins three fields with underscores. For example, resName "cat", groupId 3
     * and resId 12 give "cat_3_12".
     */
    private fun reportTemplateAlbumShow(context: Context, template: TemplateItem) {
        OneEventLogger.onEvent(
            context, "CartoonEdit_album_show", "template_id",
            "${template.resName}_${template.groupId}_${template.resId}",
        )
    }
}
