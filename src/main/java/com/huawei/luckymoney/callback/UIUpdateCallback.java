package com.huawei.luckymoney.callback;

/**
 * Receives the running alert total and the id of the conversation with the most alerts.
 */
public interface UIUpdateCallback {
    // when the controller received a notification for the lucky money, it will
    // invoke this methods.
    void onRefreshUI(long count, String top);
}
