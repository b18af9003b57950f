/*
 * A mutable holder for four public int values, all set by the constructor.
 */
package com.cydelor.render;

public class IntQuad {
    public int first = 0;
    public int second = 0;
    public int third = 0;
    public int fourth = 0;

    public IntQuad(int a, int b, int c, int d) {
        first = a;
        second = b;
        third = c;
        fourth = d;
    }
}
