/*
 * HandsUpMessageView implements this with one shared heads-up banner.
 */
package com.huawei.luckymoney.view;

import com.huawei.luckymoney.model.Message;

/**
 * Presents a message that the Pipeline accepted as lucky money.
 */
public interface MessageView {
    void show(Message message);
}
