/*
 * Checks that both login and secret are non-empty, then writes login and sessionId into the shared
 * session and calls update(). A null argument throws NullPointerException at isEmpty.
 */
package unnamed;

// Starts a session again with the saved login, for the automatic reconnect; refuses a login that is not complete.
public final class ConnectionStarter {

    private ConnectionStarter() {
    }

    public static void start(String login, String secret, String sessionId) {
        if (login.isEmpty() || secret.isEmpty()) {
            throw new IllegalStateException("no saved login");
        }
        SessionManager.Session session = SessionManager.getInstance().getSession();
        session.login = login;
        session.sessionId = sessionId;
        session.update();
    }
}
