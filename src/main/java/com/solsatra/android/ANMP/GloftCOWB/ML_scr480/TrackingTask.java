/*
 * Runnable started by AdTracker.startTracking that sends one GET request to the filled-in tracking
 * URL unless the stored flag says to skip it.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingTask
    implements Runnable
{

    TrackingTask()
    {
    }

    @Override
    public void run()
    {
        try
        {
            if(!AdTracker.isOptedOut())
            {
                String s = AdTracker.buildTrackingUrl(AdTracker.trackingUrlTemplate);
                AdTracker.log((new StringBuilder()).append("serverURL ").append(s).toString());
                HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(s)).openConnection();
                try
                {
                    httpurlconnection.setConnectTimeout(AdTracker.connectTimeout);
                    httpurlconnection.setReadTimeout(AdTracker.connectTimeout);
                    httpurlconnection.setRequestMethod("GET");
                    httpurlconnection.setRequestProperty("Connection", "close");
                    int i = httpurlconnection.getResponseCode();
                    // A 200 response stores 1, which makes isOptedOut return true so later runs
                    // skip the request. Any other code stores 0, and a later run tries again.
                    AdTracker.storeOptOut(i == 200);
                    AdTracker.log((new StringBuilder()).append("response: ").append(i).toString());
                }
                finally
                {
                    // The finally block releases the connection even when getResponseCode throws.
                    httpurlconnection.disconnect();
                }
            }
        }
        catch(UnknownHostException unknownhostexception)
        {
            // A host that cannot be resolved is only logged and leaves the stored flag unchanged,
            // so the next run retries.
            AdTracker.log("No internet avaliable");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
