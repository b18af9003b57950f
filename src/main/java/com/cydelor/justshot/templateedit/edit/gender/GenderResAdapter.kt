/*
 * Shows gender-change styles through CloudStyleAdapter, inflating age_edit_item rows and swapping
 * each row's label for a localized string. The init block fills styleMap with seven lowercase
 * style keys. onBindViewHolder runs the base binding first. It then lowercases the item's
 * shortStyle and overwrites the name text only on a key match, so unmatched styles keep whatever
 * the base bound.
 */
package com.cydelor.justshot.templateedit.edit.gender

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cydelor.justshot.templateedit.edit.CloudStyleAdapter
import sweetsnap.lite.snapchat.R
import java.util.Locale

class GenderResAdapter : CloudStyleAdapter("gender_change") {

    init {
        styleMap = mapOf(
            "nature" to R.string.str_gender_nature,
            "angry" to R.string.str_gender_angry,
            "fear" to R.string.str_gender_fear,
            "happy" to R.string.str_gender_happy,
            "sad" to R.string.str_gender_sad,
            "disgust" to R.string.str_gender_disgust,
            "surprise" to R.string.str_gender_surprise
        )
    }

    override val logTag: String
        get() = "GenderResAdapter"

    class GenderViewHolder(itemView: View) : ItemViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.age_edit_item, parent, false)
        return GenderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast assumes every holder came from onCreateViewHolder. Anything else throws
        // ClassCastException.
        val resBean = items[position]
        val genderHolder = holder as GenderViewHolder
        // Lowercasing uses the default locale, so "Happy" becomes "happy" and resolves to
        // str_gender_happy, while a style not in the map leaves the label unchanged.
        styleMap[resBean.shortStyle.lowercase(Locale.getDefault())]?.let {
            genderHolder.name.text = genderHolder.itemView.context.getString(it)
        }
    }

}
