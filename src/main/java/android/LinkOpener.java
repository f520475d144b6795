/*
 * Starts a view intent for the parsed address from the stored context, leaving the choice of
 * handler to the system.
 */
package android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web addresses outside the app. */
public class LinkOpener {
    public final Context context;

    public LinkOpener(Context context) {
        this.context = context;
    }

    public void open(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
