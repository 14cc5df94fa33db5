/*
 * One eagerly created instance holds one Session for the whole process; update only stamps
 * startedAt with the current time and leaves login and sessionId as they are.
 */
package unnamed;

// The current VPN session: when it began and with which login.
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final Session session = new Session();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Session getSession() {
        return session;
    }

    public static final class Session {
        long startedAt;
        String login = "";
        String sessionId = "";

        public void update() {
            startedAt = System.currentTimeMillis();
        }
    }
}
