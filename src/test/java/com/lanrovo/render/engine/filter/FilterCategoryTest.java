/*
 * Builds a filter category from a folder written into a temporary directory. The category's
 * config.json names it and lists its filters, and each listed filter may have its own folder with
 * a config and shader. The test checks the name, percent, shader text and parameters read for a
 * filter, the defaults for a filter without a folder, and null for a missing category.
 */
package com.lanrovo.render.engine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterCategoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders first, since the filter subfolders do not exist yet.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void categoryListsItsFiltersWithTheirConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("warm");
        write(new File(root, "config.json"), "{\"name\":\"Warm\",\"list\":[\"sun\",\"sand\"]}");
        write(new File(root, "sun/config.json"),
                "{\"fragment\":\"f.glsl\",\"percent\":0.4,\"params\":[{\"value\":\"lut.png\"}]}");
        write(new File(root, "sun/f.glsl"), "void main(){}");

        List<Filter> filters = new FilterCategory(context, root.getAbsolutePath()).getFilters();

        assertEquals(2, filters.size());
        Filter sun = filters.get(0);
        // The full name joins category and filter name with no separator: Warm + sun gives
        // Warmsun.
        assertEquals("Warmsun", sun.getName());
        assertEquals("sun", sun.getEnglishName());
        assertEquals("Warm", sun.getParentName());
        assertEquals(0.4f, sun.getPercent(), 1e-6);
        // Both sides are trimmed, so a difference only in surrounding whitespace does not fail the
        // check.
        assertEquals("void main(){}\n".trim(), sun.getFragmentShader().trim());
        assertEquals("lut.png", sun.getParam(0).getString("value"));
        // A filter without a config keeps the defaults.
        assertEquals(Filter.DEFAULT_PERCENT, filters.get(1).getPercent(), 1e-6);
        assertEquals(0, filters.get(1).getParamsCount());
    }

    @Test
    public void missingCategoryConfigGivesNoList() {
        Context context = RuntimeEnvironment.getApplication();
        // A folder with no config.json gives null rather than an empty list.
        assertNull(new FilterCategory(context, tmp.getRoot().getAbsolutePath() + "/none").getFilters());
    }
}
