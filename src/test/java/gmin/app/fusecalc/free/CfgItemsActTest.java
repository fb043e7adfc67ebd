/*
 * Drives the settings screen through the shared Screens helpers. It checks what OK and the
 * keyboard's done action write to the app's preferences, which typed values are dropped, and the
 * version label and store link. Results are read back from the preferences file, or from the main
 * screen after it is brought back.
 */
package gmin.app.fusecalc.free;

import static gmin.app.fusecalc.free.Screens.click;
import static gmin.app.fusecalc.free.Screens.main;
import static gmin.app.fusecalc.free.Screens.prefs;
import static gmin.app.fusecalc.free.Screens.text;
import static gmin.app.fusecalc.free.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CfgItemsActTest {

    @Test
    public void okSavesTheFieldsAndTheMainScreenTotalsWithThem() {
        // The main screen stays alive under settings, so its total can be checked once settings
        // finish.
        ActivityController<FuseMainAct> main = main(null);
        CfgItemsAct cfg = Screens.openSettings(main).get();
        assertEquals("230", text(cfg, R.id.volt_value));
        assertEquals("Kitchen", text(cfg, R.id.fuse2_name));
        assertEquals("3000", text(cfg, R.id.oven_power));

        // With 115 V and a 2300 W oven, the main screen later shows 2300 / 115 = 20.0 A; the
        // defaults of 230 V and 3000 W give 13.0 A.
        type(cfg, R.id.volt_value, "115");
        type(cfg, R.id.oven_power, "2300");
        click(cfg, R.id.ok_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
        assertTrue(cfg.isFinishing());

        // The main screen is brought to the front before the oven is tapped; the 20.0 A total
        // shows that it uses the saved values.
        Screens.back(main);
        click(main.get(), R.id.oven_btn);
        assertEquals("20.0 A", text(main.get(), R.id.sum_tv));
    }

    @Test
    public void rangeChecksDropBadInput() {
        CfgItemsAct cfg = Screens.openSettings(main(null)).get();
        type(cfg, R.id.fuse1_power, "");
        type(cfg, R.id.fuse2_power, "0");
        type(cfg, R.id.fuse3_power, "1000");
        type(cfg, R.id.fuse1_name, "  ");
        type(cfg, R.id.volt_value, "999000");
        type(cfg, R.id.kettle_power, "998999");
        type(cfg, R.id.tv_power, "99999999999");
        click(cfg, R.id.ok_btn);

        // Each rejected entry keeps its default: an empty, 0 or 1000 rating, a blank name, 999000
        // volts, and watts past int range; 998999 W is kept.
        assertEquals(25, prefs().getInt("fuse1_power", -1));
        assertEquals(12, prefs().getInt("fuse2_power", -1));
        assertEquals(8, prefs().getInt("fuse3_power", -1));
        assertEquals("Main fuse", prefs().getString("fuse1_name", ""));
        assertEquals(230, prefs().getInt("voltage_level", -1));
        assertEquals(998999, prefs().getInt("kettle_power", -1));
        assertEquals(120, prefs().getInt("tv_power", -1));

        // A fresh screen shows that 999 is still accepted for a rating, so the rating cut-off lies
        // between 999 and 1000.
        CfgItemsAct again = Robolectric.buildActivity(CfgItemsAct.class).setup().get();
        type(again, R.id.fuse3_power, "999");
        click(again, R.id.ok_btn);
        assertEquals(999, prefs().getInt("fuse3_power", -1));
    }

    @Test
    public void keyboardActionSavesTheField() {
        // The screen is built without the main screen, as no result is needed here.
        CfgItemsAct cfg = Robolectric.buildActivity(CfgItemsAct.class).setup().get();
        type(cfg, R.id.kettle_power, "1500");
        ((TextView) cfg.findViewById(R.id.kettle_power)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(cfg, R.id.fuse3_name, " Shed ");
        ((TextView) cfg.findViewById(R.id.fuse3_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(cfg, R.id.fuse1_power, "40");
        ((TextView) cfg.findViewById(R.id.fuse1_power)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(1500, prefs().getInt("kettle_power", -1));
        // The done action saves one field at a time, and the name is stored trimmed: " Shed "
        // becomes "Shed".
        assertEquals("Shed", prefs().getString("fuse3_name", ""));
        assertEquals(40, prefs().getInt("fuse1_power", -1));
    }

    @Test
    public void showsTheVersionAndOpensTheStorePage() {
        CfgItemsAct cfg = Robolectric.buildActivity(CfgItemsAct.class).setup().get();
        assertEquals("1.0", text(cfg, R.id.appVersion_tv));
        click(cfg, R.id.appStore_btn);
        Intent store = shadowOf(cfg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries this app's own package name.
        assertEquals("market://details?id=gmin.app.fusecalc.free", store.getDataString());
    }
}
