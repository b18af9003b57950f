/*
 * Checks cropYUV on a hand-built 4x4 NV21 frame. A 2x2 window at (2, 2) takes luma rows 2 and 3,
 * columns 2 and 3 (bytes 10, 11, 14, 15), and the one VU pair at offset 16 + 4 + 2 = 22 (bytes
 * 106, 107). A window starting at x = 4 lies outside the frame and must be rejected.
 */
package com.cydelor.bzmedia;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TextureUtilTest {

    @Test
    public void cropsLumaAndChromaOfNv21() {
        // 4x4 frame: luma 0..15, then two rows of interleaved VU 100..107.
        byte[] src = new byte[24];
        for (int i = 0; i < 16; i++) src[i] = (byte) i;
        for (int i = 0; i < 8; i++) src[16 + i] = (byte) (100 + i);
        // A 2x2 crop needs 4 luma bytes plus one 2-byte VU pair.
        byte[] dst = new byte[6];
        TextureUtil.cropYUV(src, dst, 4, 4, 2, 2, 2, 2);
        assertArrayEquals(new byte[]{10, 11, 14, 15, 106, 107}, dst);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsWindowOutsideFrame() {
        // An x of 4 equals the frame width, so the window starts past the last column.
        TextureUtil.cropYUV(new byte[24], new byte[6], 4, 4, 4, 0, 2, 2);
    }
}
