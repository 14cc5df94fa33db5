/*
 * Builds a notification channel from the given id, name and importance, then applies the two
 * shared defaults read from the static fields at each call.
 */
package unnamed;

import android.app.NotificationChannel;

// Makes the notification channels of the service, with the defaults ChannelSetup gave.
public final class ChannelFactory {
    /**
     * Stays 0 until ChannelSetup.initialize sets it, so channels made earlier get 0.
     */
    static int lockscreenVisibility;
    static boolean showBadge = true;

    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setLockscreenVisibility(lockscreenVisibility);
        channel.setShowBadge(showBadge);
        return channel;
    }
}
