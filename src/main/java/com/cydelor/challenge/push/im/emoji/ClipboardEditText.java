/*
 * Replaces the text field's paste so the clipboard text is spliced into the current selection, the
 * result is cut to 500 characters with a toast, and the whole text is rebuilt with emoji image
 * spans from EmojiUtils.addEmojiSpans. The cursor is then moved to just after the pasted text. It
 * also clicks on the tap that gives the field focus, so every tap yields a click.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.utils.DisplayUtils;

public class ClipboardEditText extends AppCompatEditText {
    public ClipboardEditText(Context context) {
        super(context);
    }

    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                // 获取剪贴板管理服务
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the framework's own paste runs instead.
                if (cm == null) {
                    return super.onTextContextMenuItem(id);
                } else {
                    if (cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                        // Selection start and end can come in either order, so min and max give
                        // the replaced range; with no selection both equal the cursor and the clip
                        // is inserted there. Example: text "hello" with selection 4 to 1 replaces
                        // chars 1..4, giving "h" + clip + "o".
                        int index = Math.min(getSelectionStart(), getSelectionEnd());
                        StringBuilder stringBuffer = new StringBuilder(getText().toString());
                        // Only the first clip item is used; if it has no text it becomes an empty
                        // insertion, so a selected range is just deleted.
                        CharSequence clipText = cm.getPrimaryClip().getItemAt(0).getText();
                        stringBuffer.replace(index, Math.max(getSelectionStart(), getSelectionEnd()), clipText == null ? "" : clipText.toString());

                        //500字以后的粘贴不要
                        if (stringBuffer.length() > 500) {
                            // The limit counts chars of the plain string, before any emoji span is
                            // applied.
                            stringBuffer.setLength(500);
                            ToastUtils.showShortToast(getContext(), DisplayUtils.getString(getContext(), R.string.toast_message_too_long));
                        }
                        // setText replaces all content, so every emoji span in the field is
                        // rebuilt from the plain string.
                        setText(EmojiUtils.addEmojiSpans(getContext(), this, stringBuffer.toString()));

                        // index becomes the end of the pasted text, for example selection start 1
                        // plus a clip of 3 chars gives 4.
                        index += cm.getPrimaryClip().getItemAt(0).getText() == null ? 0 : cm.getPrimaryClip().getItemAt(0).getText().length();

                        // The cursor is placed only if it lands within the spanned text and at most
                        // 500; otherwise it stays where setText left it.
                        if (index >= 0 && index <= EmojiUtils.addEmojiSpans(getContext(), this, stringBuffer.toString()).length() && index <= 500) {
                            setSelection(index);

                        }
                        // Returning true marks the paste handled, so the framework does not paste
                        // a second time.
                        return true;
                    }

                    return super.onTextContextMenuItem(id);
                }
        }
        // Every other menu action, such as copy or cut, keeps the default behaviour.
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The default touch handling clicks on UP itself, except on the tap that gives the
                // field focus; only that tap is clicked here, so each tap clicks once.
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    performClick();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
