/*
 * Stand-in for the device's own HwNotificationListenerEx, which no registry serves: it asks the
 * system to unbind the listener.
 */
package com.huawei.systemmanager.notificationmanager;

import android.os.RemoteException;
import android.service.notification.NotificationListenerService;

public class HwNotificationListenerEx {
    public void unregisterAsSystemService(NotificationListenerService service) throws RemoteException {
        service.requestUnbind();
    }
}
