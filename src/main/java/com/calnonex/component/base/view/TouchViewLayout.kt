/*
 * Frame layout that inflates a touch surface with a border overlay and routes touches on that
 * surface through a ScaledTouchHandler. Clicks are detected by hand: an up within 300 ms and 50
 * units of its down posts the click, and a second quick down at the same spot removes a click that
 * is still queued. setOnClickListener installs a handler that forwards to the touch listener and
 * does click tracking, replacing any handler set by setOnTouchListener. setOnTouchListener
 * installs its own handler only while no click listener is set.
 */
package com.calnonex.component.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.cydelor.ui.scaledview.ScaledTouchHandler
import com.calnonex.bascommont.R
import kotlin.math.abs

class TouchViewLayout : FrameLayout {
    var touchView: View? = null
    var borderView: BorderView? = null
    var touchHandler: ScaledTouchHandler? = null
    var mOnClickListener: OnClickListener? = null
    var mOnTouchListener: OnTouchListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TouchViewLayout)
        inflate(context, R.layout.layout_touch_view, this)
        // The inflated layout must have a FrameLayout at index 0 whose first child is the touch
        // surface and whose second child is a BorderView, or these casts throw.
        val touchLayout = getChildAt(0) as FrameLayout
        touchView = touchLayout.getChildAt(0)
        borderView = touchLayout.getChildAt(1) as BorderView
        borderView!!.setColor(array.getColor(R.styleable.TouchViewLayout_borderColor, Color.RED))
        touchHandler = ScaledTouchHandler(touchView)
        array.recycle()
    }


    private var downTime = 0L
    private var downX = 0f
    private var downY = 0f
    /**
     * Runs the stored click listener with this layout as the view; posted from ACTION_UP and
     * removed by a quick second ACTION_DOWN.
     */
    private val longPressRunnable: Runnable = Runnable { mOnClickListener?.onClick(this) }
    private val touchSlop = 50f

    /**
     * Every constructor delegates to the three-argument one, which sets borderView, so the !!
     * holds after construction.
     */
    fun setBorderColor(color: Int) = borderView!!.setColor(color)

    override fun setOnClickListener(click: OnClickListener?) {
        mOnClickListener = click
        // super also registers the listener on the layout view itself, while clicks on the touch
        // surface come through the handler installed below.
        super.setOnClickListener(click)
        touchHandler?.setOnTouchListener { v, event ->
            mOnTouchListener?.onTouch(v, event)
            // Multi-touch events skip click tracking but are still passed to mOnTouchListener
            // above.
            if (event.pointerCount == 1) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val currentTime = event.downTime
                        // a second quick tap at the same spot cancels the pending click
                        if (event.downTime - downTime < 300 && abs(downX - event.getX(0)) < touchSlop && abs(downY - event.getY(0)) < touchSlop) {
                            removeCallbacks(longPressRunnable)
                        }
                        downTime = currentTime
                        downX = event.getX(0)
                        downY = event.getY(0)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Example: a down at t=1000 and an up at t=1200 within 50 units of the
                        // down point posts the click; an up at t=1400, or one 60 units away, does
                        // not.
                        if (event.eventTime - event.downTime < 300 && abs(downX - event.getX(0)) < touchSlop && abs(downY - event.getY(0)) < touchSlop) {
                            post(longPressRunnable)
                        }
                    }
                }
            }
            // Every event is consumed, whatever its pointer count.
            true
        }
    }

    override fun setOnTouchListener(touch: OnTouchListener?) {
        mOnTouchListener = touch
        // When a click listener exists, its handler already reads mOnTouchListener, so updating
        // the field is enough.
        if (mOnClickListener == null) {
            touchHandler?.setOnTouchListener { v, event -> mOnTouchListener?.onTouch(v, event); true }
        }
    }

    /**
     * Adds the view's width and height to its top-left position on screen; for example, position
     * (10, 20) with size 100x50 gives (10, 20, 110, 70).
     */
    private fun getBorderRectOnScreen(): RectF {
        val rectF = RectF()
        val location = IntArray(2)
        touchView!!.getLocationOnScreen(location)
        rectF.set(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + touchView!!.width).toFloat(),
            (location[1] + touchView!!.height).toFloat()
        )
        return rectF
    }
}
