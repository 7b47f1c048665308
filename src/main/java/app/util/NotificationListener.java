package app.util;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: the notification-access step asks the user to enable it.
 */
public class NotificationListener extends NotificationListenerService {
}
