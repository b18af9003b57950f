/*
 * Checks EmojiUtils against EmojiTable. Encoding swaps each emoji character for its tag and
 * decoding swaps the tag back. A tag whose index lies past the table is left as plain text.
 * addEmojiSpans covers each emoji with one ImageSpan spanning exactly its characters.
 */
package com.cydelor.challenge.push.im.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cydelor.challenge.push.chat.EmojiTable;
import com.cydelor.challenge.push.im.emoji.EmojiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat's emoji coding: emoji characters travel as [h]n[/h] tags and are drawn as image spans.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiUtilsTest {

    /**
     * Builds the emoji at a table index from its code point; Character.toChars yields two chars
     * for code points above U+FFFF, so the string has one or two chars.
     */
    private static String emoji(int index) {
        return new String(Character.toChars(EmojiTable.emojiCodePoints[index]));
    }

    @Test
    public void encodeThenDecodeGivesTheTextBack() {
        String text = "hi " + emoji(0) + " and " + emoji(5);
        String encoded = EmojiUtils.encodeEmoji(text);
        // Only the two emoji change; the plain text and spaces around them stay as they are.
        assertEquals("hi " + EmojiTable.emojiTags[0] + " and " + EmojiTable.emojiTags[5], encoded);
        assertEquals(text, EmojiUtils.decodeEmoji(encoded));
    }

    @Test
    public void tagOutsideTheTableStaysText() {
        // emojiCodePoints.length is one past the last valid index, so this tag names no emoji.
        String tag = "[h]" + EmojiTable.emojiCodePoints.length + "[/h]";
        assertEquals("a" + tag, EmojiUtils.decodeEmoji("a" + tag));
        // Empty input encodes to the empty string.
        assertEquals("", EmojiUtils.encodeEmoji(""));
    }

    @Test
    public void emojiIsDrawnAsAnImageSpan() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        String text = "x" + emoji(1) + "y";
        SpannableString spanned = EmojiUtils.addEmojiSpans(context, view, text);
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span starts right after the leading "x".
        assertEquals(1, spanned.getSpanStart(spans[0]));
        // The span ends after the emoji's own char count, 1 plus 1 or 2, so a surrogate pair is
        // covered whole.
        assertEquals(1 + emoji(1).length(), spanned.getSpanEnd(spans[0]));
    }
}
