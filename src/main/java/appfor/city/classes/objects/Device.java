/*
 * Pairs a device id with its notification-enabled flag, kept as an int.
 */
package appfor.city.classes.objects;

public class Device {

    public int device_id;
    public int device_notification_enabled;

}
