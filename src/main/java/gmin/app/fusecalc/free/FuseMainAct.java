/*
 * Estimates the current drawn by a set of household appliances and shows it against the rating of
 * one of three selectable fuses. Each appliance button toggles an on/off flag stored in the app's
 * private SharedPreferences; recalculateLoad then adds power divided by voltage over every
 * switched-on appliance and colours the total and the fuse icon by how close it is to the fuse
 * rating. All state outside the fields lives in those preferences, so onStart rebuilds the button
 * images and the selected fuse from them. A theme change made elsewhere is detected in onStart by
 * comparing with the theme id recorded at creation, and the activity then restarts itself.
 */
package gmin.app.fusecalc.free;

import common.PopupMenuHelper;
import common.ThemeHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("ConstantConditions")
public class FuseMainAct extends Activity {

  /**
   * Set only in onCreate from the launch intent; when true, onStart clicks three appliance
   * buttons.
   */
  private boolean autoDemo = false;

  /**
   * Alias for the activity so that code inside the anonymous listeners, where this means the
   * listener, can still reach activity methods.
   */
  Activity host = this;
  /**
   * Static, so it keeps the theme id seen by the last onCreate; onStart compares it with the
   * current theme id.
   */
  private static int launchThemeId;


  /**
   * Sum in amperes, rebuilt from zero on every recalculateLoad.
   */
  double totalCurrent = 0;
  /**
   * Holds 10 only until selectFuse overwrites it with the stored rating of the chosen fuse.
   */
  int fuseRating = 10;
  Animation blinkAnim;


  /**
   * Flips one appliance: an empty content description means off and "1" means on. The state is
   * stored under the decimal string of the off icon's resource id, the same key recalculateLoad
   * and restoreButtons read.
   */
  private void toggleAppliance(ImageView btn, int offIcon, int onIcon) {
    SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    // Normalises a missing description to empty so the toString below cannot fail and a fresh
    // button counts as off.
    if (btn.getContentDescription() == null)
      btn.setContentDescription("");
    String cd = btn.getContentDescription().toString();
    if (cd.isEmpty()) {
      btn.setContentDescription("1");
      editor.putString("" + offIcon, "1");
      btn.setImageResource(onIcon);
    } else {
      btn.setContentDescription("");
      editor.putString("" + offIcon, "");
      btn.setImageResource(offIcon);
    }
    // The edit must be committed before recalculateLoad reads the same preferences, or the total
    // would miss this toggle.
    editor.commit();
    recalculateLoad();
  }

