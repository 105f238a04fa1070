/*
 * Handles each incoming OneSignal push by displaying it with default override settings. It then
 * logs the Android notification id the push was shown under.
 */
package se.jalvadex.notification;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class NotificationExtenderExample extends NotificationExtenderService {


    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings= new NotificationExtenderService.OverrideSettings();
        OSNotificationDisplayedResult result = displayNotification(overrideSettings);
        // Uses android.util.Log directly, so this line ignores the app's own Log switch.
        Log.d("OneSignalExample", "Notification displayed with id: " + result.androidNotificationId);
        return false;
    }

}
