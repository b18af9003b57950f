/*
 * Converts between emoji characters and EmojiTable tags, and builds a SpannableString that draws
 * each known emoji as a scaled bitmap. addEmojiSpans encodes the text only to find emoji and their
 * table indices through the tag pattern, then maps each match back to an offset in the original
 * string to place an ImageSpan. decodeEmoji turns tags back into characters. Tag indices outside
 * the EmojiTable arrays are skipped by isValidEmojiIndex.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.cydelor.challenge.push.chat.EmojiTable;
import com.cydelor.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
// 添加emoji
    public static SpannableString addEmojiSpans(Context context, TextView mMessageEditText, String string) {
        String encoded = encodeEmoji(string);

        // Spans go on the original string, not the encoded one, so each offset found in the
        // encoded text has to be shifted back.
        SpannableString spannableString = new SpannableString(string);


        Resources res = context.getResources();

        Pattern pattern = Pattern.compile("\\[h\\]([0-9]+)\\[/h\\]"); // 匹配表情标签
        Matcher matcher = pattern.matcher(encoded);

        int emojiCount = 0, extra = 0;

        while (matcher.find()) {
            final int indx;
            try {
                indx = Integer.parseInt(matcher.group().replace("[h]", "").replace("[/h]", ""));
            } catch (NumberFormatException e) {
                continue;
            }

            if (!isValidEmojiIndex(indx)) {
                continue;
            }

            // The shift subtracts 7 for each earlier emoji that got a resource, plus 1 more for
            // each of those whose character is a single char. Example: a tag at 20 after one
            // earlier single-char emoji gives 20 - 7 - 1 = 12.
            int s = matcher.start() - emojiCount * 7 - extra;

            if (s < 0) s = 0;
            Integer rId = EmojiTable.emojiResIds[indx];
            if (rId != null) {

                // The text size is cast to int before scaling, so a size of 20.6 gives 20 * 13 /
                // 10 = 26 pixels.
                int size = (int) mMessageEditText.getTextSize() * 13 / 10;
                Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, rId), size, size, true);
                ImageSpan imageSpan = new ImageSpan(context, bmp);
                String cp = new String(Character.toChars(EmojiTable.emojiCodePoints[indx]));
                // l is the character's UTF-16 length, 2 for a code point above U+FFFF and 1
                // otherwise, and it sets how many chars the span covers.
                int l = cp.length();
                if (l == 1) extra += 1;

                // A span that would run past the string is skipped, but emojiCount and extra still
                // advance.
                if (s < spannableString.length() && (s + l) <= spannableString.length()) {
                    spannableString.setSpan(imageSpan, s, s + l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                emojiCount++;
            }
        }
        return spannableString;
    }
// 将emoji字符替换为[h]n[/h]标签

    public static String encodeEmoji(String str) {
        // Empty input returns an empty string without walking the table.
        if(StringUtils.isEmpty(str)) return "";
        // The bound comes from emojiResIds, so emojiCodePoints and emojiTags need at least as many
        // entries.
        for (int i = 0; i < EmojiTable.emojiResIds.length; i++) {
            str = str.replace(new String(Character.toChars(EmojiTable.emojiCodePoints[i])), EmojiTable.emojiTags[i]);
        }
        return str;
    }
// 将[h]n[/h]标签还原为emoji字符
    public static String decodeEmoji(String str) {
        Pattern pattern = Pattern.compile("\\[h\\]([0-9]+)\\[/h\\]"); // 匹配表情标签
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            final int indx;
            try {
                indx = Integer.parseInt(matcher.group().replace("[h]", "").replace("[/h]", ""));
            } catch (NumberFormatException e) {
                continue;
            }
            if (!isValidEmojiIndex(indx)) {
                continue;
            }
            int cpoint = EmojiTable.emojiCodePoints[indx];
            // Every copy of the matched tag is replaced at once, while the matcher keeps scanning
            // the string it was built on; a later repeat of the tag then finds nothing left to
            // replace.
            str = str.replace(matcher.group(), new String(Character.toChars(cpoint)));
        }
        return str;
    }

    private static boolean isValidEmojiIndex(int indx) {
        // Both arrays are checked because callers read from emojiResIds and emojiCodePoints with
        // the same index.
        return indx >= 0 && indx < EmojiTable.emojiResIds.length && indx < EmojiTable.emojiCodePoints.length;
    }

}
