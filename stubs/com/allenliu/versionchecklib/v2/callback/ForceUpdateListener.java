// Stand-in for AllenVersionChecker's ForceUpdateListener (com.allenliu.versionchecklib).
package com.allenliu.versionchecklib.v2.callback;

/**
 * 设了它就是强制更新：用户取消更新时回调
 */
public interface ForceUpdateListener {

    void onShouldForceUpdate();
}
