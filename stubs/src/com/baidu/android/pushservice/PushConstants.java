// Stand-in for the Baidu push SDK's PushConstants (a push service): the login type MainTabActivity passes.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
