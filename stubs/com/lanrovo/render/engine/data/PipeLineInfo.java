// A stand-in for the native/GL render engine's sticker pipeline stage: the frame count at which it starts and whether it repeats.
package com.lanrovo.render.engine.data;

public class PipeLineInfo {
    public static class ConditionBean {
        public int count;
        public int repeat;
    }

    public ConditionBean conditionBean = new ConditionBean();
}
