/*
 * One eagerly built registry holds one TunnelController, reached through
 * instance().tunnelController(). register and unregister are package-private, so only code in this
 * package changes the list. stopAll shuts down every listed tunnel.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the running parts of the VPN, so that a stop reaches all of them.
public final class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    private final TunnelController tunnelController = new TunnelController();

    public static ComponentRegistry instance() {
        return INSTANCE;
    }

    public TunnelController tunnelController() {
        return tunnelController;
    }

    public static final class TunnelController {
        /**
         * Copy-on-write, so stopAll iterates over a snapshot and an unregister during shutdown
         * cannot break the loop.
         */
        private final CopyOnWriteArrayList<TunnelThread> tunnels = new CopyOnWriteArrayList<>();

        void register(TunnelThread tunnel) {
            // Adds a tunnel once; registering an equal tunnel a second time is ignored.
            tunnels.addIfAbsent(tunnel);
        }

        void unregister(TunnelThread tunnel) {
            tunnels.remove(tunnel);
        }

        public void stopAll() {
            for (TunnelThread tunnel : tunnels) {
                tunnel.shutdown();
            }
            tunnels.clear();
        }
    }
}
