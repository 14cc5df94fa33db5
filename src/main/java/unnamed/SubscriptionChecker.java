/*
 * isSubscribed always returns false; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

// The subscription (billing) check of the larger program is not here: it answers unpaid.
public final class SubscriptionChecker {

    private SubscriptionChecker() {
    }

    public static boolean isSubscribed() {
        return false;
    }
}
