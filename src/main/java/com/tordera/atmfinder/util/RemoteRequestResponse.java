/*
 * Gives subclasses one blocking GET helper that turns a service address into the reply text. A
 * caller can tell a failure from a reply only by the null result. Android refuses network access
 * on the main thread, so a call made there ends in the catch and yields null.
 */
package com.tordera.atmfinder.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the classes that call web services.
 */
public class RemoteRequestResponse {

    /**
     * Opens the given string as a URL using the default GET method and returns the body. It
     * returns null if anything fails, Errors included.
     */
    public String doRequestAndExecute(String postString) throws IOException {
        String response = null;
        HttpURLConnection httpCon = null;
        InputStream is = null;
        try {
            Log.i(getClass().getName(), "serviceUrl : " + postString);
            URL url = new URL(postString);
            httpCon = (HttpURLConnection) url.openConnection();
            // connect
            httpCon.connect();
            // reading response
            is = httpCon.getInputStream();
            // Decodes with the platform's default charset, since no charset is given.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = null;

            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined with nothing between them.
                sb.append(line);
            }
            // response is set only after the whole body has been read, so a failure partway
            // through leaves it null rather than partial.
            response = sb.toString();
            reader.close();
            Log.i(getClass().getName(), "Response : " + response);
        } catch (Error e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // On success and on failure alike the connection is released and the stream closed;
            // any error while closing is only printed.
            try {
                httpCon.disconnect();
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return response;
    }
}
