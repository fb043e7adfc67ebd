/*
 * Checks the splash screen's hand-over to the main screen and the two ResourceHelper lookups.
 */
package gmin.app.fusecalc.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Starts the splash and waits up to five seconds for its start thread. It then runs the main
     * looper's queue, so work posted from that thread is done before the finish and the next
     * intent are checked.
     */
    private Intent handOver(Intent launch) throws Exception {
        CsAppStartActivity splash = Robolectric.buildActivity(CsAppStartActivity.class, launch).setup().get();
        assertEquals("v1.0", Screens.text(splash, R.id.label2));
        splash.startThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashHandsOverToMainScreenWithTheLanguage() throws Exception {
        Intent next = handOver(new Intent().putExtra("start_lang", "pl"));
        assertEquals(FuseMainAct.class.getName(), next.getComponent().getClassName());
        assertEquals("pl", next.getStringExtra("start_lang"));

        // Without a language extra, the main screen still gets one, as an empty string.
        assertEquals("", handOver(new Intent()).getStringExtra("start_lang"));
    }

    @Test
    public void resourceHelperReturnsDrawableAndColourList() {
        Context app = RuntimeEnvironment.getApplication();
        // The animation drawable comes back as an AnimationDrawable, and the default colour of the
        // white colour list is white.
        assertTrue(ResourceHelper.getDrawable(app, R.drawable.break_anim) instanceof AnimationDrawable);
        assertEquals(Color.WHITE, ResourceHelper.getColorStateList(app, android.R.color.white).getDefaultColor());
    }
}
