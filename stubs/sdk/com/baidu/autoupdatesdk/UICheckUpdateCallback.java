// Stand-in for Baidu auto-update com.baidu.autoupdatesdk.UICheckUpdateCallback: told when the check ends.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
