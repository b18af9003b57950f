/*
 * Holds one emoji expression found in text: its text, start and end indexes, offset within the
 * paragraph, and length, all set together by the constructor.
 */
package com.cydelor.challenge.push.im.emoji;

public class ExpressionInfo {
    public String text;

    /** 表情起始索引 */
    public int   start;

    /** 表情结束索引 */
    public int   end;

    /** 表情相对与文本段落的偏移 */
    public int   offset;

    /** 表情长度 */
    public int   length;

    public ExpressionInfo(String text, int start, int end, int offset, int length) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.length = length;
    }
}
