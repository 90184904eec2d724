// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.api;

/**
 * 下拉刷新布局：监听器收到它，用来结束刷新
 */
public interface RefreshLayout {

    /**
     * 延迟 delayed 毫秒后结束刷新
     */
    void finishRefresh(int delayed);
}
