/*
 * Holds one shared instance that exposes each editing module as a property, and installs the real
 * modules when initFactory runs. Most getters store an empty implementation the first time they
 * are read while unset, so callers get a non-null object even before setup. Retro, neon, sketch,
 * dispersion, makeup and player have no fallback and read as null until assigned. initFactory
 * starts StorageSdk, shares the bitmap pool with BaseComponent and replaces the fallbacks, then
 * prepares storage on a background coroutine. Setters are internal or private, so components are
 * swapped only from inside this module.
 */
package com.calnonex.component.base

import android.content.Context
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.bmppool.BitmapPool
import com.calnonex.component.base.component.beauty.BeautyPixelComponent
import com.calnonex.component.base.component.blur.BlurProcessor
import com.calnonex.component.base.component.dispersion.IDispersionComponent
import com.calnonex.component.base.component.filter.IFilterComponent
import com.calnonex.component.base.component.inpaint.IInpaintComponent
import com.calnonex.component.base.component.makeup.IMakeupComponent
import com.calnonex.component.base.component.multiexp.IMultiExpComponent
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.neon.INeonComponent
import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.retro.IRetroComponent
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.sketch.ISketchComponent
import com.calnonex.component.base.component.splitcolors.ISplitColorsComponent
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.sticker.StickerViewManager
import com.calnonex.component.base.component.stroke.StrokeComponent
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.component.transformation.TransformationComponent
import com.calnonex.component.base.empty_component.EmptyBeautyComponent
import com.calnonex.component.base.empty_component.EmptyBlurComponent
import com.calnonex.component.base.empty_component.EmptyFilterComponent
import com.calnonex.component.base.empty_component.EmptyInpaintComponent
import com.lanrovo.inpaint.InpaintComponent
import com.calnonex.component.base.empty_component.EmptyMultiExpComponent
import com.calnonex.component.base.empty_component.EmptyMusicComponent
import com.calnonex.component.base.empty_component.EmptyResComponent
import com.calnonex.component.base.empty_component.EmptySegmentComponent
import com.calnonex.component.base.empty_component.EmptySplitColorsComponent
import com.calnonex.component.base.empty_component.EmptyStaticEditComponent
import com.calnonex.component.base.empty_component.EmptyStickerComponent
import com.calnonex.component.base.empty_component.EmptyStrokeComponent
import com.calnonex.component.base.empty_component.EmptyTextComponent
import com.calnonex.component.base.empty_component.EmptyTransformationComponent
import com.calnonex.component.blur.BlurComponent
import com.calnonex.component.segment.SegmentComponent
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.stroke.StrokeComponentImpl
import com.calnonex.res.component.ResComponent
import com.cydelor.render.module.dispersion.DispersionComponent
import com.cydelor.render.module.filter.FilterComponent
import com.cydelor.render.module.beauty.BeautyComponent
import com.cydelor.render.module.makeup.MakeupComponent
import com.cydelor.render.module.multiexp.MultiexpComponent
import com.cydelor.render.module.neon.NeonComponentBase
import com.cydelor.render.module.retro.RetroComponentBase
import com.cydelor.render.module.sketch.SketchComponentBase
import com.cydelor.render.module.splitcolors.SplitColorsComponent
import com.cydelor.slideplayer.module.music.MusicComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The private constructor leaves InstanceHolder as the only place an instance is created, so every
 * accessor in the companion returns the same object.
 */
