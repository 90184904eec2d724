/*
 * Application subclass that keeps itself as a static context. Before any activity starts, it
 * initialises the shared-preferences helper and the activity tracker.
 */
package drabelio.sino.jane.com.drabelio.base;

import android.app.Application;
import android.content.Context;

import drabelio.sino.jane.com.drabelio.util.MySpUtils;

/**
 * 应用入口: 在第一个页面之前初始化各单例
 */
public class MyApplication extends Application {
    private static Context context;

    /**
     * 应用的 Context, 供没有页面的地方 (如网络回调) 使用
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        MySpUtils.init(this);
        MyActivityManager.init(this);
    }
}