  private void recalculateLoad() {
    // Parallel to applPower below: entry i here is the on/off key of the appliance whose power key
    // is entry i there, so both arrays must keep the same order and length.
    int[] applState = new int[]{ // kluczy odbicia stanu wlacz/wylacz
        R.drawable.ic_oven_off,
        R.drawable.ic_kettle_off,
        R.drawable.ic_coffee_off,
        R.drawable.ic_blender_off,
        R.drawable.ic_iron_off,
        R.drawable.ic_fridge_off,
        R.drawable.ic_wascher_off,
        R.drawable.ic_wasch1_off,
        R.drawable.ic_vaccum_off,
        R.drawable.ic_pc1_off,
        R.drawable.ic_tv_off,
        R.drawable.ic_f_bulb_off,
    };
    int[] applPower = new int[]{ // kluczy mocy poszczegolnych
        R.string.oven_power_pref_id,
        R.string.kettle_power_pref_id,
        R.string.coffee_power_pref_id,
        R.string.blender_power_pref_id,
        R.string.iron_power_pref_id,
        R.string.fridge_power_pref_id,
        R.string.wascher_power_pref_id,
        R.string.wasch1_power_pref_id,
        R.string.vaccum_power_pref_id,
        R.string.pc1_power_pref_id,
        R.string.tv_power_pref_id,
        R.string.bulb_power_pref_id,
    };

    SharedPreferences prefs = getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    totalCurrent = 0;
    // A missing voltage stays -1 and takes the early return below, so the last colour and fuse
    // icon are left as they were.
    int voltageRating = prefs.getInt(host.getString(R.string.voltage_level_pref_id), -1);
    if (voltageRating == -1) {
      ((TextView) host.findViewById(R.id.sum_tv)).setText("?");
      return;
    }
    for (int i = 0; i < applState.length; i++) {
      // Only a non-empty stored value counts as on, matching the "1" written by toggleAppliance.
      String state = prefs.getString("" + applState[i], "");
      if (!state.isEmpty()) {
        int power = prefs.getInt(host.getString(applPower[i]), -1);
        // A missing power (-1) or a zero or negative one adds nothing. For example, 2000 at a
        // voltage of 230 adds 8.695… to the total.
        if (power > 0) {
          totalCurrent += (double) power / voltageRating;
        }
      }
    }
    ((TextView) host.findViewById(R.id.sum_tv)).setText(String.format("%.1f", totalCurrent) + " A");
    // The total was just shown to one decimal in the default locale's number format. With a rating
    // of 10, above 10.7 turns red with the break animation, below 9.3 turns green, and 9.3 to 10.7
    // turns amber with blinking. A single 2000 / 230 appliance gives "8.7 A", green; two give
    // 17.39, red.
    if (totalCurrent > 1.07 * fuseRating) {
      ((TextView) host.findViewById(R.id.sum_tv)).setTextColor(0xFFFF3333);
      // The blink started by the amber branch is cleared before the icon is replaced.
      ImageView IV = (ImageView) findViewById(R.id.fuse_ico);
      IV.setAnimation(null);
      IV.setImageResource(R.drawable.break_anim);
      // The cast needs break_anim to inflate to an AnimationDrawable; start runs its frames.
      AnimationDrawable ad = (AnimationDrawable) IV.getDrawable();
      ad.start();


    } else if (totalCurrent < .93 * fuseRating) {
      ((TextView) host.findViewById(R.id.sum_tv)).setTextColor(Color.GREEN);
      ((ImageView) host.findViewById(R.id.fuse_ico)).setImageResource(R.drawable.fuse_ok);
      ((ImageView) host.findViewById(R.id.fuse_ico)).setAnimation(null);
    } else {
      ((TextView) host.findViewById(R.id.sum_tv)).setTextColor(0xFFFFCC00);
      ((ImageView) host.findViewById(R.id.fuse_ico)).setImageResource(R.drawable.fuse_warn);
      ((ImageView) host.findViewById(R.id.fuse_ico)).startAnimation(blinkAnim);
    }
  }

