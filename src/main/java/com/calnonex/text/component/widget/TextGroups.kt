package com.calnonex.text.component.widget

import android.content.Context
import com.calnonex.component.base.utils.FileUtils
import org.json.JSONObject

/**
 * Reads a text-group JSON object ({"text": ..., "image": ..., "scale": ...}) from a file path or an
 * asset; each value is kept as a string. A missing or broken file gives an empty map.
 */
fun loadTextGroups(context: Context, groupJsonPath: String): Map<String, String> {
    val json = FileUtils.readJson(context, groupJsonPath) ?: return emptyMap()
    return try {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { obj.get(it).toString() }
    } catch (e: Exception) {
        emptyMap()
    }
}
