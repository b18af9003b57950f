/*
 * Checks the music commands EffectController sends when stickers are paused, resumed and stopped,
 * and that setFaceAging stores its strength in the face-aging effect's parameters. An anonymous
 * subclass records the type passed to controlMusic instead of sending it.
 */
package com.cydelor.stickersdk.helper;

import static org.junit.Assert.assertEquals;

import com.cydelor.render.param.EffectParam;
import com.cydelor.render.renderview.UFRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectControllerTest {

    /** Music command codes: 3 resume, 4 pause, 6 stop. */
    @Test
    public void pauseResumeAndStopSendTheirOwnMusicCommands() {
        List<Integer> commands = new ArrayList<>();
        EffectController controller = new EffectController(new UFRenderView(RuntimeEnvironment.getApplication())) {
            @Override
            public void controlMusic(String path, int type, boolean isVoice) {
                commands.add(type);
            }
        };
        controller.pauseSticker();
        controller.resumeSticker();
        controller.stopSticker();
        // One command per call, recorded in call order.
        assertEquals(Arrays.asList(4, 3, 6), commands);
    }

    @Test
    public void faceAgingSetsTheFaceAgingStrength() {
        EffectController controller = new EffectController(new UFRenderView(RuntimeEnvironment.getApplication()));
        controller.setFaceAging(0.6f);
        // The faceAging and param fields are private, hence the reflection. Index 0 is the
        // strength setFaceAging is expected to set.
        EffectParam param = ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "faceAging"), "param");
        assertEquals(0.6f, param.getStrength(0), 0f);
    }
}
