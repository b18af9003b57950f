package com.calnonex.component.staticedit.param

import com.calnonex.component.base.utils.BitmapLoader
import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.extension.isNotParamAction
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The edit state of every layer of the open template: one LayerEditParam per layer and the ordered
 * chain of actions applied to it. When an edit finishes, the action after it in the chain is the
 * one to run again, so a changed step redoes the steps that build on it. Params (without their
 * bitmaps) and chains are saved to and restored from JSON files.
 */
class EditParamManager {
    private val params = ConcurrentHashMap<String, LayerEditParam>()
    private val cacheParams = ConcurrentHashMap<String, LayerEditParam>()
    private val actions = ConcurrentHashMap<String, MutableList<ActionType>>()

    private val gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes) = Bitmap::class.java.isAssignableFrom(f.declaredClass)
        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()

    fun getEditParam(layerId: String): LayerEditParam =
        params.getOrPut(layerId) { LayerEditParam().apply { setLayerId(layerId) } }

    fun getLayerEditParam(layerId: String): LayerEditParam = getEditParam(layerId)

    fun getParam(layerId: String): LayerEditParam = getEditParam(layerId)

    /** The layer's params, or null when the layer has none yet. */
    fun findEditParam(layerId: String): LayerEditParam? = params[layerId]

    /** A working copy of the layer's params; it replaces them once given to setEditParam. */
    fun getCacheEditParam(layerId: String): LayerEditParam =
        cacheParams.getOrPut(layerId) { getEditParam(layerId).copy() }

    fun setEditParam(layerId: String, param: LayerEditParam) {
        params[layerId] = param
        cacheParams.remove(layerId)
    }

    fun putEditParam(layerId: String, param: LayerEditParam) = setEditParam(layerId, param)

    fun putParam(layerId: String, param: LayerEditParam) = setEditParam(layerId, param)

    fun setLayerEditParam(layerId: String, param: LayerEditParam) = setEditParam(layerId, param)

    fun updateEditParam(layerId: String, param: LayerEditParam) = setEditParam(layerId, param)

    fun removeEditParam(layerId: String) {
        params.remove(layerId)?.release()
        cacheParams.remove(layerId)
        actions.remove(layerId)
    }

    /** Frees the layer's bitmaps; its paths and settings stay. */
    fun releaseEditParam(layerId: String) {
        params[layerId]?.release()
    }

    fun clearBitmap(layerId: String) = releaseEditParam(layerId)

    fun releaseP2_1() {
        params.values.forEach { it.release() }
    }

    fun clearEditParams() {
        params.values.forEach { it.release() }
        params.clear()
        cacheParams.clear()
        actions.clear()
    }

    /** The picture the user put into the layer, which every action starts from. */
    fun setBitmapPath(layerId: String, path: String) {
        getEditParam(layerId).setSegmentPath(path)
    }

    fun updateMaskBitmap(layerId: String, bitmap: Bitmap?, path: String) {
        val param = getEditParam(layerId)
        param.setMaskBitmap(bitmap)
        if (path.isNotEmpty()) param.setBlurMaskPath(path)
    }

    /** Adds the action to the end of the layer's chain; an action already in it keeps its place. */
    fun setLayerActionType(layerId: String, type: ActionType) {
        val chain = actions.getOrPut(layerId) { ArrayList() }
        synchronized(chain) {
            if (!chain.contains(type)) chain.add(type)
        }
    }

    fun updateActionType(layerId: String, type: ActionType) = setLayerActionType(layerId, type)

    fun updateAction(layerId: String, type: ActionType) = setLayerActionType(layerId, type)

    fun recordActionType(layerId: String, type: ActionType) = setLayerActionType(layerId, type)

    fun commitTransfer(layerId: String, type: ActionType) = setLayerActionType(layerId, type)

    /** True when the layer's chain holds an edit that must be made again on a new picture (BG, video segment, ST). */
    fun needKeepBmpEdit(layerId: String): Boolean {
        val chain = actions[layerId] ?: return false
        synchronized(chain) {
            return chain.any { !it.isNotParamAction() }
        }
    }

    /** The last action applied to the layer. */
    fun getActionType(layerId: String): ActionType? = actions[layerId]?.lastOrNull()

    /** The action that follows finished in the layer's chain; null when finished is the last. */
    fun getNextAction(layerId: String, finished: ActionType): ActionType? {
        val chain = actions[layerId] ?: return null
        synchronized(chain) {
            val index = chain.indexOf(finished)
            return if (index < 0) null else chain.getOrNull(index + 1)
        }
    }

    fun getActionType(layerId: String, finished: ActionType): ActionType? = getNextAction(layerId, finished)

    fun resolveActionType(layerId: String, finished: ActionType): ActionType? = getNextAction(layerId, finished)

    /** The picture the action last gave the layer (its source picture when it gave none). */
    fun getResultPath(layerId: String, type: ActionType): String = getEditParam(layerId).getPathForAction(type)

    fun getActionPath(layerId: String, type: ActionType): String = getResultPath(layerId, type)

    fun getActionBitmapPath(layerId: String, type: ActionType): String = getResultPath(layerId, type)

    fun getLayerPath(layerId: String, type: ActionType): String = getResultPath(layerId, type)

    fun getLastEditPath(layerId: String, type: ActionType): String = getResultPath(layerId, type)

    fun getDefaultPath(layerId: String, type: ActionType): String = getResultPath(layerId, type)

    /** Loads the layer's mask again from the file it was saved to, when its bitmap was freed. */
    fun restoreLayerParam(context: Context, layerId: String) {
        val param = params[layerId] ?: return
        if (param.getMaskBitmap() == null && param.getBlurMaskPath().isNotEmpty()) {
            param.setMaskBitmap(com.calnonex.component.base.utils.BitmapLoader.loadBitmap(context, param.getBlurMaskPath()))
        }
    }

    fun saveEditParams(path: String) {
        write(path, gson.toJson(HashMap(params)))
    }

    fun saveEditActions(path: String) {
        write(path, gson.toJson(actions.mapValues { (_, chain) -> synchronized(chain) { chain.map { it.name } } }))
    }

    fun restoreEditParams(path: String) {
        val json = read(path) ?: return
        val restored: Map<String, LayerEditParam> =
            gson.fromJson(json, object : TypeToken<Map<String, LayerEditParam>>() {}.type) ?: return
        params.putAll(restored)
    }

    fun restoreActions(path: String) {
        val json = read(path) ?: return
        val restored: Map<String, List<String>> =
            gson.fromJson(json, object : TypeToken<Map<String, List<String>>>() {}.type) ?: return
        restored.forEach { (layerId, names) ->
            actions[layerId] = names.mapNotNull { name -> ActionType.values().firstOrNull { it.name == name } }.toMutableList()
        }
    }

    private fun write(path: String, json: String) {
        File(path).apply { parentFile?.mkdirs() }.writeText(json)
    }

    private fun read(path: String): String? = File(path).takeIf { it.isFile }?.readText()
}
