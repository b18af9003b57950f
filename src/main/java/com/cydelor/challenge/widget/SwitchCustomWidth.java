/*
 * SwitchCompat whose switch width comes from the switch_width layout attribute. The value is read
 * once at construction; after each measure pass it is written by reflection into SwitchCompat's
 * private mSwitchWidth field. A value of 0, the default when the attribute is missing or the view
 * is created in code, leaves SwitchCompat's own width.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;

import com.cydelor.challenge.R;

import java.lang.reflect.Field;

public class SwitchCustomWidth extends SwitchCompat {

    private int switchWidth;
    public SwitchCustomWidth(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public SwitchCustomWidth(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public SwitchCustomWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // The code-only constructor passes null attrs, so switchWidth keeps its default 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchCustomWidth);
            switchWidth = a.getDimensionPixelSize(R.styleable.SwitchCustomWidth_switch_width, 0);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // override the switch width of SwitchCompat through reflection
        if (switchWidth != 0) {
            Field field = null;

            try {
                // If the SwitchCompat in use has no field by this name, the exception is printed
                // and the default width stays.
                field = SwitchCompat.class.getDeclaredField("mSwitchWidth");
                field.setAccessible(true);
                field.setInt(this, switchWidth);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }




}
