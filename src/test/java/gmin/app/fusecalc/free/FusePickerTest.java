/*
 * Tests the fuse picker popup, opened from the fuse button and from the menu key. It checks the
 * popup's title and row labels, what a pick shows and stores, and that the chosen fuse's label
 * follows a rating changed in settings.
 */
package gmin.app.fusecalc.free;

import static gmin.app.fusecalc.free.Screens.click;
import static gmin.app.fusecalc.free.Screens.main;
import static gmin.app.fusecalc.free.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FusePickerTest {

    /**
     * Finds the popup most recently shown in the app, taps a row and checks that the tap closed
     * it.
     */
    private static void pick(int item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void fuseButtonPicksAFuseThroughThePopup() {
        FuseMainAct main = main(null).get();
        click(main, R.id.fuse_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Choose fuse", ((TextView) popup.getContentView().findViewById(R.id.popup_title)).getText());
        assertEquals("Kitchen (12A)", ((TextView) popup.getContentView().findViewById(R.id.f2_btn_ll)).getText());

        pick(R.id.f2_btn_ll);
        assertEquals("Kitchen (12A)", text(main, R.id.fuse_name));
        // The stored choice is the resource id of the second fuse's rating key, not the key string
        // or a number from 1 to 3.
        assertEquals(R.string.fuse2_power_pref_id, Screens.prefs().getInt("fuse_selected", -1));
        click(main, R.id.oven_btn);
        // With the 12 A fuse, the 13.0 A oven alone exceeds the rating and turns the total the
        // over-limit colour.
        assertEquals(0xFFFF3333, ((TextView) main.findViewById(R.id.sum_tv)).getCurrentTextColor());
    }

    @Test
    public void menuKeyOpensTheSamePicker() {
        FuseMainAct main = main(null).get();
        // Down and then up, as a key press arrives on a device.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        pick(R.id.f3_btn_ll);
        assertEquals("Garage (8A)", text(main, R.id.fuse_name));
    }

    @Test
    public void chosenFuseIsReappliedOnStartWithItsNewRating() {
        ActivityController<FuseMainAct> main = main(null);
        click(main.get(), R.id.fuse_btn);
        pick(R.id.f2_btn_ll);

        CfgItemsAct cfg = Screens.openSettings(main).get();
        Screens.type(cfg, R.id.fuse2_power, "16");
        click(cfg, R.id.ok_btn);
        Screens.back(main);
        // After the rating becomes 16 and the main screen returns, the label shows the new rating.
        assertEquals("Kitchen (16A)", text(main.get(), R.id.fuse_name));
    }
}
