/*
 * Parses a template's layout.json into a Layout with Gson. Type adapters are registered so that
 * the interface-typed fields (refs, actions, text info, property) can be built from the JSON. A
 * file that can't be read gives null.
 */
package com.calnonex.component.staticedit

import android.content.Context
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.google.gson.GsonBuilder

/** Reads a template's layout.json; fetched templates are read from the app's files folder. */
object StaticConfig {
    fun getLayout(context: Context, layoutPath: String, asyncFetch: Boolean): Layout? {
        // asyncFetch is passed as readJson's isAlbum flag. True reads a relative path under
        // filesDir, false reads it from the assets, and an absolute path is read directly either
        // way.
        val json = FileUtils.readJson(context, layoutPath, asyncFetch) ?: return null
        // A new Gson with the same four adapters is built on each call.
        return GsonBuilder().run {
            registerTypeAdapter(IRef::class.java, RefTypeAdapter())
            registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
            registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
            registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
            create()
        }.fromJson(json, Layout::class.java)
    }
}
