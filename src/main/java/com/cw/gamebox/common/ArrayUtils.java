/*
 * A null-safe emptiness check for object arrays.
 */
package com.cw.gamebox.common;

public class ArrayUtils {

    /** 数组为 null 或没有元素。 */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
