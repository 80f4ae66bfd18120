package cn.obdevik.common.util;

public class StringUtils {

    /**
     * True for null or zero-length strings; whitespace-only strings count as non-empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
