package com.calnonex.component.staticedit.extension

import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

// Builds the resource name, the extra request params and the style-transform flag for a cloud action.
fun IAction.getRequestParams(actionType: ActionType): Triple<String, HashMap<String, String>?, Boolean> {
    val resName: String? = if (actionType == ActionType.BARBIE || actionType == ActionType.BIG_HEAD
        || actionType == ActionType.DISNEY || actionType == ActionType.NARUTO
        || actionType == ActionType.FACE_SWAP || actionType == ActionType.SIMPSON
        || actionType == ActionType.BABYBOSS || actionType == ActionType.CARICATURE
        || actionType == ActionType.ARCANE || actionType == ActionType.WHOLE_CARTOON
        || actionType == ActionType.GAN_STYLE || actionType == ActionType.TEC_CARTOON_SMOOTH
        || actionType == ActionType.TEC_CARTOON_3D || actionType == ActionType.SEGMENT
        || actionType == ActionType.ROI_SEGMENT || actionType == ActionType.SEGMENT_SKY
        || actionType == ActionType.SEGMENT_FACE || actionType == ActionType.ROI_SEGMENT_FACE
    ) {
        // Cartoon, face-swap and segment actions are named by their type, cloud algorithms by
        // their style, all others by their path.
        type
    } else if (actionType == ActionType.CLOUDALGO) {
        style
    } else {
        path
    }
    val isStyleTransform = actionType == ActionType.STYLE_TRANSFORM
    val params = HashMap<String, String>()
    // These types get emotion before the per-type branch, so BARBIE can carry both emotion and
    // ifFace.
    if (actionType == ActionType.GENDER_CHANGE || actionType == ActionType.AGE_CHANGE || actionType == ActionType.BARBIE
        || actionType == ActionType.DISNEY || actionType == ActionType.NARUTO
    ) {
        if (!emotion.isNullOrEmpty()) {
            params["emotion"] = emotion!!
        }
    }
    when {
        actionType == ActionType.AGE_CHANGE -> {
            if (!age.isNullOrEmpty()) {
                params["age"] = age!!
            }
            if (ifParse != null) {
                params["ifParse"] = ifParse!!.toString()
            }
        }
        actionType == ActionType.GENDER_CHANGE -> {
            if (!gender.isNullOrEmpty()) {
                params["gender"] = gender!!
            }
        }
        actionType == ActionType.BARBIE -> {
            if (ifFace != null) {
                params["ifFace"] = ifFace!!.toString()
            }
        }
        actionType == ActionType.FACE_SWAP -> {
            if (!modId.isNullOrEmpty()) {
                params["mod_id"] = modId!!.toString()
            }
        }
        actionType == ActionType.GAN_STYLE -> {
            if (!effectType.isNullOrEmpty()) {
                params["effectType"] = effectType!!
            }
        }
        // Each top-level JSON value is sent as its string form; a string that fails to parse is
        // logged and sends no extra params.
        actionType == ActionType.CLOUDALGO && !TextUtils.isEmpty(cloudalgoParams) -> {
            try {
                val jsonObject = JSONObject(cloudalgoParams)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next().toString()
                    params[key] = jsonObject.get(key).toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // Empty params become null, so callers get null rather than an empty map when there are no
    // extras. A null name for the chosen field throws here.
    return Triple(resName!!, if (params.isEmpty()) null else params, isStyleTransform)
}

// Resolves a resource folder: the local copy first, then a remote download when online, else the cached copy.
fun StaticEditComponent.loadResource(
    tag: String?,
    resType: ResType,
    resName: String,
    finishBlock: (String?, String?) -> Unit
) {
    // A missing config or empty name reports null at once, still passing the tag back.
    if (editConfig == null || TextUtils.isEmpty(resName)) {
        finishBlock(null, tag)
        return
    }
    val config = editConfig ?: return
    val context = editConfig!!.context
    val resComponent = ComponentFactory.instance.getResComponent()
    // Swaps the template folder for the download folder of this resource type, e.g. root
    // ".../edit_template/t1", name "f" and type id N give ".../download/N/t1/f/". Every occurrence
    // is replaced, case-sensitively.
    val path = (config.rootPath + "/" + resName + "/").replace("edit_template", "download/" + resType.id, false)
    val file = File(path)
    // An existing local folder wins and skips the network entirely.
    if (file.exists() && file.isDirectory) {
        LogUtil.log("edit_param", path + "is exist,return")
        finishBlock(path, tag)
    } else if (NetworkUtil.isNetworkAvailable(context)) {
        if (resComponent != null) {
            val id = resType.id
            // Fonts are always requested at level 1; other types use the configured package level.
            val level = if (resType == ResType.FONT) {
                1
            } else {
                editConfig!!.packageLevel
            }
            resComponent.requestRemoteRes(context, resName, id, level, "", object : IDownloadCallback {
                // A download with no path falls back to the locally registered copy before
                // reporting null.
                override fun onFinish(resPath: String?) {
                    if (resPath != null) {
                        finishBlock(resPath, tag)
                    } else {
                        val localResource = resComponent.getLocalResource(resType.id, resName)
                        if (localResource?.path != null) {
                            finishBlock(localResource.path, tag)
                        } else {
                            finishBlock(null, tag)
                        }
                    }
                }

                // Failure takes the same fallback as a finish without a path.
                override fun onFail(errcode: ResourceDownloadState, msg: String?) {
                    val localResource = resComponent.getLocalResource(resType.id, resName)
                    if (localResource?.path != null) {
                        finishBlock(localResource.path, tag)
                    } else {
                        finishBlock(null, tag)
                    }
                }

                override fun onProgress(progress: Int) {}

                override fun onStart() {}
            })
        }
    } else {
        // Offline, a previously downloaded copy is tried first, then the locally registered one.
        val remoteResPath = resComponent!!.getRemoteResPath(context, resType.id, resName)
        if (remoteResPath != null) {
            finishBlock(remoteResPath, tag)
        } else {
            val localResource = resComponent.getLocalResource(resType.id, resName)
            if (localResource?.path != null) {
                finishBlock(localResource.path, tag)
            } else {
                finishBlock(null, tag)
            }
        }
    }
}

/**
 * Handles the first action and hands the rest to its handler, which continues the chain.
 */
fun StaticEditComponent.handleAction(view: IStaticCellView, list: ArrayList<IAction>) {
    LogUtil.log(logTag, "handleAction")
    this.editConfig ?: return
    // Works on a copy so the caller's list is never shortened.
    val actions = ArrayList<IAction>()
    actions.addAll(list)
    val action: IAction
    if (actions.isNotEmpty()){
        action = actions.removeAt(0)
        // An unfilled cell fails this action but still lets checkAutoActions carry on with the
        // remaining ones.
        if (!view.isViewFilled()) {
            LogUtil.log("edit_param", "CellView is empty,Action will be false")
            this.checkAutoActions(view, actions, ActionResult(false, action))
            return
        }
        // Synchronized style actions run the art filter; others run only when their style is
        // "aiGenerate".
        if (isStyleOrAiType(action.type)) {
            if (isSynchronized(action)) {
                this.handleDefaultArtFilter(view, actions, action)
            } else {
                if (action.style == "aiGenerate") {
                    this.handleAIGC(view, actions, action)
                }
            }
        } else if (action.type == ActionType.SEGMENT.type) {
            this.startDefaultSegment(view, actions, action)
        } else if (action.type == ActionType.BOKEH.type) {
            this.handleDefaultBokeh(view, actions, action)
        } else if (action.type == ActionType.BLUR.type) {
            this.handleDefaultBlur(view, actions, action)
        } else if (action.type == ActionType.FILTER.type || action.type == ActionType.FILTER_BUILT_IN.type) {
            this.handleDefaultFilter(view, actions, action)
        } else if (action.type == ActionType.OUTLINE.type) {
            this.handleDefaultOutline(view, actions, action)
        } else if (action.type == ActionType.MULTIEXP.type) {
            // The layer bitmap is fetched off the main thread before processing.
            CoroutineScope(Dispatchers.Default).launch {
                val bitmap = getLayerP2_1BmpViaId(view.getLayerId())
                processBitmapAction(bitmap, view, actions, action)
            }
        } else if (action.type == ActionType.SPLITCOLORS.type) {
            CoroutineScope(Dispatchers.Default).launch {
                val bitmap = getLayerP2_1BmpViaId(view.getLayerId())
                // Split colors also needs the configured mask color.
                processIndexedBitmapAction(bitmap, view, editConfig!!.maskColor, actions, action)
            }
        } else if (action.type == ActionType.SKY_FILTER.type) {
            this.handleDefaultSkyFilter(view, actions, action)
        } else if (action.type == ActionType.SEGMENT_SKY.type) {
            this.handleDefaultSegmentSky(view, actions, action)
        } else if (action.type == ActionType.VIDEO_SEGMENT.type) {
            this.handleDefaultVideoSegment(view, actions, action)
        } else if (action.type == ActionType.SEGMENT_FACE.type) {
            this.startDefaultSegmentFace(view, actions, action)
        } else if (action.type == ActionType.ROI_SEGMENT_FACE.type) {
            this.startDefaultRoiSegmentFace(view, actions, action)
        } else if (action.type == ActionType.ROI_SEGMENT.type) {
            this.handleDefaultROISegment(view, actions, action)
        } else if (action.type == ActionType.FACE_EFFECT.type) {
            this.handleDefaultFaceEffect(view, actions, action)
        } else if (action.type == ActionType.HAIR_EFFECT.type) {
            this.handleDefaultEngineHairEffect(view, actions, action)
        } else if (action.type == ActionType.POSE_EFFECT.type) {
            this.handleDefaultEnginePoseEffect(view, actions, action)
        } else if (action.type == ActionType.TENCENT_FACE_DRIVEN.type) {
            this.handleTencentFaceDriven(view, actions, action)
        }
    }
}

private fun StaticEditComponent.handleAIGC(
    view: IStaticCellView,
    list: ArrayList<IAction>,
    action: IAction
) {
    val type = action.toActionType()
    // Each action type is recorded once, however many times it runs.
    if (type != null && !this.actionTypes.contains(type)) {
        this.actionTypes.add(type)
    }
    CoroutineScope(Dispatchers.Main).launch {
        // The bitmap is built on IO; runAigcAction then runs back on Main.
        val bitmapResult = async(Dispatchers.IO) {
            handleAIGCJob(view)
        }.await()
        runAigcAction(
            this@handleAIGC.getTaskUid(view.getLayerId()),
            bitmapResult,
            buildAigcParam(context!!, view.getLayerId()),
            view, list, action, listener, handleAIGCCallback(view, list)
        )
    }
}

private fun StaticEditComponent.handleDefaultArtFilter(
    view: IStaticCellView,
    list: ArrayList<IAction>,
    action: IAction
) {
    val type = action.toActionType()
    if (type != null && !this.actionTypes.contains(type)) {
        this.actionTypes.add(type)
    }
    CoroutineScope(Dispatchers.Main).launch {
        // The bitmap is prepared on IO and applied on Main.
        val bitmap = async(Dispatchers.IO) {
            handleDefaultArtFilterJob(view)
        }.await()
        applyStEditAction(
            this@handleDefaultArtFilter.getTaskUid(view.getLayerId()),
            bitmap,
            view,
            list,
            action,
            handleDefaultArtFilterCallback(view, list)
        )
    }
}
