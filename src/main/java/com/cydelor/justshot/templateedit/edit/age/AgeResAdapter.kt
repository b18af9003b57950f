/*
 * Reuses CloudStyleAdapter unchanged for "age_change", overriding only its log tag.
 */
package com.cydelor.justshot.templateedit.edit.age

import com.cydelor.justshot.templateedit.edit.CloudStyleAdapter

class AgeResAdapter : CloudStyleAdapter("age_change") {
    override val logTag: String
        get() = "AgeResAdapter"
}
