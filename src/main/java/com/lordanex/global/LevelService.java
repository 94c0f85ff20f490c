/*
 * Turns a points value into a level from its magnitude: below 100 gives 1, else value/100 + 1, so
 * -250 gives 3.
 */
package com.lordanex.global;

public class LevelService {
    private static final int BARRIER = 100;
    public static Integer getLevel(int invalue) {
        int value = invalue;
        if (invalue < 0) {
            value = -1 * invalue;
        }
        Integer result = 1;
        if (value > (BARRIER -1)) {
            result = value / BARRIER + 1;
        }
        return result;
    }
}
