/*
 * Turns a WeChat notification into a Message. The constructor takes the title as the conversation
 * and the content intent as the action. It then splits the content with the pattern shared from
 * QQMessage, moving group 1 into from and group 2 into message. Every later call only reads these
 * fields. When the pattern finds nothing, from stays empty and message holds the whole content,
 * and that empty sender is what makes isGroupMessage false.
 */
package com.huawei.luckymoney.model;

import android.app.PendingIntent;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built from a WeChat notification. The title names the conversation, and the content names the
 * sender only in group chats: "Tom: [微信红包]hi" is a group message, "[微信红包]hi" a private one.
 */
public class WechatMessage implements Message {
    public static final String LUCKY_MONEY_KEYWORD = "[微信红包]";
    public String from = "";
    public String message = "";
    public String conversation;
    public PendingIntent pendingIntent;

    public WechatMessage(Context context, Notification notification) {
        conversation = notification.getNotificationTitle();
        pendingIntent = notification.notification.contentIntent;
        message = notification.getNotificationContent();
        // The pattern is compiled again for every message, and it must define at least two groups,
        // since groups 1 and 2 are both read after a match.
        Matcher matcher = Pattern.compile(QQMessage.PATTERN_MESSAGE).matcher(message);
        if (matcher.find()) {
            from = matcher.group(1);
            message = matcher.group(2);
        }
    }

    @Override
    public boolean isMoney() {
        // Looks only at the text left after the sender was split off, not at the whole
        // notification content.
        return message.contains(LUCKY_MONEY_KEYWORD);
    }

    @Override
    public PendingIntent getAction() {
        return pendingIntent;
    }

    @Override
    public String getId() {
        // The conversation title is the id, so Pipeline keeps its counters per conversation.
        return conversation;
    }

    @Override
    public boolean isGroupMessage() {
        return from.length() > 0;
    }

    @Override
    public String toString() {
        return "WechatMessage";
    }
}
