/*
 * Builds a fresh popup on every call: inflates the picker layout, labels each of the three rows
 * from the package-named preferences file, wires each row to close the popup and hand its view id
 * to the caller's callback, then drops it below the anchor. Nothing is kept between calls.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.fusecalc.free.R;

/**
 * Fuse picker: a popup under the anchor listing the three fuses with their stored names and
 * ratings. A picked item closes the popup and reaches the callback as a Message whose arg1 is the
 * item's id.
 */
public final class PopupMenuHelper {

    public static void show(Activity host, View anchor, String title, final Handler.Callback callback) {
        View content = host.getLayoutInflater().inflate(R.layout.fuse_popup, null);
        // The final true makes the popup focusable, so it takes key input while it is open.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) content.findViewById(R.id.popup_title)).setText(title);

        SharedPreferences prefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
        // The three arrays are parallel: index i pairs a row with its name key and its rating key.
        int[] itemIds = {R.id.f1_btn_ll, R.id.f2_btn_ll, R.id.f3_btn_ll};
        int[] namePrefs = {R.string.fuse1_name_pref_id, R.string.fuse2_name_pref_id, R.string.fuse3_name_pref_id};
        int[] powerPrefs = {R.string.fuse1_power_pref_id, R.string.fuse2_power_pref_id, R.string.fuse3_power_pref_id};
        for (int i = 0; i < itemIds.length; i++) {
            TextView item = (TextView) content.findViewById(itemIds[i]);
            // A missing name shows as ? and a missing rating as -1, giving "? (-1A)"; a stored
            // Kitchen and 12 give "Kitchen (12A)".
            item.setText(prefs.getString(host.getString(namePrefs[i]), "?") + " ("
                    + prefs.getInt(host.getString(powerPrefs[i]), -1) + "A)");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed first, so it is already gone when the callback runs.
                    popup.dismiss();
                    Message msg = Message.obtain();
                    msg.arg1 = v.getId();
                    callback.handleMessage(msg);
                }
            });
        }
        popup.showAsDropDown(anchor);
    }
}
