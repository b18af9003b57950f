/*
 * Ties the IStoryConfig interface to the concrete StoryStaticEditConfig bean; the generic types
 * and the class object passed to SubclassAdapter name the same bean.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.StoryStaticEditConfig

class StoryStaticEditConfigTypeAdapter : SubclassAdapter<IStoryConfig, StoryStaticEditConfig>(StoryStaticEditConfig::class.java)
