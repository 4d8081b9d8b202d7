package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The launch ping: the tracking URL is filled from its template with the device's data and sent
 * once, on its own thread, until the server has answered 200 (kept in the "rmsGLTracking" save).
 * Without a connection it gives up quietly and tries again at the next launch.
 */
public class GameTracking implements Runnable {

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

    static int connectTimeoutMs = 1500;

    /**
     * The tracking server; it points at this machine, so set it to reach another one.
     */
    public static String serverUrlTemplate = "http://localhost/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

    public static void init(GameActivity activity, TelephonyManager tm) {
        deviceId = tm.getDeviceId();
        Locale l = Locale.getDefault();
        language = l.getLanguage();
        country = l.getCountry();
        model = Build.MODEL;
        firmware = Build.VERSION.RELEASE;
        carrier = GameActivity.platformName;
        gameName = GameActivity.platformId;
        gameVersion = GameActivity.VERSION;
        igpVersion = GameActivity.microeditionVersion;
        line1Number = tm.getLine1Number();
        // A device with no line number reports "00" in its place.
        if (line1Number == null) {
            line1Number = "00";
        }
    }

    public static void sendTracking() {
        new Thread(new GameTracking()).start();
    }

    /**
     * True once a ping was answered: slot 1 of "rmsGLTracking" holds the int 1.
     */
    static boolean isTrackingDone() {
        boolean done = false;
        try {
            SaveData save = SaveData.open("rmsGLTracking", true);
            if (save.getSlotCount() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(save.loadBytes(1)));
                done = input.readInt() == 1;
                input.close();
            }
            save.close();
        } catch (Exception ex) {
            log("Er: " + ex);
        }
        return done;
    }

    static boolean saveTrackingState(boolean state) {
        try {
            SaveData save = SaveData.open("rmsGLTracking", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeInt(state ? 1 : 0);
            byte[] slot = bytes.toByteArray();
            // Slot 1 is overwritten when present; otherwise it is added as the first one.
            if (save.getSlotCount() > 0) {
                save.saveSlot(1, slot, 0, slot.length);
            } else {
                save.save(slot, 0, slot.length);
            }
            save.close();
            output.close();
            return true;
        } catch (Exception ex) {
            log("Er: " + ex);
        }
        return false;
    }

    static String buildUrl(String base) {
        return base.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion)
                .replace("#DEVICE#", model).replace("#FIRMWARE#", firmware).replace("#ID#", deviceId == null ? "" : deviceId).replace("#IGP_VERSION#", igpVersion)
                .replace("#LINE_NUMBER#", line1Number).replace("#CARRIER#", carrier).replace(" ", "");
    }

    static void log(String msg) {
    }

    @Override
    public void run() {
        try {
            if (!isTrackingDone()) {
                String serverURL = buildUrl(serverUrlTemplate);
                log("serverURL " + serverURL);
                HttpURLConnection con = (HttpURLConnection) new URL(serverURL).openConnection();
                try {
                    con.setConnectTimeout(connectTimeoutMs);
                    con.setReadTimeout(connectTimeoutMs);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Connection", "close");
                    int response = con.getResponseCode();
                    saveTrackingState(response == HttpURLConnection.HTTP_OK);
                    log("response: " + response);
                } finally {
                    con.disconnect();
                }
            }
        } catch (IOException e) {
            // no connection: unknown host, refused or timed out
            log("No internet available");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
