/*
 * Gathers device, locale and game details into static fields, fills them into the #NAME#
 * placeholders of a URL template, and sends one GET on a background thread. Whether a ping got an
 * HTTP 200 reply is kept as a single int in slot 1 of the store "rmsGLTracking": 1 means done, and
 * any other value means not done, so a later launch sends the ping again. collectDeviceInfo has to
 * run before buildUrl. Until it runs, fields such as country and carrier are still null, and
 * String.replace throws on a null replacement.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class Tracker {

    static String deviceId;
    static String language;
    static String country;
    static String model;
    static String firmware;
    static String line1Number;
    static String carrier;

    private static String gameName = "";
    private static String gameVersion = "";
    private static String igpVersion = "2.1";

    /**
     * Used by TrackingRequestTask as both the connect and the read timeout, in milliseconds.
     */
    static int connectTimeoutMs = 1500;

    public static boolean trackingSent = false;

    /**
     * The tracking server; it points at this machine, so set it to reach another one.
     */
    public static String serverUrlTemplate = "http://localhost/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

    /**
     * Fills the static fields from the TelephonyManager, the default Locale, Build and
     * GameActivity's static values. It overwrites the defaults of gameName, gameVersion and
     * igpVersion.
     */
    public static void collectDeviceInfo(GameActivity activity, TelephonyManager tm) {
        Tracker.deviceId = tm.getDeviceId();
        Locale l = Locale.getDefault();
        Tracker.language = l.getLanguage();
        Tracker.country = l.getCountry();
        Tracker.model = Build.MODEL;
        Tracker.firmware = Build.VERSION.RELEASE;
        Tracker.carrier = GameActivity.platformName;
        gameName = GameActivity.platformId;
        gameVersion = GameActivity.VERSION;
        igpVersion = GameActivity.sensorVersion;
        line1Number = tm.getLine1Number();
        if (line1Number == null) {
            line1Number = "00";
        }
    }

    /**
     * Runs TrackingRequestTask on a new thread, so the network request never blocks the caller.
     */
    public static void sendInBackground(int mode) {
        Thread t = new Thread(new TrackingRequestTask());
        t.start();
    }

    public static void sendTracking() {
        sendInBackground(2);
    }

    /**
     * Returns true only when the store holds a record and slot 1 begins with the int 1. An empty
     * store, any other value, or an exception while opening or reading gives false.
     */
    public static boolean isTrackingDone() {
        boolean trk = false;
        try {
            SaveFile file = SaveFile.open("rmsGLTracking", true);
            if (file.getCounter() > 0) {
                byte[] data = file.readSlot(1);
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(data));
                if (dataInput.readInt() == 1) {
                    trk = true;
                } else {
                    trk = false;
                }
                dataInput.close();
            } else {
                trk = false;
            }
            file.close();
        } catch (Exception ex) {
            log("Er: " + ex);
        }
        return trk;
    }

    /**
     * Writes 1 or 0 as a four-byte big-endian int. It overwrites record 1 if the store has any
     * record and appends the int otherwise. It returns true once the store is closed and false if
     * any step throws.
     */
    public static boolean saveTrackingState(boolean state) {

        try {
            final int trk = state ? 1 : 0;

            SaveFile file = SaveFile.open("rmsGLTracking", true);

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();

            DataOutputStream output = new DataOutputStream(bStream);

            output.writeInt(trk);
            byte[] slot = bStream.toByteArray();
            if (file.getCounter() > 0) {
                file.write(1, slot, 0, slot.length);
            } else {
                file.append(slot, 0, slot.length);
            }
            file.close();
            bStream.close();
            output.close();
            return true;
        } catch (Exception ex) {
            log("Er: " + ex);
        }

        return false;
    }

    /**
     * Replaces each placeholder in base with its matching field, using an empty string for a null
     * deviceId, then strips every space. For example, a model "ABC 12" becomes "ABC12" in the
     * device parameter.
     */
    static String buildUrl(String base) {

        log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
        log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
        log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
        log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
        return base.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion)
                .replace("#DEVICE#", model).replace("#FIRMWARE#", firmware).replace("#ID#", deviceId == null ? "" : deviceId).replace("#IGP_VERSION#", igpVersion)
                .replace("#LINE_NUMBER#", line1Number).replace("#CARRIER#", carrier).replace(" ", "");
    }

    static void log(String msg) {
    }

}
