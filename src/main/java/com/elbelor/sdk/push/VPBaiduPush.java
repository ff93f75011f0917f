package com.elbelor.sdk.push;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;

/** Baidu push, found by name by the Unity bridge. */
public class VPBaiduPush {
    public static void init(Context context, String apiKey) {
        com.baidu.android.pushservice.PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
    }
}
