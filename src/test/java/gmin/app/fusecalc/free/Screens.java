package gmin.app.fusecalc.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests do on the screens as a user and the system would. */
final class Screens {

    static ActivityController<FuseMainAct> main(Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(FuseMainAct.class, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Taps the main screen's settings button; the main screen goes to the background. */
    static ActivityController<CfgItemsAct> openSettings(ActivityController<FuseMainAct> main) {
        click(main.get(), R.id.menu_btn);
        // The settings screen is started for a result. Building it with that intent gives it what
        // the main screen sent.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The main screen is paused and stopped, as when the settings screen covers it.
        main.pause().stop();
        return Robolectric.buildActivity(CfgItemsAct.class, intent).setup();
    }

    /** Brings the main screen back after the settings closed. */
    static void back(ActivityController<FuseMainAct> main) {
        // Takes the stopped main screen through restart, start and resume.
        main.restart().resume();
    }
}
