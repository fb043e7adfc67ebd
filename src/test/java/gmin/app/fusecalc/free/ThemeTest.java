/*
 * Follows a theme change from the settings screen. Cancelling the selector keeps the dark default,
 * and picking the second item switches settings to light at once. Returning to the main screen
 * makes it finish and start again in the light theme.
 */
package gmin.app.fusecalc.free;

import static gmin.app.fusecalc.free.Screens.click;
import static gmin.app.fusecalc.free.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Reads the theme's isLightTheme attribute; any non-zero data means a light theme.
     */
    private static boolean light(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void pickedThemeShowsInSettingsAndTheRestartedMainScreen() {
        ActivityController<FuseMainAct> main = Screens.main(null);
        ActivityController<CfgItemsAct> cfg = Screens.openSettings(main);
        assertFalse(light(cfg.get()));
        assertEquals("Dark theme", text(cfg.get(), R.id.uiThemeSel_btn));

        click(cfg.get(), R.id.uiThemeSel_btn);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertFalse(light(cfg.get()));

        click(cfg.get(), R.id.uiThemeSel_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Runs the main-thread work queued by the pick before the theme is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(light(cfg.get()));
        assertEquals("Light theme", text(cfg.get(), R.id.uiThemeSel_btn));

        click(cfg.get(), R.id.ok_btn);
        Screens.back(main);
        // On return, the main screen is finishing and has started a new copy of itself, which is
        // built from that intent to check its theme.
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(light(Robolectric.buildActivity(FuseMainAct.class, restart).setup().get()));
    }
}
