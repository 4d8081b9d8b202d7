package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Checks the server once and records the result in Network; does nothing if already connected.
 */
final class ServerPingTask implements Runnable {

	@Override
	public void run() {
		try {
			// only check when not already connected
			if (!Network.readTrackingFlag()) {

				// get the server URL
				String serverURLString = Network.applyPlaceholders(Network.adUrlTemplate);
				Network.log("serverURL " + serverURLString);

				// test connection
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(serverURLString).openConnection();
				try {
					// Both the connect timeout and the read timeout are set here.
					urlConnection.setConnectTimeout(Network.requestTimeout);
					urlConnection.setReadTimeout(Network.requestTimeout);
					urlConnection.setRequestMethod("GET");
					urlConnection.setRequestProperty("Connection", "close");
					int response = urlConnection.getResponseCode();

					// set the connected status according to the response
					Network.writeTrackingFlag(response == HttpURLConnection.HTTP_OK);

					Network.log("response: " + response);
				} finally {
					urlConnection.disconnect();
				}
			}
		} catch (UnknownHostException e) {
			Network.log("No internet avaliable");
			// the device is not connected to the internet
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
