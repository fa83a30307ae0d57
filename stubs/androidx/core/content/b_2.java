/*
 * Stand-in for androidx.core's permission check under the name NativeInterface calls; it hands on
 * to PermissionChecker.checkSelfPermission.
 */
package androidx.core.content;

import android.content.Context;

public class b_2 {
    public static int b(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}