  /**
   * Rebuilds all twelve appliance buttons from the stored flags, then refreshes the total. Each
   * description is reset to empty first, so a button whose flag is empty counts as off for its
   * next toggle. A button whose flag is set gets its on icon and "1".
   */
  private void restoreButtons() {

    SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

    ((ImageView) findViewById(R.id.oven_btn)).setContentDescription("");
    // The key is the off icon's id as text, the key toggleAppliance writes for this button.
    String cd = prefs.getString("" + R.drawable.ic_oven_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.oven_btn)).setImageResource(R.drawable.ic_oven_on);
      ((ImageView) findViewById(R.id.oven_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.kettle_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_kettle_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.kettle_btn)).setImageResource(R.drawable.ic_kettle_on);
      ((ImageView) findViewById(R.id.kettle_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.coffee_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_coffee_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.coffee_btn)).setImageResource(R.drawable.ic_coffee_on);
      ((ImageView) findViewById(R.id.coffee_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.blender_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_blender_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.blender_btn)).setImageResource(R.drawable.ic_blender_on);
      ((ImageView) findViewById(R.id.blender_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.iron_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_iron_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.iron_btn)).setImageResource(R.drawable.ic_iron_on);
      ((ImageView) findViewById(R.id.iron_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.fridge_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_fridge_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.fridge_btn)).setImageResource(R.drawable.ic_fridge_on);
      ((ImageView) findViewById(R.id.fridge_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.wascher_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_wascher_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.wascher_btn)).setImageResource(R.drawable.ic_wascher_on);
      ((ImageView) findViewById(R.id.wascher_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.wasch1_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_wasch1_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.wasch1_btn)).setImageResource(R.drawable.ic_wasch1_on);
      ((ImageView) findViewById(R.id.wasch1_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.vaccum_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_vaccum_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.vaccum_btn)).setImageResource(R.drawable.ic_vaccum_on);
      ((ImageView) findViewById(R.id.vaccum_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.pc1_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_pc1_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.pc1_btn)).setImageResource(R.drawable.ic_pc1_on);
      ((ImageView) findViewById(R.id.pc1_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.tv_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_tv_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.tv_btn)).setImageResource(R.drawable.ic_tv_on);
      ((ImageView) findViewById(R.id.tv_btn)).setContentDescription("1");
    }
    ((ImageView) findViewById(R.id.bulb_btn)).setContentDescription("");
    cd = prefs.getString("" + R.drawable.ic_f_bulb_off, "");
    if (!cd.isEmpty()) {
      ((ImageView) findViewById(R.id.bulb_btn)).setImageResource(R.drawable.ic_f_bulb_on);
      ((ImageView) findViewById(R.id.bulb_btn)).setContentDescription("1");
    }
    // Runs after all buttons are restored so the total and colours match the restored flags.
    recalculateLoad();
  }

  /**
   * If no fuse has been saved yet, fuse 1 is stored as the default. The stored value is the string
   * resource id of that fuse's power key, and it is mapped back to the picker item id that
   * selectFuse reads. Any other stored value returns without selecting anything.
   */
  void restoreSelectedFuse() {
    SharedPreferences prefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    int selected = prefs.getInt(host.getString(R.string.fuse_selected_pref_id), -1);
    if (selected == -1) {
      editor.putInt(host.getString(R.string.fuse_selected_pref_id), R.string.fuse1_power_pref_id);
      editor.commit();
      selected = R.string.fuse1_power_pref_id;
    }
    int btn;
    if (selected == R.string.fuse1_power_pref_id) {
      btn = R.id.f1_btn_ll;
    } else if (selected == R.string.fuse2_power_pref_id) {
      btn = R.id.f2_btn_ll;
    } else if (selected == R.string.fuse3_power_pref_id) {
      btn = R.id.f3_btn_ll;
    } else {
      return;
    }
    // selectFuse reloads the rating, stores the choice again and recalculates the load.
    selectFuse(btn);
  }

  /**
   * Maps a picker item id to one of the three fuses, loads its rating into fuseRating, shows its
   * name with the rating in amperes, and stores the choice. Any other id changes no field or
   * label, commits an empty edit and only recalculates.
   */
  void selectFuse(int id) {
    SharedPreferences prefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    if (id == R.id.f1_btn_ll) {
      // A missing rating key gives -1, which is then both shown and compared against.
      fuseRating = prefs.getInt(host.getString(R.string.fuse1_power_pref_id), -1);
      ((TextView) findViewById(R.id.fuse_name)).setText(prefs.getString(host.getString(R.string.fuse1_name_pref_id), "?") + " (" + fuseRating + "A)");
      // The stored selection is the string resource id of the fuse's power key, not the rating;
      // restoreSelectedFuse maps it back.
      editor.putInt(host.getString(R.string.fuse_selected_pref_id), R.string.fuse1_power_pref_id);
    } else if (id == R.id.f2_btn_ll) {
      fuseRating = prefs.getInt(host.getString(R.string.fuse2_power_pref_id), -1);
      ((TextView) findViewById(R.id.fuse_name)).setText(prefs.getString(host.getString(R.string.fuse2_name_pref_id), "?") + " (" + fuseRating + "A)");
      editor.putInt(host.getString(R.string.fuse_selected_pref_id), R.string.fuse2_power_pref_id);
    } else if (id == R.id.f3_btn_ll) {
      fuseRating = prefs.getInt(host.getString(R.string.fuse3_power_pref_id), -1);
      ((TextView) findViewById(R.id.fuse_name)).setText(prefs.getString(host.getString(R.string.fuse3_name_pref_id), "?") + " (" + fuseRating + "A)");
      editor.putInt(host.getString(R.string.fuse_selected_pref_id), R.string.fuse3_power_pref_id);
    }
    // Committed before recalculateLoad so the new fuseRating and the stored choice are in place
    // together.
    editor.commit();
    recalculateLoad();
  }

  /**
   * Results from the settings screen are not read here; its edited values reach this screen
   * through the restores done in onStart when the activity is started again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme is applied before any view is inflated, and its id is recorded for the comparison
    // in onStart.
    ThemeHelper.applyTheme(host);
    launchThemeId = ThemeHelper.getThemeId(this.getApplicationContext());

    // Must come before setContentView, which Android requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Picks the landscape or portrait layout; both must contain every view id used below.
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setContentView(R.layout.main_fuse_act_h);
    } else {
      setContentView(R.layout.main_fuse_act_v);
    }

    // Demo mode is on only when the launch intent carries this int extra equal to 1; the default 0
    // leaves it off.
    if (getIntent() != null && getIntent().getIntExtra("scsffs", 0) == 1) {
      autoDemo = true;
    }

    // Loaded before the first recalculateLoad, which starts this animation in the amber range.
    blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

    ((findViewById(R.id.fuse_btn))).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {


        // Shows the fuse picker anchored at the tapped button; the callback receives the chosen
        // item id in arg1.
        PopupMenuHelper.show(host,
            arg0,
            host.getString(R.string.text_FuseC),
            new Handler.Callback() {
              @Override
              public boolean handleMessage(Message msg) {
                final int itemId = msg.arg1;
                // Only the three fuse ids are passed on; any other item is ignored.
                if (itemId == R.id.f1_btn_ll || itemId == R.id.f2_btn_ll || itemId == R.id.f3_btn_ll) {
                  selectFuse(itemId);
                }
                return false;
              }
            });

      }
    });


    ((findViewById(R.id.menu_btn))).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent ilSettingsAct = new Intent(getApplicationContext(), CfgItemsAct.class);
        // Opens the settings screen; the result is not processed (see onActivityResult).
        startActivityForResult(ilSettingsAct, 920123);
      }
    });


    ((ImageView) findViewById(R.id.oven_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each listener passes its own off and on icon pair. The off icon also serves as the
        // stored state key, so it must match this appliance's entry in recalculateLoad's
        // applState.
        toggleAppliance((ImageView) v, R.drawable.ic_oven_off, R.drawable.ic_oven_on);
      }
    });
    ((ImageView) findViewById(R.id.kettle_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_kettle_off, R.drawable.ic_kettle_on);
      }
    });
    ((ImageView) findViewById(R.id.coffee_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_coffee_off, R.drawable.ic_coffee_on);
      }
    });
    ((ImageView) findViewById(R.id.blender_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_blender_off, R.drawable.ic_blender_on);
      }
    });
    ((ImageView) findViewById(R.id.iron_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_iron_off, R.drawable.ic_iron_on);
      }
    });
    ((ImageView) findViewById(R.id.fridge_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_fridge_off, R.drawable.ic_fridge_on);
      }
    });
    ((ImageView) findViewById(R.id.wascher_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_wascher_off, R.drawable.ic_wascher_on);
      }
    });
    ((ImageView) findViewById(R.id.wasch1_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_wasch1_off, R.drawable.ic_wasch1_on);
      }
    });
    ((ImageView) findViewById(R.id.vaccum_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_vaccum_off, R.drawable.ic_vaccum_on);
      }
    });
    ((ImageView) findViewById(R.id.pc1_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_pc1_off, R.drawable.ic_pc1_on);
      }
    });
    ((ImageView) findViewById(R.id.tv_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_tv_off, R.drawable.ic_tv_on);
      }
    });
    ((ImageView) findViewById(R.id.bulb_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleAppliance((ImageView) v, R.drawable.ic_f_bulb_off, R.drawable.ic_f_bulb_on);
      }
    });

    // Runs before the first selectFuse below reads the fuse preferences.
    CfgItemsAct.initPreferences(this);

    // Starts on fuse 1. Because selectFuse stores its choice, fuse 1 is also written as the
    // selected fuse before onStart restores the selection.
    selectFuse(R.id.f1_btn_ll);
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // The menu key opens the same fuse picker as the fuse button. Returning false below means no
    // options menu is displayed.
    PopupMenuHelper.show(host,
        findViewById(R.id.fuse_btn),
        host.getString(R.string.text_FuseC),
        new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            final int itemId = msg.arg1;
            if (itemId == R.id.f1_btn_ll || itemId == R.id.f2_btn_ll || itemId == R.id.f3_btn_ll) {
              selectFuse(itemId);
            }
            return false;
          }
        });
    return false;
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

    // restart when the theme changed meanwhile
    if (launchThemeId != (ThemeHelper.getThemeId(this.getApplicationContext()))) {
      finish();
      startActivity(new Intent(host, this.getClass()));
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // The fuse is restored first so that the final recalculation in restoreButtons uses the stored
    // fuse rating.
    restoreSelectedFuse();
    restoreButtons();

    // onStart runs each time the activity becomes visible, so in demo mode these three appliances
    // are toggled again on every start, flipping their stored state each time.
    if (autoDemo) {
      findViewById(R.id.oven_btn).performClick();
      findViewById(R.id.wascher_btn).performClick();
      findViewById(R.id.coffee_btn).performClick();
    }

  }

  @Override
  protected void onStop() {
    super.onStop();

  }
}
