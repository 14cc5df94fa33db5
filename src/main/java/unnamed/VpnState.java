package unnamed;

public enum VpnState {
    CONNECTED, DISCONNECTED, CONNECTING, WAITING
}
