// A stand-in for CameraX (androidx.camera 1.0.0-alpha), which the registry does not serve. There
// is no camera device here: a bound camera sees a plain generated picture, focus cannot lock.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** What the stand-in camera sees, as YUV_420_888: a warm grey with a dark square in its top left quarter. */
final class GeneratedFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;

    GeneratedFrame(Size size) {
        width = size.getWidth();
        height = size.getHeight();
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            Arrays.fill(y, row * width, (row + 1) * width, (byte) 150);
            if (row < height / 2) {
                Arrays.fill(y, row * width, row * width + width / 2, (byte) 60);
            }
        }
        byte[] u = new byte[width * height / 4];
        byte[] v = new byte[width * height / 4];
        Arrays.fill(u, (byte) 110);
        Arrays.fill(v, (byte) 150);
        planes = new PlaneProxy[]{plane(y, width), plane(u, width / 2), plane(v, width / 2)};
    }

    private static PlaneProxy plane(byte[] data, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new PlaneProxy() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
    }
}
