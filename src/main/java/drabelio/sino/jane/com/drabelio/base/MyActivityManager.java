/*
 * Tracks every live activity in one static list so that clearActivities can close them all at
 * once. The application calls init, which registers lifecycle callbacks. These add an activity
 * when it is created and remove it when it is destroyed; the other callbacks do nothing.
 */
package drabelio.sino.jane.com.drabelio.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面, 以便一次全部关闭
 */
public class MyActivityManager {
    /**
     * Holds activities in creation order.
     */
    private static final List<Activity> activities = new ArrayList<>();

    static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 关闭所有页面
     */
    public static void clearActivities() {
        // Iterates over a copy so that any removal made by the destroy callback cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once because finished activities may not be destroyed yet. Their
        // later destroy callbacks then find nothing to remove.
        activities.clear();
    }
}
