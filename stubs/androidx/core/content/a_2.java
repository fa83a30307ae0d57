/*
 * Stand-in for androidx.core's permission check under the name LocationTracker calls; it hands on
 * to ContextCompat.checkSelfPermission.
 */
package androidx.core.content;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
