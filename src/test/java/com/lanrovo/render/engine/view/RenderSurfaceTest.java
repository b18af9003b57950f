/*
 * Checks RenderSurface with real bitmap data. A JPEG tagged with an EXIF 90 degree rotation must
 * be sampled down and turned upright, and a second JPEG must replace the first as the shown
 * picture. A requested picture must be written to disk once a frame is drawn. NATIVE graphics mode
 * gives Bitmap real encoding and decoding, which the size and file checks depend on.
 */
package com.lanrovo.render.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSurfaceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void capturedJpegIsSampledToTheTargetWidthAndTurnedUpright() throws Exception {
        File jpeg = folder.newFile("shot.jpg");
        // The bitmap is wider than tall, so the EXIF turn shows as a swap of width and height.
        Bitmap shot = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // The orientation tag is written into the file itself, so setImage finds it in the bytes
        // it is given.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        RenderSurface surface = new RenderSurface(RuntimeEnvironment.getApplication());
        surface.setImage(Files.readAllBytes(jpeg.toPath()));
        // No parent and no width: the target width is 480, so 2000 px is sampled by 4 to 500x250,
        // then turned to 250x500.
        Bitmap decoded = surface.decodeCurrentBitmap(true);
        assertEquals(250, decoded.getWidth());
        assertEquals(500, decoded.getHeight());
    }

    @Test
    public void aNewJpegWithBeautyOffReplacesTheShownPicture() {
        RenderSurface surface = new RenderSurface(RuntimeEnvironment.getApplication());
        // setImage gets an engine with only a Filter component before any image arrives.
        surface.engine = new RenderEngine(RuntimeEnvironment.getApplication(),
                new ComponentType[]{ComponentType.Filter}, false);
        surface.setImage(jpeg(200, 100));
        surface.setImage(jpeg(100, 200));
        // After two images the shown picture has the second one's 100x200 size, not the first
        // one's 200x100.
        assertEquals(100, surface.originalBitmap.getWidth());
        assertEquals(200, surface.originalBitmap.getHeight());
    }

    @Test
    public void aTakenPictureIsWrittenToTheGivenPath() {
        RenderSurface surface = new RenderSurface(RuntimeEnvironment.getApplication());
        surface.engine = new RenderEngine(RuntimeEnvironment.getApplication(),
                new ComponentType[]{ComponentType.Filter}, false);
        surface.engine.loadSourceBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        File picture = new File(folder.getRoot(), "picture.jpg");
        // The picture is expected on disk only after a frame is drawn, so onDrawFrame is called
        // directly with a null GL argument.
        surface.takePicture(picture.getAbsolutePath());
        surface.onDrawFrame(null);
        assertTrue(picture.length() > 0);
    }

    /**
     * Encodes a blank bitmap of the given size as JPEG at quality 90, giving bytes for setImage.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
