/*
 * Provides a settings screen where the user edits a supply voltage, three fuse ratings with their
 * names, and twelve appliance power values. All of them are kept in the app's private
 * SharedPreferences file named after the package. A static helper seeds missing entries with
 * defaults. onCreate fills the static id and key arrays, loads each stored value into its EditText
 * and attaches editor-action listeners that save one field at a time. Saving parses and
 * range-checks the text and writes only valid values, so bad input leaves the stored value as it
 * was; the OK button saves every field at once, returns RESULT_OK and closes the screen.
 */
package gmin.app.fusecalc.free;

import common.AppInfo;
import common.ThemeHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CfgItemsAct extends Activity {

    /**
     * Reference to this instance for use inside anonymous listeners and runnables, where a plain
     * this would mean the listener object.
     */
    Activity activity = this;

    /**
     * Parallel arrays: entry i of each id array is the EditText for the preference key at entry i
     * of the matching prefs array. They are static, so all instances share them, and they stay
     * null until onCreate fills them; saveAll and the listeners depend on that having happened.
     */
    static int fusePowerIds[];
    static String fusePowerPrefs[];
    static int fuseNameIds[];
    static String fuseNamePrefs[];

    static int appliancePowerIds[];
    static String appliancePowerPrefs[];

    /**
     * Seeds a default for each missing preference and leaves stored values alone; it needs only an
     * Activity for strings and prefs, not this screen's views. A stored int of -1 or an empty name
     * counts as missing, and each default is committed at once.
     */
    public static void initPreferences(Activity act) {
        int DEFAUL_VOLTS_VALUE = 230;

        String fon_powprefs[] = {
                act.getString(R.string.fuse1_power_pref_id), act.getString(R.string.fuse2_power_pref_id), act.getString(R.string.fuse3_power_pref_id)
        };
        // Defaults by fuse index, so fuse1 gets 25, fuse2 gets 12 and fuse3 gets 8.
        int fon_pow_defpr[] = {
                25,12,8
        };

        String fuse_name_prefs1[] = {
                act.getString(R.string.fuse1_name_pref_id), act.getString(R.string.fuse2_name_pref_id), act.getString(R.string.fuse3_name_pref_id)
        };

        String appliance_powers_prefs[] = {
                act.getString(R.string.oven_power_pref_id), act.getString(R.string.kettle_power_pref_id), act.getString(R.string.coffee_power_pref_id), act.getString(R.string.blender_power_pref_id),
                act.getString(R.string.iron_power_pref_id), act.getString(R.string.fridge_power_pref_id), act.getString(R.string.wascher_power_pref_id), act.getString(R.string.wasch1_power_pref_id), act.getString(R.string.vaccum_power_pref_id),
                act.getString(R.string.pc1_power_pref_id), act.getString(R.string.tv_power_pref_id), act.getString(R.string.bulb_power_pref_id)
        };

        // Twelve defaults matching appliance_powers_prefs by index, for example oven 3000 and bulb
        // 100; both arrays must keep the same length and order for the loop below to pair them
        // correctly.
        int app_pow_defpr[] = {
                3000,2000,1200,150,     2000,100,     2500,3200,1700,200,      120, 100
        };

        // Same file name and mode as the instance methods use, so the seeded values are the ones
        // this screen later loads.
        SharedPreferences pref = act.getSharedPreferences(act.getPackageName(), act.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        {
            // -1 marks an absent key, and an absent voltage is set to 230.
            int voltage_level = pref.getInt(act.getString(R.string.voltage_level_pref_id), -1);

            if(voltage_level == -1) {
                editor = pref.edit();
                editor.putInt(act.getString(R.string.voltage_level_pref_id), DEFAUL_VOLTS_VALUE);
                editor.commit();
            }
        }


        int nFuse;
        for (nFuse=0; nFuse < fon_powprefs.length; nFuse++) {
            int pref_fon = pref.getInt(fon_powprefs[nFuse], -1);
            if (pref_fon == -1) {
                editor = pref.edit();
                editor.putInt(fon_powprefs[nFuse], fon_pow_defpr[nFuse]);
                editor.commit();
            }

            String pref_nam = pref.getString(fuse_name_prefs1[nFuse], "");
            // An empty string, the getString default here, means no name was saved; each of the
            // three fuse indexes takes its own resource name.
            if (pref_nam == null || pref_nam.isEmpty()) {
                editor = pref.edit();
                if (nFuse == 0)
                    editor.putString(fuse_name_prefs1[nFuse], act.getString(R.string.text_MainFuse));
                else if (nFuse == 1)
                    editor.putString(fuse_name_prefs1[nFuse], act.getString(R.string.text_KitchenFuse));
                else if (nFuse == 2)
                    editor.putString(fuse_name_prefs1[nFuse], act.getString(R.string.text_GarageFuse));
                editor.commit();
            }
        }
        for (int n = 0; n<appliance_powers_prefs.length; n++) {
            int pref_fon = pref.getInt(appliance_powers_prefs[n], -1);
            if (pref_fon == -1) {
                editor = pref.edit();
                editor.putInt(appliance_powers_prefs[n], app_pow_defpr[n]);
                editor.commit();
            }
        }
    }


    /**
     * Closes the soft keyboard for the window that holds editView and clears that view's focus;
     * callers pass the oven power field, which lives in the same window as the field being edited.
     */
    public void hideKeyboard(Activity act, EditText editView) {
        InputMethodManager mgr = (InputMethodManager) act.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        editView.clearFocus();
    }

    /**
     * Shows a fuse's stored name in its EditText. When nothing is stored, it picks the resource
     * name that matches the field id, falling back to the main fuse name for any other id, and
     * writes that choice to prefs so later loads find it.
     */
    void loadFuseName(Context context, int fuse_name_id, String fuse_name_pref) {
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor;
        String pref_fuse_name = pref.getString(fuse_name_pref, "");

        if (pref_fuse_name.isEmpty()) {
            editor = pref.edit();
            pref_fuse_name = context.getString(R.string.text_MainFuse);
            if (fuse_name_id == R.id.fuse1_name) {
                pref_fuse_name =  context.getString(R.string.text_MainFuse);
            }
            else if (fuse_name_id == R.id.fuse2_name) {
                pref_fuse_name =  context.getString(R.string.text_KitchenFuse);
            }
            else if (fuse_name_id == R.id.fuse3_name) {
                pref_fuse_name =  context.getString(R.string.text_GarageFuse);
            }
            editor.putString(fuse_name_pref, pref_fuse_name);
                    editor.commit();
        }

        EditText fuse_name2 = (EditText) findViewById(fuse_name_id);
        fuse_name2.setText("" + pref_fuse_name);
    }


    /**
     * Shows a stored int in field_id; when the key is absent, it stores 0 and shows that instead.
     * Example: a missing key displays "0", while a stored 230 displays "230".
     */
    void loadIntPref(int field_id, String fon_powpref) {
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor;
        int pref_fon = pref.getInt(fon_powpref, -1);
        if (pref_fon == -1) {
            editor = pref.edit();
            pref_fon = 0;
            editor.putInt(fon_powpref, pref_fon);
            editor.commit();
        }

        EditText et_pow = (EditText) findViewById(field_id);
        et_pow.setText("" + pref_fon);
    }

    /**
     * Works exactly like loadIntPref; onCreate uses it for the appliance fields.
     */
    void loadIntPref2(int field_id, String fon_powpref) {
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor;
        int pref_fon = pref.getInt(fon_powpref, -1);
        if (pref_fon == -1) {
            editor = pref.edit();
            pref_fon = 0;
            editor.putInt(fon_powpref, pref_fon);
            editor.commit();
        }

        EditText et_pow = (EditText) findViewById(field_id);
        et_pow.setText("" + pref_fon);
    }


    /**
     * Stores the trimmed text under prefName only when it is non-empty, so clearing a name field
     * keeps the previous name.
     */
    void saveFuseName(int fuseName_id, TextView et_name, String prefName) {
        if (et_name != null) if (et_name.getText() != null) {
            String s = "";
            try {
                // Any failure while reading the text falls back to an empty string, which skips
                // the save.
                s = "" + et_name.getText().toString().trim();
            } catch (Exception ex) {
                s = "";
            }
            if (!s.isEmpty()) {
                SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(prefName, s);
                editor.commit();

                EditText et = (EditText) findViewById(R.id.oven_power);
                hideKeyboard(this, et);
            }
        }
    }


    /**
     * Parses the trimmed text as an int and stores it only when it lies in 1..999; parse failures
     * become -1 and are dropped. Example: "25" saves 25, while "0", "1000" or "25A" leave the old
     * rating untouched. The keyboard is hidden only after a successful save.
     */
    void saveFusePower(int field_id, TextView et_pow, String prefName) {
        if (et_pow != null) if (et_pow.getText() != null) {
            String pw = "-1";
            int pwr = -1;
            try {
                pw = et_pow.getText().toString().trim();
                pwr = Integer.parseInt(pw);
            } catch (NumberFormatException ex) {
                  pwr = -1;
            } catch (Exception ex) {
                pwr = -1;
            }
            if (pwr < 1000 && pwr > 0) {
                SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(prefName, pwr);
                editor.commit();

                EditText et = (EditText) findViewById(R.id.oven_power);
                hideKeyboard(this, et);
            }
        }
    }


    /**
     * Same flow as saveFusePower with a wider range of 1..998999, used for the voltage and the
     * appliance powers. Example: "3200" saves 3200, while "999000" is rejected.
     */
    void saveLargeValue(int field_id, TextView et_pow, String prefName) {
        if (et_pow != null) if (et_pow.getText() != null) {
            String pw = "-1";
            int pwr = -1;
            try {
                pw = et_pow.getText().toString().trim();
                pwr = Integer.parseInt(pw);
            } catch (Exception ex) {
                pwr = -1;
            }
            if (pwr < 999000 && pwr > 0) {                      // max control: volts, power
                SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(prefName, pwr);
                editor.commit();

                EditText et = (EditText) findViewById(R.id.oven_power);
                hideKeyboard(this, et);
            }
        }
    }

    /**
     * Writes every field through the same validators the listeners use: voltage first, then each
     * fuse's power and name by index, then each appliance. It relies on onCreate having filled the
     * static arrays; invalid fields are skipped silently while valid ones still save.
     */
    void saveAll() {
        if (((EditText) findViewById(R.id.volt_value)).getText() != null) {
            final EditText et_watt_voltage = (EditText) findViewById(R.id.volt_value);
            saveLargeValue(R.id.volt_value, et_watt_voltage, activity.getString(R.string.voltage_level_pref_id));
        }

        for(int i = 0; i<fusePowerIds.length; i++) {
            saveFusePower(fusePowerIds[i], ((EditText) findViewById(fusePowerIds[i])), fusePowerPrefs[i]);
            saveFuseName (fuseNameIds[i], ((EditText) findViewById(fuseNameIds[i])), fuseNamePrefs[i]);
        }
        for (int i =0; i<appliancePowerIds.length; i++) {
            saveLargeValue(appliancePowerIds[i], ((EditText) findViewById(appliancePowerIds[i])), appliancePowerPrefs[i]);
        }
    }


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

    /**
     * Builds the static id and key arrays before any load or listener uses them, then loads each
     * value into its field and attaches a save-on-editor-action listener to each field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(activity);

        // requestWindowFeature has to come before setContentView, because the platform refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cfg_items_act);

        ThemeHelper.initThemeButton(activity, (Button) (findViewById(R.id.uiThemeSel_btn)));
        (findViewById(R.id.uiThemeSel_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemeHelper.showThemeSelector(activity);
                    }
                });

        // The order inside these arrays ties each field to its key; reordering one array without
        // the other would save a field under another item's key.
        fusePowerIds = new int[]{R.id.fuse1_power, R.id.fuse2_power, R.id.fuse3_power};
        fusePowerPrefs = new String[]{getApplicationContext().getString(R.string.fuse1_power_pref_id), getApplicationContext().getString(R.string.fuse2_power_pref_id), getApplicationContext().getString(R.string.fuse3_power_pref_id)};
        fuseNameIds = new int[]{R.id.fuse1_name, R.id.fuse2_name, R.id.fuse3_name};
        fuseNamePrefs = new String[]{getApplicationContext().getString(R.string.fuse1_name_pref_id), getApplicationContext().getString(R.string.fuse2_name_pref_id), getApplicationContext().getString(R.string.fuse3_name_pref_id)};

        appliancePowerIds = new int[]{R.id.oven_power, R.id.kettle_power, R.id.coffee_power, R.id.blender_power,
                R.id.iron_power, R.id.fridge_power, R.id.wascher_power, R.id.wasch1_power, R.id.vaccum_power,
                R.id.pc1_power, R.id.tv_power, R.id.bulb_power
        };
        appliancePowerPrefs = new String[]{getApplicationContext().getString(R.string.oven_power_pref_id), getApplicationContext().getString(R.string.kettle_power_pref_id), getApplicationContext().getString(R.string.coffee_power_pref_id), getApplicationContext().getString(R.string.blender_power_pref_id),
                getApplicationContext().getString(R.string.iron_power_pref_id), getApplicationContext().getString(R.string.fridge_power_pref_id), getApplicationContext().getString(R.string.wascher_power_pref_id), getApplicationContext().getString(R.string.wasch1_power_pref_id), getApplicationContext().getString(R.string.vaccum_power_pref_id),
                getApplicationContext().getString(R.string.pc1_power_pref_id), getApplicationContext().getString(R.string.tv_power_pref_id), getApplicationContext().getString(R.string.bulb_power_pref_id)
        };

        // Voltage goes through loadIntPref, so a missing key shows 0 here rather than 230 unless
        // initPreferences has already seeded it.
        loadIntPref(R.id.volt_value, activity.getString(R.string.voltage_level_pref_id));

        for (int i=0; i<fusePowerIds.length; i++) {
            loadIntPref(fusePowerIds[i], fusePowerPrefs[i]);
            loadFuseName(activity, fuseNameIds[i], fuseNamePrefs[i]);

        // Copy of the loop index captured by the listeners, so each listener saves only its own
        // fuse's fields.
        final int nFuse = i;
        ((EditText) findViewById(fusePowerIds[i])).setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                saveFusePower(fusePowerIds[nFuse], v, fusePowerPrefs[nFuse]);
                // Returning false leaves the event unconsumed, so the editor's default action
                // still runs after the save.
                return false;
            }
        });
        ((EditText) findViewById(fuseNameIds[i])).setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                saveFuseName(fuseNameIds[nFuse], v, fuseNamePrefs[nFuse]);
                return false;
            }
        });
        }

        for (int i=0; i<appliancePowerIds.length; i++) {
            loadIntPref2(appliancePowerIds[i], appliancePowerPrefs[i]);

            final int nAppliance = i;
            ((EditText) findViewById(appliancePowerIds[i])).setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                    // v is the field that fired the action, so its current text is what gets
                    // validated and saved.
                    saveLargeValue(appliancePowerIds[nAppliance], v, appliancePowerPrefs[nAppliance]);
                    return false;
                }
            });
        }


        // The version display and store button sit in a try block, so any failure there is
        // swallowed and the OK button below still gets wired.
        try {
            AppInfo ver = new AppInfo();
            ver.showVersion(this.getApplicationContext(), (TextView) findViewById(R.id.appVersion_tv));
            findViewById(R.id.appStore_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ver.openStore(activity, "", false);
                }
            });
        } catch (Exception ex){}

        // OK saves everything, reports RESULT_OK with an empty Intent and closes; leaving by any
        // other route keeps only the fields already saved through editor actions.
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                saveAll();

                setResult(RESULT_OK, new Intent());
                finish();
                }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Handler created on the thread running onStart posts back to that same UI thread, where
        // view calls are allowed.
        Handler h = new Handler();
        // drop the initial focus and keyboard once the layout is shown
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.fuse1_power).clearFocus();

                hideKeyboard(activity, (EditText) findViewById(R.id.oven_power));
            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
