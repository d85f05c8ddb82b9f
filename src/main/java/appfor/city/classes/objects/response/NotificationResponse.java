/*
 * Reply envelope of notificationSet; data holds the returned Notification.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Notification;

public class NotificationResponse extends ResponseObject {

    public Notification data;
}
