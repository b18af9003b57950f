package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.bean.StoryStaticEditConfig
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.LayerTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintDetailTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticElementTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StoryStaticEditConfigTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException

/** Name of the story file in a story's folder. */
const val MY_STORY_FILE = "my_story.json"

/** Gson that reads a story back with the concrete classes of its interface-typed fields. */
internal fun storyGson(): Gson = GsonBuilder()
    .registerTypeAdapter(IStoryConfig::class.java, StoryStaticEditConfigTypeAdapter())
    .registerTypeAdapter(IStaticElement::class.java, StaticElementTypeAdapter())
    .registerTypeAdapter(ILayer::class.java, LayerTypeAdapter())
    .registerTypeAdapter(IRef::class.java, RefTypeAdapter())
    .registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
    .registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
    .registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
    .registerTypeAdapter(IStaticConstraint::class.java, StaticConstraintTypeAdapter())
    .registerTypeAdapter(IStaticConstraintDetail::class.java, StaticConstraintDetailTypeAdapter())
    .create()

/** The story of the template open now: its layer elements, stickers, texts and music as they are. */
fun myStoryConfig(component: StaticEditComponent): IStoryConfig? {
    val config = component.getConfig() ?: return null
    return StoryStaticEditConfig(
        config.templateId,
        config.rootPath,
        component.getRootView()?.getModelCells()?.map { it.staticElement },
        component.getStickerConfig(),
        component.getDynamicTextConfigs(),
        component.getBgMusicConfig(),
    )
}

/** The story saved at the config's story path; null when there is none or it can't be read. */
fun staticEditStoryConfig(component: StaticEditComponent): IStoryConfig? =
    component.getConfig()?.let { component.readStoryConfig(it) }

/**
 * Writes the story to its folder (the given one, else the template's working folder) and gives the
 * file's path; null when there is no story or folder.
 */
@Throws(IOException::class)
fun saveStoryConfig(component: StaticEditComponent, cachePath: String?, config: IStoryConfig?): String? {
    config ?: return null
    val dir = cachePath ?: component.getConfig()?.rootPath ?: return null
    config.storyDir = dir
    val file = File(dir, MY_STORY_FILE)
    file.parentFile?.mkdirs()
    file.writeText(storyGson().toJson(config, IStoryConfig::class.java))
    return file.path
}
