// Stand-in for the Umeng push SDK's ITagManager (com.umeng.message.common.inter): the tag result.
package com.umeng.message.common.inter;

import java.util.List;

public interface ITagManager {

    /** 标签操作后的结果：应用当前的全部标签 */
    class Result {
        public final List<String> tags;

        public Result(List<String> tags) {
            this.tags = tags;
        }
    }
}
