/*
 * Splash screen that shows the package version and then, from a background thread, opens
 * FuseMainAct and closes itself. onCreate reads the optional start_lang extra and builds the task
 * and thread once, and onStart launches the thread. The task does one-time setup guarded by
 * launchCount, pads its run to roughly 100 ms, forwards start_lang (empty when none was given) and
 * finishes this activity.
 */
package gmin.app.fusecalc.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class CsAppStartActivity extends Activity
{
    /**
     * Counts completed setup passes, so the setup block in the task runs once per instance.
     */
    int launchCount = 0;
    Runnable startTask = null;
    Thread startThread = null;
    String startLang = null;

    Activity activity = this;

    public boolean isReady() {
        return true;
    }

    /**
     * Any result that returns here closes the splash.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startLang = getIntent().getStringExtra("start_lang");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_start_activity);

        PackageManager pm = activity.getPackageManager();
        if (pm != null) {
            try {
                // A missing package leaves the label with its layout text.
                String version = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
                ((TextView) (findViewById(R.id.label2))).setText("v" + version);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (startTask == null)
            startTask = new Runnable() {
                public void run() {
                    long tt = System.currentTimeMillis();
                    if (launchCount == 0) {
                        if (startLang == null) startLang = "";
                        isReady();
                        launchCount++;
                    }
                    // Pads the run to the minimum time: if setup took 30 ms, the thread sleeps 70
                    // ms, so the splash stays up for about 100 ms.
                    if ((System.currentTimeMillis() - tt) < 100) {
                        try {
                            Thread.sleep(100 - (System.currentTimeMillis() - tt));
                        } catch (Exception ex) {
                        }
                    }

                    Intent intent = new Intent(activity, FuseMainAct.class);
                    intent.putExtra("start_lang", startLang);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(intent);
                    activity.finish();
                }
            };
        if (startThread == null)
            startThread = new Thread(startTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Thread can start only once. In state NEW it starts here, while a TERMINATED thread
        // makes start throw, and the catch then finishes the activity; a thread that is still
        // running is left alone.
        if ((startThread.getState() != Thread.State.RUNNABLE) &&
                (startThread.getState() != Thread.State.WAITING) &&
                (startThread.getState() != Thread.State.TIMED_WAITING) &&
                (startThread.getState() != Thread.State.BLOCKED))
            try {
                startThread.start();
            } catch (Exception ex) {
                finish();
            } // failsafe
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
