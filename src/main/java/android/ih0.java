package android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web addresses outside the app. */
public class ih0 {
    public final Context context;

    public ih0(Context context) {
        this.context = context;
    }

    public void d(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
