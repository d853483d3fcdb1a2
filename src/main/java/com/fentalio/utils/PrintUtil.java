/*
 * Pads text with spaces to a fixed width, counting width in GBK bytes, so a Chinese character
 * takes two columns and an ASCII character one. getSpace returns only the padding, while the
 * getSpaceStr variants return the text joined with its padding.
 */
package com.fentalio.utils;

public class PrintUtil {

    public static String getSpace(int maxLen, String desc, boolean isLeft) {
        int blank = maxLen - getCharCountByGBKEncoding(desc);
        if (blank <= 0) {
            return "";
        }
        // For centering, half the gap is used, rounded down: maxLen 10 and "abc" leave a gap of 7,
        // so 3 spaces go in front.
        blank = isLeft ? blank / 2 : blank;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blank; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * When isLeft is set, the spaces go before desc, which aligns it right; otherwise they go
     * after. "中文" (4 GBK bytes) at maxLen 8 gets 4 spaces. Text already at or over maxLen gets no
     * spaces and is not cut.
     */
    public static String getSpaceStr(int maxLen, String desc, boolean isLeft) {
        int blank = maxLen - getCharCountByGBKEncoding(desc);
        StringBuilder sb = new StringBuilder();
        if (!isLeft) {
            sb.append(desc);
        }
        if (blank > 0) {
            for (int i = 0; i < blank; i++) {
                sb.append(" ");
            }
        }
        if (isLeft) {
            sb.append(desc);
        }
        return sb.toString();
    }



    public static String getLeftSpaceForCenter(int maxLen, String desc) {
        String left = getSpace(maxLen, desc, true);
        return left + desc;
    }

    public static String getLeftSpaceStr(int maxLen, String desc) {
        return getSpaceStr(maxLen, desc, true);
    }


    public static String getRightSpaceStr(int maxLen, String desc) {
        return getSpaceStr(maxLen, desc, false);
    }

    /**
     * A null or empty string counts as 0, and so does a failed encoding.
     */
    private static int getCharCountByGBKEncoding(String str) {
        try {
            return (str != null && str.length() != 0)
                    ? str.getBytes("GBK").length : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
