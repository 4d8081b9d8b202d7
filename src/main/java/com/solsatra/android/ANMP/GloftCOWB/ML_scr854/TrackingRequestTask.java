/*
 * Background job that pings the tracking server until a ping succeeds. If the saved flag is not
 * set, it builds the URL from Tracker's fields and sends a GET with Tracker's timeout for both
 * connect and read. It then stores whether the reply status was HTTP 200. Any other status stores
 * false, so the ping is repeated on a later run.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class TrackingRequestTask implements Runnable {
    @Override
    public void run() {
        try {
            if (!Tracker.isTrackingDone()) {
                String serverURL = Tracker.buildUrl(Tracker.serverUrlTemplate);
                Tracker.log("serverURL " + serverURL);
                HttpURLConnection con = (HttpURLConnection) new URL(serverURL).openConnection();
                try {
                    con.setConnectTimeout(Tracker.connectTimeoutMs);
                    con.setReadTimeout(Tracker.connectTimeoutMs);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Connection", "close");
                    int response = con.getResponseCode();
                    Tracker.saveTrackingState(response == HttpURLConnection.HTTP_OK);
                    Tracker.log("response: " + response);
                } finally {
                    // Releases the connection even when getResponseCode or a setter throws.
                    con.disconnect();
                }
            }
        } catch (IOException e) {
            // No connection, a refused one or a timeout: the ping is tried again at the next launch.
            Tracker.log("No internet avaliable");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
