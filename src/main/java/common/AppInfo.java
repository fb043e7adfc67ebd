package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

/**
 * The app's version name and its page in the store.
 */
public class AppInfo {

    /**
     * Leaves the view's text as it was if the package manager cannot find this package.
     */
    public void showVersion(Context context, TextView view) {
        try {
            view.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Opens the store page of the given package, or of this app when the name is empty. Without a
     * store app nothing happens.
     */
    public void openStore(Activity act, String packageName, boolean newTask) {
        if (packageName.isEmpty())
            packageName = act.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
