package com.cydelor.justshot.edit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** A GIF is made from the still picture only when the file is an existing JPEG or PNG. */
public class GifEditControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyExistingJpegOrPngCountsAsPicture() throws Exception {
        GifEditControl control = new GifEditControl(null);
        assertFalse(control.isValidImage());

        File jpg = folder.newFile("shot.jpg");
        control.setFilePath(jpg.getPath());
        assertTrue(control.isValidImage());

        control.setFilePath(folder.newFile("clip.mp4").getPath());
        assertFalse(control.isValidImage());

        control.setFilePath(new File(folder.getRoot(), "gone.png").getPath());
        assertFalse(control.isValidImage());
    }
}
