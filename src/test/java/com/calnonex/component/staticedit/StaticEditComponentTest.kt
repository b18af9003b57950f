/*
 * Runs the static edit component on a one-layer template written to app storage. The tests cover
 * saving filter and makeup results onto the layer, saving and reopening a story, building an
 * outline stroke, recovering a removed layer, and running an action list with an unhandled action.
 * Every test starts from openTemplate, which rebuilds the template folder, configures the
 * factory's component and waits until the root view holds one cell. Results arrive asynchronously,
 * so each check waits through waitFor, which idles the main looper between short sleeps.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapLoader
import com.calnonex.component.staticedit.bean.Action
import com.calnonex.component.staticedit.bean.StaticEditConfig
import com.calnonex.component.staticedit.extension.handleAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StaticEditComponentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Tries up to 200 times, idling the main looper before each check and sleeping 20 ms after a
     * miss. It gives up after about four seconds without failing, and the caller's asserts then
     * report the timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** A template of one media layer (its picture red) opened by the factory's static edit component. */
    private fun openTemplate(): Pair<StaticEditComponent, File> {
        // Deleting first means no files from an earlier test are left in the folder.
        val dir = File(app.filesDir, "template_t1").apply { deleteRecursively(); mkdirs() }
        File(dir, "layout.json").writeText(
            "{\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"img.png\",\"rect\":[0,0,1,1]}]}"
        )
        val red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        BitmapLoader.saveBitmap(red, File(dir, "img.png").path)
        ComponentFactory.getInstance().initFactory(app)
        val component = ComponentFactory.getInstance().staticEditComponent as StaticEditComponent
        component.setConfig(
            StaticEditConfig(app, dir.path, false, "t1", null, true, 100f, 100f, false, ProcessMode.LOOSE,
                FrameLayout(app), false, 0, 1, true, 0, 0, 10, false, "")
        )
        // Opening finishes asynchronously; one model cell means the layer from layout.json has
        // been built.
        waitFor { component.getRootView()?.getModelCells()?.size == 1 }
        return component to dir
    }

    @Test
    fun aLayerFilterEditSavesItsResultPictureOnTheLayer() {
        val (component, dir) = openTemplate()
        assertTrue(File(dir, "layout.json").isFile)
        assertEquals(1, component.getRootView()!!.getModelCells().size)

        val blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        var finished = false
        // Saves the blue picture as layer 1's filter result; the closure only sets the flag that
        // waitFor watches.
        component.saveFilterResult("1", "filters/cool", 0.8f, blue, true) { finished = true }
        waitFor { finished }

        assertTrue(finished)
        val param = component.paramCenter.getEditParam("1")
        assertEquals("filters/cool", param.getFilterPath())
        assertEquals(ActionType.FILTER, component.paramCenter.getActionType("1"))
        val saved = BitmapLoader.loadBitmap(app, param.getP2_1Path())!!.getPixel(1, 1)
        // The picture read back from the saved path is checked against a range rather than exact
        // blue, and must no longer be the template's red.
        assertTrue(Color.blue(saved) > 200 && Color.red(saved) < 50)
        // The cell's in-memory bitmap, by contrast, must be exactly the blue picture passed in.
        assertEquals(Color.BLUE, component.getRootView()!!.getCellView("1")!!.p2Bitmap!!.getPixel(1, 1))
    }

    @Test
    fun aSavedStoryOpensWithThePicturesItsLayersHadWhenSaved() {
        val (component, dir) = openTemplate()
        val green = File(dir, "edited.png").path
        BitmapLoader.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }, green)
        // Points the layer at the green file so the story records a picture that differs from the
        // template's red one.
        component.getCellViewViaLayerId("1")!!.staticElement.localImageTargetPath = green
        val path = component.saveStaticEditStoryConfig(dir.path, component.getMyStoryConfig())!!
        assertEquals(File(dir, "my_story.json").path, path)

        // Same config as openTemplate except that the third and twelfth arguments are now true,
        // and the asserts below show the saved layer picture is read back.
        component.setConfig(
            StaticEditConfig(app, dir.path, true, "t1", null, true, 100f, 100f, false, ProcessMode.LOOSE,
                FrameLayout(app), true, 0, 1, true, 0, 0, 10, false, "")
        )
        waitFor { component.getRootView()?.getModelCells()?.size == 1 }

        val cell = component.getRootView()!!.getCellView("1")!!
        assertEquals(green, cell.staticElement.localImageTargetPath)
        // The reopened cell shows the green picture, not the red img.png named in layout.json.
        assertEquals(Color.GREEN, cell.frontBitmap!!.getPixel(1, 1))
    }

    @Test
    fun theOutlineActionRingsTheLayersCutoutInWhite() {
        val (component, _) = openTemplate()
        // A blue 10x10 square in the middle of a transparent 40x40 cut-out.
        val cutout = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        // Rows and columns 15 to 24 are blue, and everything else stays transparent.
        for (y in 15 until 25) for (x in 15 until 25) cutout.setPixel(x, y, Color.BLUE)
        component.paramCenter.getEditParam("1").setMaskBitmap(cutout)
        var success: Boolean? = null
        component.strokeEdit(component.getTaskUid("1"), component.getCellViewViaLayerId("1")!!, ArrayList(),
            Action(type = ActionType.OUTLINE.type)) { _, result, _ -> success = result.success }
        waitFor { success != null }

        assertEquals(true, success)
        val stroke = component.paramCenter.getEditParam("1").getStrokeBitmap()!!
        assertEquals(Color.BLUE, stroke.getPixel(20, 20))
        // x = 8 lies 7 px left of the square's edge at 15 and is white, so the ring reaches at
        // least that far.
        assertEquals(Color.WHITE, stroke.getPixel(8, 20))
        // x = 2, 13 px out, is beyond the ring and stays transparent.
        assertEquals(Color.TRANSPARENT, stroke.getPixel(2, 20))
    }

    @Test
    fun aMakeupResultStaysOnTheLayerAfterItIsSaved() {
        val (component, _) = openTemplate()
        val blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        var finished = false
        component.saveMakeupResult("1", null, 1f, blue) { finished = true }
        waitFor { finished }

        assertTrue(finished)
        assertEquals(Color.BLUE, component.getRootView()!!.getCellView("1")!!.p2Bitmap!!.getPixel(1, 1))
    }

    @Test
    fun aDeletedPhotoDoesNotComeBackWhenTheLayerIsRecovered() {
        val (component, _) = openTemplate()
        val cell = component.getRootView()!!.getCellView("1")!!
        assertTrue(cell.frontBitmap != null)

        component.removeLayer("1")
        // Recovering from the last edit parameters after the removal must leave the front bitmap
        // empty rather than bring back the red picture.
        component.recoverBmpFromLastEditParam("1")

        assertEquals(null, cell.frontBitmap)
    }

    @Test
    fun anActionWithNoHandlerFailsAndTheRunStillFinishes() {
        val (component, _) = openTemplate()
        var shown: Boolean? = null
        component.displayCallback = { shown = it }
        component.layerIndexMap["1"] = 2
        component.handleAction(component.getCellViewViaLayerId("1")!!, arrayListOf<IAction>(
            Action(type = ActionType.STYLE_TRANSFORM.type, synchronize = false), Action(type = ActionType.BG.type)))
        waitFor { shown != null }

        // The display callback still fires with true even though the layer's actions state ends
        // false.
        assertEquals(true, shown)
        assertEquals(false, component.getLayerActionsState("1"))
    }
}
