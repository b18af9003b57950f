/*
 * Checks EditParamManager's per-layer action chains and edit parameters. It covers which action
 * follows a finished one, how parameters and chains survive being saved to JSON files and restored
 * into a new manager, and which chains keep a bitmap edit.
 */
package com.calnonex.component.staticedit.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.stroke.StrokeType;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditParamManagerTest {
    @Test
    public void aFinishedEditHandsOnToTheNextActionOfItsLayerOnly() {
        EditParamManager manager = new EditParamManager();
        manager.setLayerActionType("a", ActionType.SEGMENT);
        manager.updateActionType("a", ActionType.BLUR);
        // The chain for a is now SEGMENT, BLUR, FILTER, built with three different setters.
        manager.recordActionType("a", ActionType.FILTER);
        // A second SEGMENT for a still leaves BLUR after SEGMENT and FILTER as the current action,
        // as asserted below.
        manager.setLayerActionType("a", ActionType.SEGMENT);
        manager.setLayerActionType("b", ActionType.BG);

        assertEquals(ActionType.BLUR, manager.getNextAction("a", ActionType.SEGMENT));
        assertEquals(ActionType.FILTER, manager.getNextAction("a", ActionType.BLUR));
        assertNull(manager.getNextAction("a", ActionType.FILTER));
        // Layer b holds only BG, so nothing follows it, and SEGMENT is not in b's chain, so asking
        // after it also gives null.
        assertNull(manager.getNextAction("b", ActionType.BG));
        assertNull(manager.getNextAction("b", ActionType.SEGMENT));
        assertEquals(ActionType.FILTER, manager.getActionType("a"));
    }

    @Test
    public void paramsAndChainsComeBackFromTheirFiles() {
        EditParamManager manager = new EditParamManager();
        LayerEditParam param = manager.getCacheEditParam("a");
        // Uses the last StrokeType constant as the value to round-trip through the file.
        param.setStrokeType(StrokeType.values()[StrokeType.values().length - 1]);
        param.setSegmentPath("/photos/a.jpg");
        manager.setEditParam("a", param);
        manager.setLayerActionType("a", ActionType.SEGMENT);
        manager.setLayerActionType("a", ActionType.OUTLINE);
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        manager.saveEditParams(dir + "/p.json");
        manager.saveEditActions(dir + "/a.json");

        EditParamManager restored = new EditParamManager();
        restored.restoreEditParams(dir + "/p.json");
        restored.restoreActions(dir + "/a.json");
        // The segment result path comes back from the segment path stored on the parameter.
        assertEquals("/photos/a.jpg", restored.getResultPath("a", ActionType.SEGMENT));
        assertEquals(param.getStrokeType(), restored.getEditParam("a").getStrokeType());
        assertEquals(ActionType.OUTLINE, restored.getNextAction("a", ActionType.SEGMENT));
        new File(dir, "p.json").delete();
    }

    @Test
    public void onlyALayerWithAParamEditInItsChainKeepsItsBitmapEdit() {
        EditParamManager manager = new EditParamManager();
        manager.setLayerActionType("a", ActionType.SEGMENT);
        manager.setLayerActionType("a", ActionType.FILTER);
        manager.setLayerActionType("b", ActionType.SEGMENT);
        manager.setLayerActionType("b", ActionType.BG);

        // SEGMENT then FILTER gives false, SEGMENT then BG gives true, and a layer with no chain
        // gives false.
        assertEquals(false, manager.needKeepBmpEdit("a"));
        assertEquals(true, manager.needKeepBmpEdit("b"));
        assertEquals(false, manager.needKeepBmpEdit("none"));
    }
}
