/*
 * Preference keys and fixed label lists shared through an interface, so implementing or importing
 * classes use them as plain names. Many names are aliases: they hold the same string and so read
 * and write the same preference entry, e.g. PREF_PROTOCOL, KEY_PROTOCOL_SELECTION and
 * protocolIndexKey all mean one key.
 */
package unnamed;

public interface StringConstants {
    String KEY_LISTS_LOCKED = "fileName7";
    String KEY_NETWORK_LIST = "fileName27";
    String PREF_SERVER = "fileName53";
    String KEY_SERVICE_TOKEN = "fileName54";
    String KEY_ENCRYPTED_CONFIG = "fileName57";
    String KEY_DECODED_CONFIG = "fileName58";
    String KEY_FIREBASE_PATH = "fileName59";
    String KEY_LOCK_CODE = "fileName72";
    /**
     * Changing one of these values also moves every alias below that points at it.
     */
    String fileName77 = "fileName77";
    String fileName78 = "fileName78";
    String fileName79 = "fileName79";
    String fileName80 = "fileName80";
    String fileName81 = "fileName81";
    String fileName82 = "fileName82";
    String fileName83 = "fileName83";
    String KEY_SERVER_POSITION = "fileName92";
    String KEY_NETWORK_POSITION = "fileName93";

    /**
     * The pairing goes by name, not by number: KEY_CONFIG_DETAILS is fileName81 and
     * KEY_CONFIG_EXTRA is fileName82.
     */
    String KEY_CONFIG_VERSION = fileName77;
    String KEY_CONFIG_NOTE = fileName78;
    String KEY_CONFIG_MESSAGE = fileName79;
    String KEY_CONFIG_TITLE = fileName80;
    String KEY_CONFIG_EXTRA = fileName82;
    String KEY_CONFIG_DETAILS = fileName81;
    String KEY_CONFIG_LINK = fileName83;

    String protocolIndexKey = "protocolIndex";
    String modeIndexKey = "modeIndex";
    String PREF_PROTOCOL = protocolIndexKey;
    String PREF_MODE = modeIndexKey;
    String KEY_PROTOCOL_SELECTION = protocolIndexKey;
    String KEY_MODE_SELECTION = modeIndexKey;

    /**
     * Three names, one key: a URL saved under PREF_REMOTE_URL is read back under ENDPOINT_KEY.
     */
    String KEY_REMOTE_URL = "remoteUrl";
    String PREF_REMOTE_URL = KEY_REMOTE_URL;
    String ENDPOINT_KEY = KEY_REMOTE_URL;

    String KEY_AUTH_PRIMARY = "authPrimary";
    String KEY_AUTH_SECONDARY = "authSecondary";
    String CONFIG_KEY_PRIMARY = KEY_AUTH_PRIMARY;
    String CONFIG_KEY_SECONDARY = KEY_AUTH_SECONDARY;

    String SHOW_ITEM_MENU_KEY = "showItemMenu";
    String LAST_CONNECTED_TIME_KEY = "lastConnectedTime";
    String LAST_24_HOUR_USAGE_KEY = "last24HourUsage";
    String KEY_PROFILE_DISABLED = "profileDisabled";
    String KEY_CUSTOM_STATUS = "customStatus";
    String KEY_SERVER_NAME = "serverName";
    String KEY_CITY_NAME = "cityName";
    String KEY_LATEST_VERSION = "latestVersion";
    String KEY_UPDATE_LINK = "updateLink";
    String KEY_UPDATE_NOTES = "updateNotes";
    String KEY_WEB_URL = "webUrl";
    String loginStateKey = "loginState";
    String savedLoginKey = "savedLogin";
    String savedSecretKey = "savedSecret";

    /**
     * Array constants are single shared objects; an element changed anywhere is seen by every
     * user.
     */
    String[] TUNNEL_TYPE_NAMES = {"Type 1", "Type 2", "Type 3", "Type 4", "Type 5", "Type 6", "Type 7"};
    String[] protocolItems = {"Protocol 1", "Protocol 2", "Protocol 3"};
    String[] modeItems = {"Mode 1", "Mode 2", "Mode 3"};
}
