/*
 * Hands EntryForm fifteen label resources and fifteen decoded strings, paired only by their
 * position in the two arrays. Keep both arrays the same length and in the same order, since
 * nothing else here ties a label to its string.
 */
package unnamed;

import android.content.Context;

// Adds or edits a network entry: the fifteen values that the list copies back.
public class AddEntryDialog extends EntryForm {

    public AddEntryDialog(Context context) {
        super(context, new int[]{StringRes.label_name, StringRes.label_server, StringRes.label_port, StringRes.label_username,
                        StringRes.label_password, StringRes.label_dns, StringRes.label_route, StringRes.label_mtu, StringRes.label_tag,
                        StringRes.label_comment, StringRes.label_secret, StringRes.label_address, StringRes.label_secondary,
                        StringRes.label_domain, StringRes.label_key},
                new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")});
    }
}
