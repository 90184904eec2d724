// Stand-in for the Umeng push SDK's TagManager (com.umeng.message.tag): keeps the app's tags.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    /** 标签操作的结果回调 */
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    /** 加入标签（重复的只留一个），回调成功并带回全部标签 */
    public void addTags(TCallBack callBack, String... newTags) {
        ITagManager.Result result;
        synchronized (tags) {
            tags.addAll(Arrays.asList(newTags));
            result = new ITagManager.Result(new ArrayList<>(tags));
        }
        // Always succeeds at once, unlike Umeng's SDK, which adds tags over the network.
        callBack.onMessage(true, result);
    }
}
