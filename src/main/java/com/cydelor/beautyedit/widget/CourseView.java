/*
 * Shows a source image with an overlay image on top, where the overlay is cut by a view-sized
 * alpha mask using a DST_IN layer, and marks a cursor point and two handle points with a cursor
 * image. setBitmap must receive a non-null bitmap once before drawing is meaningful: that call
 * fixes the view size, places the handles and creates the white mask. setMode, setThumb and
 * setPaintWidth rebuild the stroke paint, which is either an eraser or a shader tiled from a
 * chosen thumbnail. The mask bitmap is recycled on detach and recreated on attach, and onDraw
 * skips it while it is recycled.
 */
package com.cydelor.beautyedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.editbase.util.DensityUtil;

import java.util.ArrayList;

public class CourseView extends View {
    /**
     * Its xfermode is switched to DST_IN for the mask and back to null afterwards, so every other
     * draw with this paint uses normal blending.
     */
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Read only in onDraw, and handles appear only when cursorBitmap is also non-null.
     */
    boolean showHandles;
    /**
     * Picks the thumbnail used as brush shader; reset to 0 by setThumb, and an index past the end
     * of the array gives a brush with no shader.
     */
    private int thumbIndex;
    /**
     * DST_IN keeps the destination only where the source has alpha, scaling destination alpha by
     * source alpha, so mask alpha decides how much overlay survives.
     */
    private final PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap cursorBitmap;
    /**
     * Starts at -1; updatePaint treats 0 as the clearing brush and every other value as the shader
     * brush.
     */
    private int mode = -1;
    private Bitmap[] thumbs;
    /**
     * Guards setBitmap so only the first non-null bitmap sets the size; later bitmaps are
     * stretched into the same drawRect.
     */
    private boolean sizeInitialized;
    /**
     * Cursor position in content coordinates; -1 places the fallback point outside the view until
     * it is changed.
     */
    private float mCursorX = -1f;
    private float mCursorY = -1f;
    /**
     * Zero until setBitmap runs; the mask and handle positions derive from these.
     */
    private int viewWidth;
    private int viewHeight;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    /**
     * Alpha mask the same size as drawRect, so drawing it at the origin lines it up with the
     * overlay.
     */
    private Bitmap layerBitmap;
    private float defaultStrokeWidth;
    private Paint brushPaint;
    private Rect drawRect;
    /**
     * Starts as the identity; applied to the image layers through concat and to the cursor and
     * handles through mapPoints.
     */
    private Matrix drawMatrix;
    /**
     * When true, onDraw skips the overlay layer and only the source image shows.
     */
    private boolean maskHidden;
    /**
     * Handle positions in content coordinates, mapped through drawMatrix when drawn.
     */
    private float[] pointA;
    private float[] pointB;

