/*
 * Holds a start and end offset; the constructor stores only start1 and end1.
 */
package com.cydelor.challenge.push.im.emoji;

public class EmojiRange {
    public EmojiRange(String text, int start, int end, int start1, int end1) {
        this.start=start1;
        this.end=end1;
    }
    public int start,end;
}
