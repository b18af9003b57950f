/*
 * Ties the ITextInfo interface to the concrete TextInfo bean by passing TextInfo's class object to
 * the SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.TextInfo

class TextInfoTypeAdapter : SubclassAdapter<ITextInfo, TextInfo>(TextInfo::class.java)
