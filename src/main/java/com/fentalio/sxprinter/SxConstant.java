/*
 * Integer codes for left (0), centre (1) and right (2) print alignment.
 */
package com.fentalio.sxprinter;

public class SxConstant {
    /**
     * 打印居左模式
     */
    public static final int ALIGN_LEFT = 0;
    /**
     * 打印居中模式
     */
    public static final int ALIGN_CENTER = 1;
    /**
     * 打印居右模式
     */
    public static final int ALIGN_RIGHT = 2;
}
