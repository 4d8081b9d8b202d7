/*
 * Gathers device, locale, carrier and game details into static fields, fills them into a URL
 * template, and keeps a one-int flag in the record store "rmsGLTracking" that decides whether a
 * request is sent. init must run before buildTrackingUrl, because the device fields start null and
 * String.replace throws on a null replacement. startTracking hands the work to TrackingTask on a
 * new thread, which checks isOptedOut, builds the URL, issues the request and records the result
 * with storeOptOut.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class AdTracker
{

    public AdTracker()
    {
    }

    /**
     * Null results for the device id and carrier become "" so later replace calls get non-null
     * text. A missing line number becomes "00" instead.
     */
    public static void init(GameActivity gameactivity, TelephonyManager telephonymanager)
    {
        deviceId = telephonymanager.getDeviceId();
        if(deviceId == null)
            deviceId = "";
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        deviceModel = Build.MODEL;
        firmwareVersion = android.os.Build.VERSION.RELEASE;
        carrier = GameActivity.carrier;
        if(carrier == null)
            carrier = "";
        gameName = GameActivity.gameName;
        gameVersion = GameActivity.VERSION;
        igpVersion = GameActivity.engineVersion;
        lineNumber = telephonymanager.getLine1Number();
        if(lineNumber == null)
            lineNumber = "00";
    }

    /**
     * Each call starts a separate background thread, so calls made before an earlier one finishes
     * can send more than one request.
     */
    public static void startTracking(int i)
    {
        (new Thread(new TrackingTask())).start();
    }

    public static void startDefaultTracking()
    {
        startTracking(2);
    }

    /**
     * Returns true only when the store has records and record 1 begins with the int 1. An empty
     * store, any other value, or any exception gives false.
     */
    public static boolean isOptedOut()
    {
        boolean flag = false;
        try
        {
            RecordStore recordstore = RecordStore.open("rmsGLTracking", true);
            if(recordstore.getNumRecords() > 0)
            {
                byte abyte0[] = recordstore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                if(datainputstream.readInt() == 1)
                    flag = true;
                else
                    flag = false;
                datainputstream.close();
            } else
            {
                flag = false;
            }
            recordstore.close();
        }
        catch(Exception exception)
        {
            (new StringBuilder()).append("Er: ").append(exception).toString();
        }
        return flag;
    }

    /**
     * Writes 1 for true or 0 for false as a 4-byte big-endian int. It replaces record 1 when the
     * store already has records and adds one otherwise, and returns false if any step throws.
     */
    public static boolean storeOptOut(boolean flag)
    {
        try
        {
            int i = 0;
            if(flag)
                i = 1;
            RecordStore recordstore = RecordStore.open("rmsGLTracking", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(i);
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            else
                recordstore.addRecord(abyte0, 0, abyte0.length);
            recordstore.close();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        }
        catch(Exception exception)
        {
            (new StringBuilder()).append("Er: ").append(exception).toString();
            return false;
        }
        return true;
    }

    static String buildTrackingUrl(String s)
    {
        (new StringBuilder()).append("-------- ").append(gameName).append(" ").append(country).append(" ").append(language).append(" ").append(gameVersion).append(" ").append(deviceModel).append(" ").append(firmwareVersion).append(" ").append(deviceId).append(" ").append(igpVersion).append(" ").append(lineNumber).toString();
        (new StringBuilder()).append("-------- ").append(gameName).append(" ").append(country).append(" ").append(language).append(" ").append(gameVersion).append(" ").append(deviceModel).append(" ").append(firmwareVersion).append(" ").append(deviceId).append(" ").append(igpVersion).append(" ").append(lineNumber).toString();
        (new StringBuilder()).append("-------- ").append(gameName).append(" ").append(country).append(" ").append(language).append(" ").append(gameVersion).append(" ").append(deviceModel).append(" ").append(firmwareVersion).append(" ").append(deviceId).append(" ").append(igpVersion).append(" ").append(lineNumber).toString();
        (new StringBuilder()).append("-------- ").append(gameName).append(" ").append(country).append(" ").append(language).append(" ").append(gameVersion).append(" ").append(deviceModel).append(" ").append(firmwareVersion).append(" ").append(deviceId).append(" ").append(igpVersion).append(" ").append(lineNumber).toString();
        // Each #NAME# placeholder is replaced in turn, then every space is removed, so a model
        // such as "X 10" appears as "X10".
        return s.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", deviceId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", lineNumber).replace("#CARRIER#", carrier).replace(" ", "");
    }

    static void log(String s)
    {
    }

    static String deviceId;
    static String language;
    static String country;
    static String deviceModel;
    static String firmwareVersion;
    static String lineNumber;
    static String carrier;
    private static String gameName = "";
    private static String gameVersion = "";
    private static String igpVersion = "2.1";
    /**
     * TrackingTask uses this as both the connect and the read timeout, in milliseconds.
     */
    static int connectTimeout = 1500;
    public static boolean trackingSent = false;
    /**
     * Placeholders here must match the names replaced in buildTrackingUrl, because an unmatched
     * one stays in the URL as literal text.
     */
    static String trackingUrlTemplate = "http://localhost/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

}
