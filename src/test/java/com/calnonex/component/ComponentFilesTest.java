/*
 * Checks file helpers on the app's files folder: template JSON read by relative or absolute path,
 * clearing a folder while keeping it, text groups read as strings, a stable 32-character user id
 * and an aspect ratio taken from the view size.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnonex.component.base.ComponentConstants;
import com.calnonex.component.base.utils.FileUtil;
import com.calnonex.component.base.utils.FileUtils;
import com.calnonex.text.component.widget.TextGroupsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComponentFilesTest {
    @Test
    public void albumTemplatesAreReadFromTheFilesFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File layout = new File(context.getFilesDir(), "t1/layout.json");
        // writeFile creates the missing t1 folder before writing.
        assertTrue(FileUtil.writeFile("{\"layers\":[]}", layout.getAbsolutePath()));

        // true resolves the path against the files folder; false takes it as given.
        assertEquals("{\"layers\":[]}", FileUtils.readJson(context, "t1/layout.json", true));
        assertEquals("{\"layers\":[]}", FileUtils.readJson(context, layout.getAbsolutePath(), false));
        // A missing template reads as null, not an empty string.
        assertNull(FileUtils.readJson(context, "t2/layout.json", true));

        // clearDir removes the contents but keeps the folder itself.
        FileUtil.clearDir(new File(context.getFilesDir(), "t1"));
        assertTrue(new File(context.getFilesDir(), "t1").isDirectory());
        assertNull(FileUtil.readFile(context, layout.getAbsolutePath()));
    }

    @Test
    public void textGroupsKeepEachValueAsText() {
        Context context = RuntimeEnvironment.getApplication();
        File groups = new File(context.getFilesDir(), "groups.json");
        FileUtil.writeFile("{\"text\":3,\"image\":\"7\",\"scale\":1.25}", groups.getAbsolutePath());

        // Numbers become their text: 3 reads as "3" and 1.25 as "1.25".
        Map<String, String> map = TextGroupsKt.loadTextGroups(context, groups.getAbsolutePath());
        assertEquals("3", map.get("text"));
        assertEquals("7", map.get("image"));
        assertEquals("1.25", map.get("scale"));
        // A missing file gives an empty map rather than null.
        assertTrue(TextGroupsKt.loadTextGroups(context, "missing.json").isEmpty());
    }

    @Test
    public void theUserIdStaysTheSameAndTheViewSizeSetsTheAspectRatio() {
        Context context = RuntimeEnvironment.getApplication();
        String id = ComponentConstants.getUserId(context);
        assertEquals(32, id.length());
        // The second call returns the stored id, not a new one.
        assertEquals(id, ComponentConstants.getUserId(context));

        ComponentConstants.INSTANCE.setViewSize(300, 600);
        // Width over height: 300 / 600 = 0.5.
        assertEquals(0.5f, ComponentConstants.INSTANCE.getAspectRatio(), 1e-6f);
        ComponentConstants.INSTANCE.setViewSize(0, 600);
        // A zero width falls back to a ratio of 1 instead of 0.
        assertEquals(1f, ComponentConstants.INSTANCE.getAspectRatio(), 1e-6f);
    }
}
