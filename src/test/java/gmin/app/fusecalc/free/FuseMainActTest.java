/*
 * Exercises the main screen's running total. Tapping an appliance button toggles it, and the total
 * in amps is shown with a colour and fuse icon that depend on how it compares with the chosen
 * fuse's rating. The switched state also holds across a restart, in landscape and when the scsffs
 * extra starts the screen.
 */
package gmin.app.fusecalc.free;

import static gmin.app.fusecalc.free.Screens.click;
import static gmin.app.fusecalc.free.Screens.main;
import static gmin.app.fusecalc.free.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FuseMainActTest {

    @Test
    public void togglingAppliancesRetotalsAcrossTheColourBands() {
        FuseMainAct main = main(null).get();
        TextView sum = main.findViewById(R.id.sum_tv);
        ImageView fuse = main.findViewById(R.id.fuse_ico);
        // The defaults are the first fuse rated 25 A, nothing switched on, and a total of 0.0 A in
        // green.
        assertEquals("Main fuse (25A)", text(main, R.id.fuse_name));
        assertEquals("0.0 A", text(main, R.id.sum_tv));
        assertEquals(Color.GREEN, sum.getCurrentTextColor());

        click(main, R.id.oven_btn, R.id.kettle_btn);
        // At 21.7 A the total is still below the 25 A rating, so it stays green, and the oven icon
        // shows its on image.
        assertEquals("21.7 A", text(main, R.id.sum_tv));
        assertEquals(Color.GREEN, sum.getCurrentTextColor());
        assertEquals(R.drawable.ic_oven_on, shadowOf(((ImageView) main.findViewById(R.id.oven_btn)).getDrawable()).getCreatedFromResId());

        click(main, R.id.coffee_btn);
        assertEquals("27.0 A", text(main, R.id.sum_tv));
        // Coffee adds 27.0 - 21.7 = 5.3 A and takes the total past 25 A, so the colour changes and
        // the fuse icon's animation runs.
        assertEquals(0xFFFF3333, sum.getCurrentTextColor());
        assertTrue(((AnimationDrawable) fuse.getDrawable()).isRunning());

        click(main, R.id.coffee_btn, R.id.kettle_btn, R.id.wascher_btn);
        // With the oven and washer on, 23.9 A sits just under 25 A, which gives a third colour,
        // the warning drawable with a view animation, and the coffee icon's off image.
        assertEquals("23.9 A", text(main, R.id.sum_tv));
        assertEquals(0xFFFFCC00, sum.getCurrentTextColor());
        assertEquals(R.drawable.fuse_warn, shadowOf(fuse.getDrawable()).getCreatedFromResId());
        assertNotNull(fuse.getAnimation());
        assertEquals(R.drawable.ic_coffee_off, shadowOf(((ImageView) main.findViewById(R.id.coffee_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchedStateSurvivesARestart() {
        ActivityController<FuseMainAct> first = main(null);
        click(first.get(), R.id.oven_btn);
        // Destroying the first screen shows that the switched state is stored, not held in the
        // activity.
        first.pause().stop().destroy();

        FuseMainAct again = main(null).get();
        assertEquals("13.0 A", text(again, R.id.sum_tv));
        click(again, R.id.oven_btn);
        assertEquals("0.0 A", text(again, R.id.sum_tv));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesItsOwnLayoutAndWorksTheSame() {
        FuseMainAct main = main(null).get();
        // The landscape layout puts the buttons in a six-column grid.
        assertEquals(6, ((GridLayout) main.findViewById(R.id.oven_btn).getParent()).getColumnCount());
        click(main, R.id.oven_btn);
        assertEquals("13.0 A", text(main, R.id.sum_tv));
    }

    @Test
    public void scsffsExtraSwitchesOnOvenWasherAndCoffee() {
        FuseMainAct main = main(new Intent().putExtra("scsffs", 1)).get();
        assertEquals("29.1 A", text(main, R.id.sum_tv));
        // The washer's content description reads 1 when the washer is switched on.
        assertEquals("1", main.findViewById(R.id.wascher_btn).getContentDescription());
    }
}
