/*
 * Reads template data from disk. It parses a template layout JSON with Gson to count the editable
 * media layers, and it checks whether a template path exists. Gson needs the three registered
 * adapters to build the interface-typed fields of Layout. Both functions return a neutral value (0
 * or false) when given an empty or null path.
 */
@file:JvmName("TemplateUtilsKt")

package com.cydelor.justshot.template.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.GsonBuilder
import com.cydelor.util.FileUtils
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import java.io.File

/**
 * Counts the editable layers of type "media" in the template layout read from path.
 */
fun countEditableMediaLayers(context: Context?, path: String): Int {
    var editableMediaLayerCount = 0
    // An empty path returns 0 without reading any file.
    if (TextUtils.isEmpty(path)) {
        return editableMediaLayerCount
    }
    val json = FileUtils.readFileText(context, path, true)
    val gsonBuilder = GsonBuilder()
    // Gson cannot instantiate interface types on its own, so IRef, IAction and ITextInfo fields
    // each need an adapter.
    gsonBuilder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
    gsonBuilder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
    gsonBuilder.registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
    val layout = gsonBuilder.create().fromJson(json, Layout::class.java)
    // A null layout or null layer list counts as 0.
    if (layout != null) {
        val layers = layout.layers
        if (layers != null) {
            for (layer in layers) {
                // Both conditions must hold: layers [media editable 1, media editable 0, text
                // editable 1] give a count of 1.
                if (layer.editable == 1 && (layer.type == "media")) {
                    editableMediaLayerCount++
                }
            }
        }
    }
    return editableMediaLayerCount
}

fun isTemplateExist(path: String?): Boolean {
    if (path != null) {
        val templateFile = File(path)
        // File.exists is also true for a directory, so any existing path at all counts as present.
        if (templateFile.exists()) {
            Log.d("isTemplateExist", "The resource has been downloaded.")
            return true
        }
    }
    return false
}
