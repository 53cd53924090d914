/*
 * Turns a QQ notification into a Message. The constructor first takes the title as the
 * conversation name, falling back to the installed app's label. It then splits the content into
 * sender and text, and reads the conversation type, id and name from the extras of the content
 * PendingIntent's Intent, fetched by calling getIntent through JavaCalls. When no type was found
 * there, the content is parsed again for a group name in parentheses, which QQGroupCollector may
 * resolve into a rebuilt PendingIntent. A message counts as money when its text contains
 * LUCKY_MONEY_KEYWORD, and its conversation name serves as its id.
 */
package com.huawei.luckymoney.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.luckymoney.utils.JavaCalls;
import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.QQGroupCollector;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQMessage implements Message, Serializable {
    public static final String PACKAGE_NAME = "com.tencent.mobileqq";
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_PERSISTENT_GROUP = 1;
    public static final int TYPE_DISCUSS_GROUP = 3000;
    public static final int TYPE_PERHAPS_GROUP = -12236;
    public static final String LUCKY_MONEY_KEYWORD = "[QQ红包]";
    /**
     * The lazy first group stops at the first colon: "Alice: hi: there" gives sender "Alice" and
     * text "hi: there".
     */
    public static final String PATTERN_MESSAGE = "^(.*?):\\s*(.*)";
    private static final long serialVersionUID = -8988492431073638831L;
    public static final String KEY_CONVERSATION_TYPE = "uintype";
    public static final String KEY_CONVERSATION_ID = "uin";
    public static final String KEY_CONVERSATION_NAME = "uinname";
    /**
     * Stays TYPE_UNKNOWN when the intent has no uintype extra, which triggers
     * processUnknowTypeQQMessage.
     */
    public int type = TYPE_UNKNOWN;
    public String conversationId = "";
    public String conversationName = "";
    public String from = "";
    public String message = "";
    public String notificationTag;
    public int notificationId;
    public String conversation;
    public PendingIntent pendingIntent;
    public long receivedTime;
    private Context context;
    /**
     * Group 3 is the text in parentheses before the colon: "Bob(Study): [QQ红包]" gives group 3
     * "Study" and group 4 "[QQ红包]", and without parentheses group 3 is null.
     */
    private Pattern qqUnknowMessagePattern = Pattern.compile("^(.*?)(\\((.*?)\\))?\\s*:\\s*(.*)");

    public QQMessage(Context context, Notification notification) {
        this.context = context;
        notificationId = notification.id;
        notificationTag = notification.tag;
        conversation = notification.getNotificationTitle();
        if (TextUtils.isEmpty(conversation)) {
            // getAppName returns null when the package is not installed, so conversation, and with
            // it getId, can be null.
            conversation = getAppName(PACKAGE_NAME);
        }
        receivedTime = notification.notification.when;
        pendingIntent = notification.notification.contentIntent;
        Intent intent = (Intent) JavaCalls.callMethod(pendingIntent, "getIntent");
        parseMessageFromNotificationContent(notification);
        parseMessageInfosFromIntent(intent);
        // The unknown-type step runs last and may replace message with the text from its own parse
        // of the same content.
        if (type == TYPE_UNKNOWN) {
            processUnknowTypeQQMessage(intent, notification);
        }
    }

    private void parseMessageInfosFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle b = intent.getExtras();
        if (b != null) {
            // Missing keys give TYPE_UNKNOWN and empty strings; the id and name are trimmed.
            type = b.getInt(KEY_CONVERSATION_TYPE, TYPE_UNKNOWN);
            conversationId = b.getString(KEY_CONVERSATION_ID, "");
            if (!TextUtils.isEmpty(conversationId)) {
                conversationId = conversationId.trim();
            }
            conversationName = b.getString(KEY_CONVERSATION_NAME, "");
            if (!TextUtils.isEmpty(conversationName)) {
                conversationName = conversationName.trim();
            }
        }
    }

    private void parseMessageFromNotificationContent(Notification notification) {
        if (notification == null) {
            return;
        }
        message = notification.getNotificationContent();
        Pattern pattern = Pattern.compile(PATTERN_MESSAGE);
        Matcher matcher = pattern.matcher(message);
        // When the content has no colon, from stays empty and message keeps the whole content.
        if (matcher.find()) {
            from = matcher.group(1);
            if (from == null) {
                from = "";
            }
            message = matcher.group(2);
            if (message == null) {
                message = "";
            }
        }
    }

    private void processUnknowTypeQQMessage(Intent intent, Notification notification) {
        if (intent == null) {
            return;
        }
        String group;
        String contentMessage = notification.getNotificationContent();
        Matcher matcher = qqUnknowMessagePattern.matcher(contentMessage);
        if (matcher.find()) {
            group = matcher.group(3);
            // message is replaced even when no group name is found and the method returns below.
            message = matcher.group(4);
            if (message == null) {
                message = "";
            }
        } else {
            group = null;
        }
        if (group == null || group.length() == 0) {
            return;
        }
        QQGroupCollector.QQGroupInfo groupInfo = QQGroupCollector.findQQGroupByName(group);
        if (groupInfo == null) {
            // An unresolved group keeps the original PendingIntent and gets a fixed conversation
            // label, so all such messages share one id in the counters.
            this.type = TYPE_PERHAPS_GROUP;
            this.conversation = "来自QQ消息的";
        } else {
            LogHelper.debug("QqMessage", "Unknow Type QQMessage mQQGroupInfo != null");
            Object clone = intent.clone();
            if (!(clone instanceof Intent)) {
                LogHelper.error("QqMessage", "error");
                return;
            }
            Intent updatedIntent = (Intent) clone;
            updatedIntent.putExtra(KEY_CONVERSATION_TYPE, groupInfo.type);
            updatedIntent.putExtra(KEY_CONVERSATION_ID, groupInfo.id);
            updatedIntent.putExtra(KEY_CONVERSATION_NAME, groupInfo.name);
            updatedIntent.putExtra("open_chatfragment", true);
            updatedIntent.putExtra("entrance", 6);
            // A fresh request code yields a distinct PendingIntent; extras are ignored when
            // Android matches PendingIntents, so a reused code could return an existing one
            // carrying the old extras.
            pendingIntent = PendingIntent.getActivity(context, Notification.getNextNotificationRequestCode(),
                    updatedIntent, PendingIntent.FLAG_ONE_SHOT, null);
            this.type = groupInfo.type;
            LogHelper.debug("QqMessage", "Unknow Type QqMessage mQQGroupInfo Resolved:" + groupInfo.toString());
            this.conversation = groupInfo.name;
        }
    }

    private String getAppName(String packageName) {
        String name = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (info != null) {
                    name = context.getPackageManager().getApplicationLabel(info).toString();
                }
            } catch (PackageManager.NameNotFoundException exp) {
                exp.getCause();
            }
        }
        return name;
    }

    @Override
    public boolean isMoney() {
        return message != null && message.contains(LUCKY_MONEY_KEYWORD);
    }

    @Override
    public PendingIntent getAction() {
        return pendingIntent;
    }

    @Override
    public String getId() {
        return conversation;
    }

    @Override
    public boolean isGroupMessage() {
        // Always true, so Pipeline's group-only filter never drops a QQMessage.
        return true;
    }

    @Override
    public String toString() {
        return "QqMessage";
    }
}
