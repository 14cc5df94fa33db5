/*
 * Sets the shared channel defaults; it must run before ChannelFactory.create, which reads them on
 * every call.
 */
package unnamed;

import android.app.Notification;

// The defaults of the service's notification channels: shown on the lock screen, no badge.
public final class ChannelSetup {

    private ChannelSetup() {
    }

    public static void initialize() {
        ChannelFactory.lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
        ChannelFactory.showBadge = false;
    }
}
