/*
 * Holds app-wide settings as mutable static fields that any code can read or change. initialize
 * fills in the version code, the screen size and density, a resolution tier, and the picture and
 * push switches. It reads these from the context's display metrics and from the modes stored in
 * GlobalDBHelper. It runs once per process: the isInitialized guard makes every later call return
 * without doing anything.
 */
package net.valvato.emuch;

import android.content.Context;
import android.util.DisplayMetrics;

import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.tools.Tools;

public class Config {

    public static boolean IS_PUSHING = true;
    public static boolean IS_SHOW_PIC = true;
    public static float DENSITY;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int VERSION_CODE;
    public static int ORDER_DATELINE = 0;
    public static int CLOUD_CHANNEL_VERSION = 1;
    public static int CLOUD_SPLASH_VERSION = 1;
    /**
     * Stays 0 until initialize runs. It then becomes 1 for screens wider than 720 px, 2 for wider
     * than 480, and 3 otherwise; a 600 px wide screen gives 2.
     */
    public static int RESOLUTION_INDEX = 0;
    public static String PRIVATE_KEY;
    public static boolean FAVORITE_CHANGED = true;
    public static boolean SUBSCRIPTION_CHANGED = false;
    /**
     * Set only after every field has been filled, so a failure earlier in initialize leaves it
     * false and lets a later call try again.
     */
    private static boolean isInitialized = false;

    public static void initialize(Context context) {
        if (!isInitialized) {
            VERSION_CODE = Tools.getVersionCode(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            DENSITY = dm.density;
            SCREEN_WIDTH = dm.widthPixels;
            if (SCREEN_WIDTH > 720) {
                RESOLUTION_INDEX = 1;
            } else if (SCREEN_WIDTH > 480) {
                RESOLUTION_INDEX = 2;
            } else {
                RESOLUTION_INDEX = 3;
            }
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
            // Only a stored mode of exactly 1 turns pictures on; any other value turns them off,
            // and the push check below follows the same rule.
            if (GlobalDBHelper.getInstance().getPicMod() == 1) {
                IS_SHOW_PIC = true;
            } else {
                IS_SHOW_PIC = false;
            }
            if (GlobalDBHelper.getInstance().getPushMod() == 1) {
                IS_PUSHING = true;
            } else {
                IS_PUSHING = false;
            }
            isInitialized = true;
        }
    }

}
