// Stand-in for the Baidu navigation SDK's StringUtils (com.baidu.navisdk.util.common): empty-string tests.
package com.baidu.navisdk.util.common;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
