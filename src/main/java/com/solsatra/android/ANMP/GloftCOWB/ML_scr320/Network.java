/*
 * Gathers device, locale and build values at init and substitutes them into the placeholder tokens
 * of a URL template. It also keeps a tracking on/off flag as one int in record 1 of the
 * "rmsGLTracking" store. init() must run before applyPlaceholders(), since most substituted fields
 * stay null until then. Pings run on a new thread per call, and log() discards every message.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class Network
{
	private static String	gameName	= "";
	private static String	gameVersion	= "";
	/**
	 * Overwritten by init with GameActivity.sensorVersion.
	 */
	private static String	igpVersion	= "2.1";

	static String			country, language, model, firmware, deviceId, line1Number, carrier;

	static int				requestTimeout		= 1500;

	public static boolean	trackingEnabled		= false;
	static String			adUrlTemplate		= 
		"http://localhost/redir/hdloading.php?game=#GAME#&country=#COUNTRY#"
			+ "&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#"
			+ "&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

	// -----------------------------------------

	public static void init(GameActivity app, TelephonyManager manager)
	{
		deviceId = manager.getDeviceId();
		// A device without telephony reports no id; it goes into the URL as an empty value.
		if (deviceId == null) {
			deviceId = "";
		}

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		country = locale.getCountry();

		model = Build.MODEL;
		firmware = Build.VERSION.RELEASE;

		carrier = GameActivity.userAgent;
		
		gameName = GameActivity.buildId;
		gameVersion = GameActivity.VERSION;
		igpVersion = GameActivity.sensorVersion;

		// A missing phone number is replaced with "00" so its placeholder still gets a value.
		line1Number = manager.getLine1Number();
		if (line1Number == null) {
			line1Number = "00";
		}
	}

	public static void sendPing(int delay)
	{
		// Each call starts its own thread running ServerPingTask.
		new Thread(new ServerPingTask()).start();
	}
	
	public static void ping() {
		sendPing(2);
	}
	
	public static boolean readTrackingFlag() {
		boolean tracking = false;

		try {
			SaveStore store = SaveStore.open("rmsGLTracking", true);
			if (store.getCount() > 0) {
				// Only the first int of record 1 counts: 1 means enabled, any other value means
				// disabled.
				byte[] buf = store.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
				tracking = dis.readInt() == 1;
				dis.close();
			}
			store.close();
		}
		catch (Exception e) {
			// Any failure, such as a missing record or one shorter than four bytes, leaves the
			// result false.
			String out = "Er: " + e;
			log(out);
		}

		return tracking;
	}

	// -----------------------------------------
	
	static String applyPlaceholders(String s) {
		log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " +
			model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
		
		log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " +
				model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
		
		log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " +
				model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
		
		log("-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " +
				model + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number);
		
		
		// Each replace swaps every occurrence of its token. String.replace throws
		// NullPointerException if a field is still null, so init() must have run first. The final
		// replace strips all spaces, including those inside values, so a model "Model A1" becomes
		// "ModelA1".
		return s.replace("#GAME#", gameName).replace("#COUNTRY#", country)
				.replace("#LANG#", language).replace("#VERSION#", gameVersion)
				.replace("#DEVICE#", model).replace("#FIRMWARE#", firmware)
				.replace("#ID#", deviceId).replace("#IGP_VERSION#", igpVersion)
				.replace("#LINE_NUMBER#", line1Number)
				.replace("#CARRIER#", carrier).replace(" ", "");
	}
	
	/**
	 * Has an empty body, so every message passed in is dropped.
	 */
	static void log(String message) {
	}
	
	public static boolean writeTrackingFlag(boolean enable) {
		try {
			int val = enable ? 1 : 0;

			SaveStore store = SaveStore.open("rmsGLTracking", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// DataOutputStream writes the int as four big-endian bytes, the form readTrackingFlag
			// reads back.
			dos.writeInt(val);
			byte[] buf = baos.toByteArray();

			// A store that already holds records has record 1 overwritten; an empty one gets the
			// value as its first added record.
			if (store.getCount() > 0) {
				store.setRecord(1, buf, 0, buf.length);
			}
			else {
				store.addRecord(buf, 0, buf.length);
			}

			store.close();
			baos.close();
			dos.close();
		}
		catch (Exception e) {
			String out = "Er: " + e;
			log(out);
			// Any failure while opening, encoding or storing reports false.
			return false;
		}

		return true;
	}
}
