// Stand-in for the Meizu push SDK (not served): the notification builder a receiver may adjust.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
