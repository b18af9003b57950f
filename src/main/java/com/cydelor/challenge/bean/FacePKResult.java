/*
 * Serializable result holder with public fields and no logic; status and tag hold the int
 * constants declared below, and results groups four int arrays of scores by category.
 */
package com.cydelor.challenge.bean;

import java.io.Serializable;

public class FacePKResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int FACE_PK_RESULT_STATUS_FAIL = 0;
    public static final int FACE_PK_RESULT_STATUS_SUCCESS = 1;
    public static final int FACE_PK_RESULT_TAG_NONE = 0;
    public static final int FACE_PK_RESULT_TAG_GOOD = 1;
    public static final int FACE_PK_RESULT_TAG_PERFECT = 2;

    public static class MeasureResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public int[] cute;
        public int[] fashionable;
        public int[] popular;
        public int[] sexy;
    }

    /**
     * Compared against FACE_PK_RESULT_STATUS_FAIL or FACE_PK_RESULT_STATUS_SUCCESS; nothing here
     * enforces that range.
     */
    public int status;
    public int tag;
    public int avg;
    public double rank;
    public MeasureResult results;
}