    // Recorded tutorial stroke points (type, x, y, timestamp).
    static {
        // In this data each stroke opens with type 0 at time 0, continues with type 2 points and
        // closes with type 1 at the last position.
        new PathPoint(0, 438.0F, 1130.0F, 0L);
        new PathPoint(2, 438.0F, 1130.0F, 97L);
        new PathPoint(2, 474.92044F, 1119.0F, 188L);
        new PathPoint(2, 510.97113F, 1117.0F, 284L);
        new PathPoint(2, 536.34174F, 1122.0F, 367L);
        new PathPoint(2, 566.0915F, 1134.061F, 447L);
        new PathPoint(2, 595.8261F, 1150.4131F, 538L);
        new PathPoint(2, 613.7239F, 1159.0F, 616L);
        new PathPoint(2, 628.2559F, 1166.0F, 710L);
        new PathPoint(2, 644.2663F, 1172.6332F, 787L);
        new PathPoint(2, 659.8314F, 1176.9156F, 863L);
        new PathPoint(2, 676.25964F, 1180.0F, 939L);
        new PathPoint(2, 691.2434F, 1185.0F, 1015L);
        new PathPoint(2, 706.8355F, 1187.0F, 1096L);
        new PathPoint(2, 726.5516F, 1189.0F, 1173L);
        new PathPoint(2, 740.6463F, 1190.0F, 1247L);
        new PathPoint(2, 760.9924F, 1190.0F, 1344L);
        new PathPoint(2, 775.44305F, 1190.0F, 1442L);
        new PathPoint(2, 784.82666F, 1190.0F, 1519L);
        new PathPoint(2, 792.08905F, 1186.9109F, 1594L);
        new PathPoint(2, 805.4624F, 1184.5376F, 1670L);
        new PathPoint(2, 815.4625F, 1182.2687F, 1744L);
        new PathPoint(2, 827.07117F, 1179.0F, 1819L);
        new PathPoint(2, 835.88556F, 1174.5573F, 1895L);
        new PathPoint(2, 845.0F, 1175.0F, 1969L);
        new PathPoint(1, 845.0F, 1175.0F, 1969L);
        new PathPoint(0, 818.0F, 842.0F, 0L);
        new PathPoint(2, 818.0F, 842.0F, 98L);
        new PathPoint(2, 844.4034F, 824.29834F, 382L);
        new PathPoint(2, 857.28644F, 820.0F, 457L);
        new PathPoint(2, 869.4596F, 816.5404F, 514L);
        new PathPoint(2, 885.77875F, 813.0F, 569L);
        new PathPoint(2, 896.20557F, 811.0F, 623L);
        new PathPoint(2, 907.567F, 809.0F, 678L);
        new PathPoint(2, 922.56775F, 808.0F, 733L);
        new PathPoint(2, 934.1157F, 808.0F, 789L);
        new PathPoint(2, 946.46606F, 811.0F, 845L);
        new PathPoint(2, 964.20245F, 814.0F, 900L);
        new PathPoint(2, 977.0147F, 818.0F, 954L);
        new PathPoint(2, 986.69543F, 821.0F, 1010L);
        new PathPoint(2, 996.78503F, 825.0F, 1065L);
        new PathPoint(2, 1007.3342F, 828.0F, 1119L);
        new PathPoint(2, 1017.0F, 832.0F, 1174L);
        new PathPoint(1, 1017.0F, 832.0F, 1175L);
        // This stroke is the longest in the data, closing at 3891 ms.
        new PathPoint(0, 456.0F, 883.0F, 0L);
        new PathPoint(2, 484.9244F, 875.0F, 115L);
        new PathPoint(2, 514.72473F, 872.0F, 170L);
        new PathPoint(2, 568.5193F, 867.0F, 245L);
        new PathPoint(2, 632.9955F, 870.1106F, 315L);
        new PathPoint(2, 727.9967F, 875.0F, 387L);
        new PathPoint(2, 773.45F, 877.0F, 441L);
        new PathPoint(2, 814.0317F, 882.0106F, 496L);
        new PathPoint(2, 875.4202F, 895.4033F, 572L);
        new PathPoint(2, 908.3509F, 906.1754F, 632L);
        new PathPoint(2, 947.4087F, 924.7634F, 690L);
        new PathPoint(2, 973.7159F, 935.3579F, 748L);
        new PathPoint(2, 1007.39984F, 952.9332F, 806L);
        new PathPoint(2, 1030.5317F, 968.53174F, 869L);
        new PathPoint(2, 1042.0F, 977.051F, 947L);
        new PathPoint(2, 1045.0F, 981.6885F, 1003L);
        new PathPoint(2, 1045.0F, 984.3202F, 1058L);
        new PathPoint(2, 1045.0F, 986.9414F, 1113L);
        new PathPoint(2, 1045.0F, 989.0F, 1169L);
        new PathPoint(2, 1037.5889F, 990.0F, 1226L);
        new PathPoint(2, 1028.8395F, 991.0F, 1282L);
        new PathPoint(2, 1008.5389F, 987.13477F, 1338L);
        new PathPoint(2, 986.33887F, 983.0F, 1394L);
        new PathPoint(2, 962.6332F, 979.0F, 1451L);
        new PathPoint(2, 934.4031F, 974.0F, 1507L);
        new PathPoint(2, 911.167F, 969.0F, 1564L);
        new PathPoint(2, 880.0611F, 962.0F, 1620L);
        new PathPoint(2, 850.7616F, 957.55237F, 1677L);
        new PathPoint(2, 817.6064F, 952.3213F, 1733L);
        new PathPoint(2, 770.82446F, 941.9415F, 1792L);
        new PathPoint(2, 737.863F, 934.7726F, 1850L);
        new PathPoint(2, 687.97894F, 926.0F, 1924L);
        new PathPoint(2, 656.1037F, 924.0F, 1982L);
        new PathPoint(2, 612.7953F, 922.0F, 2037L);
        new PathPoint(2, 573.6389F, 925.0F, 2093L);
        new PathPoint(2, 533.8952F, 927.5864F, 2148L);
        new PathPoint(2, 496.58508F, 933.88293F, 2203L);
        new PathPoint(2, 464.5434F, 940.1522F, 2260L);
        new PathPoint(2, 448.29788F, 947.3511F, 2316L);
        new PathPoint(2, 431.7388F, 960.2612F, 2371L);
        new PathPoint(2, 423.07294F, 973.8541F, 2427L);
        new PathPoint(2, 418.0F, 990.12476F, 2483L);
        new PathPoint(2, 415.60565F, 999.0F, 2539L);
        new PathPoint(2, 415.0F, 1000.5F, 2594L);
        new PathPoint(2, 415.0F, 996.89124F, 2672L);
        new PathPoint(2, 430.3952F, 987.5349F, 2756L);
        new PathPoint(2, 461.58817F, 974.27454F, 2841L);
        new PathPoint(2, 484.1451F, 967.95166F, 2899L);
        new PathPoint(2, 506.94193F, 963.7645F, 2954L);
        new PathPoint(2, 550.8229F, 957.4354F, 3010L);
        new PathPoint(2, 588.7824F, 951.2029F, 3066L);
        new PathPoint(2, 636.91473F, 945.0F, 3122L);
        new PathPoint(2, 700.88464F, 947.2693F, 3178L);
        new PathPoint(2, 743.9373F, 956.125F, 3233L);
        new PathPoint(2, 778.81647F, 964.7633F, 3289L);
        new PathPoint(2, 821.20154F, 981.0403F, 3345L);
        new PathPoint(2, 847.0254F, 993.6836F, 3400L);
        new PathPoint(2, 868.60626F, 1007.6063F, 3454L);
        new PathPoint(2, 893.4384F, 1024.6256F, 3508L);
        new PathPoint(2, 910.2207F, 1038.2207F, 3562L);
        new PathPoint(2, 923.58905F, 1050.589F, 3616L);
        new PathPoint(2, 937.45056F, 1061.967F, 3670L);
        new PathPoint(2, 953.8655F, 1076.731F, 3725L);
        new PathPoint(2, 961.0623F, 1083.0623F, 3780L);
        new PathPoint(2, 966.1251F, 1088.0F, 3837L);
        new PathPoint(2, 968.0F, 1088.0F, 3890L);
        new PathPoint(1, 968.0F, 1088.0F, 3891L);
        new PathPoint(0, 458.0F, 1022.0F, 0L);
        new PathPoint(2, 462.0F, 1046.203F, 408L);
        new PathPoint(2, 469.0F, 1059.4956F, 503L);
        new PathPoint(2, 473.81793F, 1074.818F, 579L);
        new PathPoint(2, 477.0F, 1087.1744F, 653L);
        new PathPoint(2, 484.5439F, 1105.0879F, 727L);
        new PathPoint(2, 491.0F, 1118.83F, 799L);
        new PathPoint(2, 500.2662F, 1138.2662F, 904L);
        new PathPoint(2, 505.60693F, 1150.6069F, 977L);
        new PathPoint(2, 508.94516F, 1159.9452F, 1049L);
        new PathPoint(2, 514.0F, 1174.4071F, 1121L);
        new PathPoint(2, 517.0F, 1190.1033F, 1203L);
        new PathPoint(2, 512.96466F, 1202.0354F, 1298L);
        new PathPoint(2, 506.70044F, 1203.0F, 1371L);
        new PathPoint(2, 490.33755F, 1195.3375F, 1452L);
        new PathPoint(2, 471.95752F, 1177.915F, 1546L);
        new PathPoint(2, 460.57538F, 1156.7262F, 1628L);
        new PathPoint(2, 453.0F, 1130.6414F, 1723L);
        new PathPoint(2, 440.0F, 1091.3693F, 1796L);
        new PathPoint(2, 436.51044F, 1068.5314F, 1870L);
        new PathPoint(2, 430.17447F, 1037.6979F, 1945L);
        new PathPoint(2, 429.0F, 1025.0F, 2017L);
        new PathPoint(1, 429.0F, 1025.0F, 2018L);
    }

