// Stand-in for SmartRefreshLayout's OnRefreshLoadmoreListener (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 下拉刷新、上拉加载更多的回调
 */
public interface OnRefreshLoadmoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadmore(RefreshLayout refreshLayout);
}
