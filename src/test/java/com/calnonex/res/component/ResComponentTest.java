/*
 * Tests the resource component against state saved through ResourceStateManager and against files
 * under ResPathConfig's root. The first test saves a downloaded font's state, then checks lookup
 * by name through FontUtils and the update check in IResComponent.isUpdateRes. The second test
 * checks that a multi-download request with an empty map calls onFinish before it returns.
 */
package com.calnonex.res.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.res.IMultiDownloadCallback;
import com.calnonex.component.base.component.res.IResComponent;
import com.calnonex.component.base.component.res.ResourceDownloadState;
import com.calnonex.component.base.component.res.ResourceState;
import com.calnonex.component.base.utils.FontUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResComponentTest {
    private Application app;
    private IResComponent res;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        res = ComponentFactory.getInstance().getResComponent();
    }

    @Test
    public void aDownloadedFontIsFoundByNameAndAMissingOneIsNot() throws Exception {
        // The font sits in a folder named "1", the same number passed as the second argument of
        // the ResourceState below.
        File font = new File(ResPathConfig.getRootPath() + "1/Foo.ttf");
        font.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this assertion fails when a
        // file from an earlier run is still in place.
        assertTrue(font.createNewFile());
        // The state stores the md5 of "u1" with the ZIP_SUCCESS download state, and the update
        // checks below are compared against that hash.
        ResourceState state = new ResourceState("Foo.ttf", 1, font.getAbsolutePath(), ResourceDownloadState.ZIP_SUCCESS, Md5Kt.md5("u1"));
        ResourceStateManager.getInstance().saveResourceState(app, state);

        // The font is looked up by "Foo", without its ".ttf" extension, and the result is the
        // saved absolute path. "Bar" has no saved state, so its lookup returns null.
        assertEquals(font.getAbsolutePath(), FontUtils.Companion.getFontPath(app, "Foo"));
        assertNull(FontUtils.Companion.getFontPath(app, "Bar"));
        // The same name with "u1" reports no update, since its md5 matches the stored one. "u2"
        // hashes to a different value and reports an update.
        assertFalse(res.isUpdateRes(app, "u1", 1, "Foo.ttf"));
        assertTrue(res.isUpdateRes(app, "u2", 1, "Foo.ttf"));
    }

    @Test
    public void aRequestWithNothingToFetchFinishesAtOnce() {
        boolean[] finished = new boolean[1];
        // An empty map is passed, so there is nothing to fetch. The assertion on the next lines
        // needs onFinish to have run synchronously inside this call.
        res.requestMultieRemoteRes(app, 1, new HashMap<String, Pair<Integer, String>>(), new IMultiDownloadCallback() {
            @Override public void onStart() {}
            @Override public void onProgress(String resName, int progress) {}
            // The flag is set only when the list is null, so the assertion checks both that
            // onFinish ran and that it received null.
            @Override public void onFinish(List<ResourceState> list) { finished[0] = list == null; }
        });
        assertTrue(finished[0]);
    }
}
