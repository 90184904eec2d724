// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message): one per app, holding its tags.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.tag.TagManager;

/**
 * 推送服务的本地替身：每个应用一个实例，标签存在内存里
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** 应用统计：记下一次启动 */
    public void onAppStart() {
        // Only logs here; Umeng's SDK records the app launch for its push statistics.
        Log.i("PushAgent", "app start: " + context.getPackageName());
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
