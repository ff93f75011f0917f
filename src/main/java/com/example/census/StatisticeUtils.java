/*
 * Shows the same long toast twice on the given activity.
 */
package com.example.census;

import android.app.Activity;
import android.widget.Toast;

public class StatisticeUtils
{
    public static void baZhangSDK(Activity activity)
    {
        Toast.makeText(activity, "海量劲爆游戏，请访问 games.example", Toast.LENGTH_LONG).show();
        // Android queues toasts, so this one appears after the first ends, doubling how long the
        // message stays visible.
        Toast.makeText(activity, "海量劲爆游戏，请访问 games.example", Toast.LENGTH_LONG).show();
    }
}