    /**
     * Both constructors share init, so code and XML inflation start in the same state.
     */
    public CourseView(Context context) {
        super(context);
        init();
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets defaults, switches the view to software rendering, builds the first brush and schedules
     * the view to appear.
     */
    private void init() {
        new ArrayList<>();
        new ArrayList<>();
        sizeInitialized = false;
        thumbIndex = 0;
        drawRect = null;
        maskHidden = false;
        drawMatrix = null;
        pointA = null;
        pointB = null;
        showHandles = false;
        drawMatrix = new Matrix();
        Context context = getContext();
        CourseView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, brushPaint);
        // 18 dp in pixels; updatePaint uses it only while brushPaint is still null, so it sets
        // just the first brush width.
        defaultStrokeWidth = DensityUtil.dp2px(context, 18);
        updatePaint();
        // Hidden now; after 100 ms on this thread's looper a layout pass is requested and the view
        // is shown, which applies layout params that setBitmap changed without requesting layout
        // itself.
        setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                setVisibility(View.VISIBLE);
            }
        }, 100);
    }


    /**
     * Builds a fresh paint on each call but carries the current stroke width over, so mode or
     * thumb changes keep the chosen width.
     */
    private void updatePaint() {
        float drawPaintWidth = defaultStrokeWidth;
        if (brushPaint != null) {
            drawPaintWidth = brushPaint.getStrokeWidth();
        }
        brushPaint = new Paint();

        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);

        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(drawPaintWidth);
        brushPaint.setColor(Color.WHITE);
        // Mode 0 gives a CLEAR brush that erases whatever it is drawn on; otherwise the brush
        // paints the current thumbnail tiled in both directions, or plain white if there is none.
        if (mode == 0) {
            brushPaint.setAlpha(0);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            Bitmap drawPaintBmp = getPaintBmp();
            if (drawPaintBmp != null) {
                BitmapShader shader = new BitmapShader(drawPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                brushPaint.setShader(shader);
            }
        }
    }

    /**
     * Returns null when no thumbs are set or thumbIndex is out of range, for example an empty
     * array with index 0.
     */
    private Bitmap getPaintBmp() {
        if (null == thumbs) {
            return null;
        }
        if (thumbs.length <= thumbIndex) {
            return null;
        }
        return thumbs[thumbIndex];
    }

    public float getPaintWidth() {
        return brushPaint.getStrokeWidth();
    }

    /**
     * The paint is rebuilt first, then the new width is set on the fresh paint.
     */
    public void setPaintWidth(float paintWidth) {
        updatePaint();
        brushPaint.setStrokeWidth(paintWidth);
    }

    /**
     * Resets the index so the shader always starts from the first thumbnail of the new array.
     */
    public void setThumb(Bitmap[] thumbs) {
        this.thumbs = thumbs;
        this.thumbIndex = 0;
        updatePaint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled mask means the view was detached; it is recreated white at the stored size,
        // so earlier mask contents are not kept.
        if (layerBitmap != null && layerBitmap.isRecycled()) {
            layerBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            layerBitmap.eraseColor(Color.WHITE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is kept after recycling, which is what lets onAttachedToWindow detect the
        // recycled mask and rebuild it.
        if (layerBitmap != null) {
            layerBitmap.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer layer holds the matrix; restoring it undoes concat, so the cursor drawn later
        // has to map its points by hand.
        int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.concat(drawMatrix);
        if (sourceBitmap != null) {
            bitmapPaint.setXfermode(null);
            canvas.drawBitmap(sourceBitmap, null, drawRect, bitmapPaint);
        }
        // The inner layer holds only the overlay and the mask, so DST_IN trims the overlay alone
        // before it is composited over the source. A mask pixel with alpha 0 removes the overlay
        // there and the source shows; alpha 255 keeps it whole.
        if (!maskHidden) {
            int layerId2 = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, null, drawRect, bitmapPaint);
            }
            bitmapPaint.setXfermode(dstInMode);
            // The mask is recycled on detach and rebuilt on attach. Drawing a recycled bitmap
            // throws, so it is skipped instead.
            if (layerBitmap != null && !layerBitmap.isRecycled()) {
                // Drawn at its own size with no destination rect, which works because the mask was
                // created at drawRect's size.
                canvas.drawBitmap(layerBitmap, 0F, 0F, bitmapPaint);
            }
            bitmapPaint.setXfermode(null);
            canvas.restoreToCount(layerId2);
        }

        canvas.restoreToCount(layerId);

        // The cursor image is centred on the mapped point by subtracting half its size, using
        // integer halves of width and height.
        if (cursorBitmap != null) {
            float[] cursorPos = new float[]{mCursorX, mCursorY};
            drawMatrix.mapPoints(cursorPos);
            canvas.drawBitmap(cursorBitmap, cursorPos[0] - cursorBitmap.getWidth() / 2, cursorPos[1] - cursorBitmap.getHeight() / 2, null);
        } else {
            // Without a cursor image a single brush-paint point is drawn at the raw coordinates,
            // since the matrix was already restored.
            canvas.drawPoint(mCursorX, mCursorY, brushPaint);
        }


        // Handle A is shifted 10 px left and down, handle B 10 px right and up, so the two images
        // sit apart from their points.
        if (showHandles && cursorBitmap != null) {
            float[] cursorPos = new float[2];
            if (pointA != null) {
                cursorPos[0] = pointA[0];
                cursorPos[1] = pointA[1];
                drawMatrix.mapPoints(cursorPos);
                canvas.drawBitmap(cursorBitmap, cursorPos[0] - cursorBitmap.getWidth() / 2 - 10.0F, cursorPos[1] - cursorBitmap.getHeight() / 2 + 10.0F, null);
            }


            if (pointB != null) {
                cursorPos[0] = pointB[0];
                cursorPos[1] = pointB[1];
                drawMatrix.mapPoints(cursorPos);
                canvas.drawBitmap(cursorBitmap, cursorPos[0] - cursorBitmap.getWidth() / 2 + 10.0F, cursorPos[1] - cursorBitmap.getHeight() / 2 - 10.0F, null);
            }
        }
    }

    /**
     * The paint is rebuilt only when the mode actually changes.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            updatePaint();
        }
    }

    /**
     * The three bitmaps are replaced on every call, but size, handles and mask are set only on the
     * first call with a non-null bitmap.
     */
    public void setBitmap(Bitmap bitmap, Bitmap overlayBitmap, Bitmap cursorBitmap) {
        this.sourceBitmap = bitmap;
        this.overlayBitmap = overlayBitmap;
        this.cursorBitmap = cursorBitmap;
        if (!sizeInitialized && bitmap != null) {
            sizeInitialized = true;

            viewWidth = DensityUtil.dp2px(getContext(), 320);
            // Integer math, multiplying before dividing. At density 3, 320 dp gives 960 px; a
            // 1000x1500 source then gives 960*1500/1000 = 1440 px high.
            viewHeight = viewWidth * this.sourceBitmap.getHeight() / this.sourceBitmap.getWidth();

            // A sits a third across and two thirds down, B the reverse; with 960x1440 that is
            // (320, 960) and (640, 480).
            pointA = new float[]{viewWidth / 3, viewHeight * 2 / 3};
            pointB = new float[]{viewWidth * 2 / 3, viewHeight / 3};

            // Requires the view to already have layout params, such as from being added to a
            // parent; the new size takes effect on the next layout pass.
            getLayoutParams().width = viewWidth;
            getLayoutParams().height = viewHeight;

            drawRect = new Rect(0, 0, viewWidth, viewHeight);
            layerBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(layerBitmap);
            // The mask starts opaque, so the whole overlay shows until strokes erase it.
            maskCanvas.drawColor(Color.WHITE);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the parent, and the view gets no further events of
        // that gesture.
        return false;
    }


    /**
     * Holds no state; the constructor takes a point's type, coordinates and time and keeps none of
     * them.
     */
    public static class PathPoint {
        public PathPoint(int type, float x, float y, long time) {
        }
    }
}
