/*
 * Shows accepted lucky-money messages through a single static HeadsUpView that every caller
 * shares. instance keeps one object and swaps in the latest configuration on each call. show
 * builds the banner lazily from that configuration's context, wires its two click targets and sets
 * its text. invaildHeadsUpView dismisses the banner and forgets it. The class lock guards the
 * shared banner field, so building and dropping cannot interleave.
 */
package com.huawei.luckymoney.view;

import android.view.View;

import com.huawei.luckymoney.BaseConfiguration;
import com.huawei.luckymoney.R;
import com.huawei.luckymoney.model.Message;
import com.huawei.luckymoney.utils.HeadsUpView;
import com.huawei.luckymoney.utils.PendingIntentRunnable;

/**
 * Shows each message in one shared heads-up banner. The banner is built on first use and kept
 * until invaildHeadsUpView drops it, so a new configuration builds it anew.
 */
public class HandsUpMessageView implements MessageView {
    private static HandsUpMessageView sInstance = null;
    private static HeadsUpView sHeadsUpView = null;
    private BaseConfiguration mConfiguration;

    private HandsUpMessageView() {
    }

    public static synchronized HandsUpMessageView instance(BaseConfiguration configuration) {
        if (sInstance == null) {
            sInstance = new HandsUpMessageView();
        }
        // Replaced on every call, so the most recent caller's configuration also drives banners
        // shown through references obtained earlier.
        sInstance.mConfiguration = configuration;
        return sInstance;
    }

    public static synchronized void invaildHeadsUpView() {
        if (sHeadsUpView != null) {
            sHeadsUpView.dismiss();
            sHeadsUpView = null;
        }
    }

    @Override
    public void show(Message message) {
        final HeadsUpView headsUpView;
        synchronized (HandsUpMessageView.class) {
            if (sHeadsUpView == null) {
                sHeadsUpView = new HeadsUpView(mConfiguration.context());
            }
            // Captured under the lock, so the click handler still dismisses this very banner even
            // if invaildHeadsUpView clears the field later.
            headsUpView = sHeadsUpView;
        }
        // Both the ok button and the banner open the conversation, then close the banner.
        final Runnable openConversation = new PendingIntentRunnable(message.getAction());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation.run();
                headsUpView.dismiss();
            }
        };
        headsUpView.setPositiveClickListener(listener);
        headsUpView.setHeadViewClickListener(listener);
        headsUpView.show(mConfiguration.context().getString(R.string.lucky_money_from, message.getId()));
    }
}
