/* Small working replacement for ViseUtils' DialogUtil (not served by any registry). Not the
 * original code. */
package com.vise.utils.view;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
    /** A builder with this title and message; the caller adds buttons and shows it. */
    public static AlertDialog.Builder dialogBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }
}
