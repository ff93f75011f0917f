// Stand-in for Baidu push (not served): startWork only prints what it was given.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        System.out.println("BaiduPush <- startWork " + context.getPackageName() + " " + loginType + " " + apiKey);
    }
}
