package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

// Runtime permission check: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
public class PermissionUtils {

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
