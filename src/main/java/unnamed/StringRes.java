/*
 * Maps the names used in code to R.string ids, copied once when the class loads. Several pairs are
 * aliases for one resource, so editing that string in the resources changes the text under both
 * names, while the label_ names point at resources with shorter names.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's strings (R.string) under the names the code uses. */
public final class StringRes {
    /**
     * Each field is a plain int id, not text; getString or setText turns it into the string.
     */
    public static final int advance_settings_transl = R.string.advance_settings_transl;
    /**
     * CHANNEL_DESC and channel_description are the same id, as are CHANNEL_NAME and channel_name
     * below; either can be passed where the id is needed.
     */
    public static final int CHANNEL_DESC = R.string.channel_description;
    public static final int channel_description = R.string.channel_description;
    public static final int CHANNEL_NAME = R.string.channel_name;
    public static final int channel_name = R.string.channel_name;
    public static final int copied = R.string.copied;
    public static final int error = R.string.error;
    public static final int fileTooLargeFormat = R.string.fileTooLargeFormat;
    /**
     * Each label_ field drops its prefix in the resource name: label_name is R.string.name,
     * label_key is R.string.key.
     */
    public static final int label_name = R.string.name;
    public static final int label_server = R.string.server;
    public static final int label_port = R.string.port;
    public static final int label_username = R.string.username;
    public static final int label_password = R.string.password;
    public static final int label_dns = R.string.dns;
    public static final int label_route = R.string.route;
    public static final int label_mtu = R.string.mtu;
    public static final int label_tag = R.string.tag;
    public static final int label_comment = R.string.comment;
    public static final int label_secret = R.string.secret;
    public static final int label_address = R.string.address;
    public static final int label_secondary = R.string.secondary;
    public static final int label_domain = R.string.domain;
    public static final int label_key = R.string.key;
    /**
     * The MSG_ names match their resource names one to one, so a renamed resource needs the same
     * rename here.
     */
    public static final int MSG_CONNECTED = R.string.MSG_CONNECTED;
    public static final int MSG_CONNECTING = R.string.MSG_CONNECTING;
    public static final int MSG_DEFAULT = R.string.MSG_DEFAULT;
    public static final int MSG_DISCONNECTED = R.string.MSG_DISCONNECTED;
    public static final int MSG_FORMAT_ARG = R.string.MSG_FORMAT_ARG;
    public static final int MSG_FORMAT_LABEL = R.string.MSG_FORMAT_LABEL;
    public static final int MSG_NO_NETWORK = R.string.MSG_NO_NETWORK;
    public static final int MSG_STOPPED = R.string.MSG_STOPPED;
    public static final int MSG_STOPPING_A = R.string.MSG_STOPPING_A;
    public static final int MSG_STOPPING_B = R.string.MSG_STOPPING_B;
    public static final int MSG_STOPPING_C = R.string.MSG_STOPPING_C;
    public static final int MSG_SWITCHING = R.string.MSG_SWITCHING;
    public static final int MSG_TRAFFIC_FORMAT = R.string.MSG_TRAFFIC_FORMAT;
    public static final int navSubtitle = R.string.navSubtitle;
    public static final int navTitle = R.string.navTitle;
    public static final int not_available = R.string.not_available;
    public static final int not_supported = R.string.not_supported;
    public static final int pref_edit_title = R.string.pref_edit_title;
    public static final int state_disconnected = R.string.state_disconnected;
    public static final int state_error = R.string.state_error;
    /**
     * A missing resource fails the build here, since every field names its R.string entry
     * directly.
     */
    public static final int stub_app_manager = R.string.stub_app_manager;
    public static final int stub_dns = R.string.stub_dns;
    public static final int stub_login = R.string.stub_login;
    public static final int stub_openvpn_settings = R.string.stub_openvpn_settings;
    public static final int stub_v2ray_settings = R.string.stub_v2ray_settings;
    public static final int tethering_title = R.string.tethering_title;
}
