/*
 * Compound tool button for the editor menus that inflates an image, a text label, a tag badge and
 * a bottom line into one frame; image and text can also be set from XML attributes.
 * setImagePressed styles the image and line as selected together, and setTypeTag switches the
 * badge among its styles.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceeditor.R;

public class MainItem extends FrameLayout {

    protected ImageView mainImage = null;
    protected ImageView tagIcon = null;
    protected TextView textLabel = null;
    protected ImageView bottomLine = null;

    public MainItem(Context context) {
        super(context);
        initViews();
    }

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // initViews runs first so the child views exist; attributes missing from the XML read as
        // 0, which clears the image and hides the label.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
        int image = a.getResourceId(R.styleable.Item_image, 0);
        int text = a.getResourceId(R.styleable.Item_text, 0);
        setImage(image);
        setText(text);
        a.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.editor_item_main, this);
        mainImage = findViewById(R.id.editor_main_btn_image);
        textLabel = findViewById(R.id.editor_main_btn_text);
        tagIcon = findViewById(R.id.editor_image_new_icon);
        ImageView mainLineIv = findViewById(R.id.main_line_iv);
        bottomLine = findViewById(R.id.iv_bottom_line);
    }

    public void setImage(int image) {
        mainImage.setImageResource(image);
    }

    /**
     * Sets the image both activated and pressed so either selector state can style it, and
     * activates the line, so one call toggles the whole selected look.
     */
    public void setImagePressed(boolean isPressed) {
        mainImage.setActivated(isPressed);
        mainImage.setPressed(isPressed);
        bottomLine.setActivated(isPressed);
    }

    public void setText(int text) {
        // A zero resource id means no label, so the view is removed from the layout instead of
        // showing empty text.
        if (text != 0) {
            textLabel.setText(text);
            textLabel.setVisibility(VISIBLE);
        } else {
            textLabel.setVisibility(GONE);
        }
    }

    /**
     * Tag types: 1 hides the tag, 2 shows the new tag, 4 a red dot, 8 the pro tag.
     */
    public void setTypeTag(int type) {
        // Any other value leaves the badge as it was. Case 4 shrinks the badge to an 8 dp square,
        // and the other cases keep whatever size it last had.
        switch (type) {
            case 1:
                tagIcon.setVisibility(GONE);
                break;
            case 2:
                tagIcon.setImageResource(R.drawable.edit_tag_new);
                tagIcon.setVisibility(VISIBLE);
                break;
            case 4:
                ViewGroup.LayoutParams layoutParams = tagIcon.getLayoutParams();
                layoutParams.width = layoutParams.height = DensityUtil.dp2px(getContext(), 8.0F);
                tagIcon.setLayoutParams(layoutParams);
                tagIcon.setImageResource(R.drawable.shape_red_dot);
                tagIcon.setVisibility(VISIBLE);
                break;
            case 8:
                tagIcon.setImageResource(R.drawable.edit_tag_pro);
                tagIcon.setVisibility(VISIBLE);
                break;
        }
    }
}
