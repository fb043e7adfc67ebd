package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

import gmin.app.fusecalc.free.R;

/**
 * The app's two themes, dark (the default) and light. The chosen one is kept in the app's
 * preferences as its index in THEMES and in the theme_names array.
 */
public final class ThemeHelper {

    /**
     * The order matters: the stored index and the theme_names array both follow it, 0 dark and 1
     * light.
     */
    private static final int[] THEMES = {R.style.ThemeDark, R.style.ThemeLight};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static int themeIndex(Context context) {
        // With nothing stored this gives 0, the dark theme; any index but 0 or 1 makes the THEMES
        // lookup throw.
        return prefs(context).getInt(context.getString(R.string.ui_theme_pref_id), 0);
    }

    /**
     * Has to run before the activity inflates its views, or they keep the old theme.
     */
    public static void applyTheme(Activity act) {
        act.setTheme(getThemeId(act));
    }

    public static int getThemeId(Context context) {
        return THEMES[themeIndex(context)];
    }

    public static void initThemeButton(Activity act, Button btn) {
        btn.setText(act.getResources().getStringArray(R.array.theme_names)[themeIndex(act)]);
    }

    /**
     * A pick is stored and the activity is recreated, so it shows in the new theme at once;
     * closing the dialog without a pick changes nothing.
     */
    public static void showThemeSelector(final Activity act) {
        new AlertDialog.Builder(act)
                .setTitle(R.string.text_Theme)
                .setSingleChoiceItems(R.array.theme_names, themeIndex(act), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the picked row, and so an index into THEMES.
                        dialog.dismiss();
                        // commit stores the index before recreate, so the new instance reads the
                        // new theme.
                        prefs(act).edit().putInt(act.getString(R.string.ui_theme_pref_id), which).commit();
                        act.recreate();
                    }
                })
                .show();
    }
}
