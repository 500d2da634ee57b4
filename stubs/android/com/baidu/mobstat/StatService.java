// Stand-in for the analytics service's SDK, which no registry serves: it only logs each page and the time spent on it.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final Map<String, Long> started = new HashMap<>();

    public static synchronized void onResume(Context context) {
        started.put(context.getClass().getName(), System.currentTimeMillis());
        Log.i("StatService", "page start " + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        Long start = started.remove(context.getClass().getName());
        long spent = start == null ? 0 : System.currentTimeMillis() - start;
        Log.i("StatService", "page end " + context.getClass().getSimpleName() + " " + spent + " ms");
    }
}
