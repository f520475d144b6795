/*
 * Shows the activity_removal screen and, when the bt_removal view is clicked, asks for
 * confirmation in a dialog before opening a store page through LinkOpener.
 */
package weltevan.virtues.ag.appradio.pro;

import android.LinkOpener;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class RemovalActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removal);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait both re-inflate the same layout, rebuilding the views for the new
        // configuration, while any other orientation value leaves the current views in place. This
        // callback only runs when the activity handles configuration changes itself instead of
        // being recreated.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.activity_removal);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.activity_removal);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_removal:
                // OK hands the store URL to LinkOpener.open; Cancel only dismisses the dialog.
                new AlertDialog.Builder(RemovalActivity.this).setTitle(R.string.string_removal3).setMessage(R.string.alert_download).setPositiveButton(android.R.string.ok, (dialog, which) -> new LinkOpener(this).open("https://play.google.com/store/apps/details?id=appradio.pro"))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
                // A click on any other view falls through and does nothing.
                break;
        }
    }
}