class ComponentFactory private constructor() {
    var splitColorsComponent: ISplitColorsComponent? = null
        internal set
        get() {
            // Reading while unset stores the fallback in the field, so later reads return that
            // same object. A reference taken before initFactory keeps pointing at the fallback
            // even after initFactory assigns the real module.
            if (field == null) {
                field = EmptySplitColorsComponent()
            }
            return field
        }
    var blurComponent: BlurProcessor? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyBlurComponent()
            }
            return field
        }
    var multiExpComponent: IMultiExpComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyMultiExpComponent()
            }
            return field
        }
    /**
     * No fallback getter: this is null until initFactory assigns it, so callers must handle null.
     */
    var retroComponent: IRetroComponent? = null
        internal set
    var neonComponent: INeonComponent? = null
        internal set

    var sketchComponent: ISketchComponent? = null
        internal set

    var strokeComponent: StrokeComponent? = null
        /**
         * The private setter means only this class, in initFactory, can install the stroke
         * implementation.
         */
        private set
        get() {
            if (field == null) {
                field = EmptyStrokeComponent()
            }
            return field
        }

    var filterComponent: IFilterComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyFilterComponent()
            }
            return field
        }
    var inpaintComponent: IInpaintComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyInpaintComponent()
            }
            return field
        }
    var dispersionComponent: IDispersionComponent? = null
        internal set

    var segmentComponent: ISegmentComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptySegmentComponent()
            }
            return field
        }
    var staticEditComponent: IStaticEditComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyStaticEditComponent()
            }
            return field
        }
    /**
     * initFactory assigns neither this nor the text and transformation components, so they resolve
     * to their empty fallbacks unless other code in the module sets them.
     */
    var stickerComponent: StickerViewManager? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyStickerComponent()
            }
            return field
        }

    var musicComponent: IMusicComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyMusicComponent()
            }
            return field
        }

    var textComponent: TextComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyTextComponent()
            }
            return field
        }
    /**
     * This is never assigned in this class and has no fallback, so it reads as null unless it is
     * set elsewhere in the module.
     */
    var playerComponent: IPlayerComponent? = null
        internal set
    var transformationComponent: TransformationComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyTransformationComponent(null)
            }
            return field
        }

    var makeupComponent: IMakeupComponent? = null
        internal set

    var beautyComponent: BeautyPixelComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyBeautyComponent()
            }
            return field
        }

    var resComponent: IResComponent? = null
        internal set
        get() {
            if (field == null) {
                field = EmptyResComponent()
            }
            return field
        }
    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold a shorter-lived context.
     */
    private var appContext: Context? = null

    /**
     * Reading this before initFactory has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var bitmapPool: BitmapPool

    /**
     * init ComponentFactory with context.
     */
    fun initFactory(context: Context) {
        appContext = context.applicationContext
        // This runs before the null check and uses the caller's context, so StorageSdk is
        // initialized even when no application context is available.
        StorageSdk.initialize(context)
        // If applicationContext is null, everything below is skipped: the fallbacks stay in place
        // and bitmapPool stays uninitialized.
        if (appContext != null) {
            bitmapPool = BitmapPool.getInstance(context)
            // The pool is published to BaseComponent before any of the modules below are
            // constructed.
            BaseComponent.sharedPool = bitmapPool
            // The real modules replace the empty fallbacks.
            filterComponent = FilterComponent()
            dispersionComponent = DispersionComponent()
            blurComponent = BlurComponent()
            segmentComponent = SegmentComponent()
            staticEditComponent = StaticEditComponent()
            splitColorsComponent = SplitColorsComponent()
            multiExpComponent = MultiexpComponent()
            makeupComponent = MakeupComponent()
            beautyComponent = BeautyComponent()
            neonComponent = NeonComponentBase()
            retroComponent = RetroComponentBase()
            sketchComponent = SketchComponentBase()
            musicComponent = MusicComponent()
            strokeComponent = StrokeComponentImpl()
            resComponent = ResComponent()
            inpaintComponent = InpaintComponent()
            // The new scope is tied to no lifecycle. initFactory returns before the directory
            // exists and storage is prepared, and each call launches this work again.
            CoroutineScope(Dispatchers.IO).launch {
                // A filesDir of /x/files gives /x/files/edit/, keeping the trailing slash.
                val editPath = appContext!!.filesDir.absolutePath + "/edit/"
                val editDirectory = File(editPath)
                if (!editDirectory.exists()) {
                    // mkdirs also creates missing parents; its false return is not checked.
                    editDirectory.mkdirs()
                }
                StorageSdk.getStorage("app_data").prepare("app_data")
            }
        }
    }

    /**
     * The instance is built when this holder class is first initialized, which the JVM does once,
     * so no extra locking is needed.
     */
    private object InstanceHolder {
        private val instance = ComponentFactory()
        fun getInstance(): ComponentFactory {
            return instance
        }
    }

    companion object {
        @JvmField
        val instance = InstanceHolder.getInstance()

        fun instance(): ComponentFactory = instance

        @JvmStatic
        fun getInstance(): ComponentFactory {
            return instance
        }

    }
}
