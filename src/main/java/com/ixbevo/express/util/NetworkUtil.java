/*
 * Blocking network helpers that fetch a URL's body as text, save a URL's bytes to a file, and
 * check whether any network is active. Both download methods use HttpURLConnection with caching
 * off, a 20-second connect timeout and a 50-second read timeout, and read data only on HTTP 200.
 * They log exceptions and report failure through their return value instead of throwing.
 */
package com.ixbevo.express.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.util.IOUtil;
import com.ixbevo.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtil {

    public static String downloadFile(String sUrl){
        // Returned unchanged for a non-200 response or any exception, so callers get an empty
        // string rather than null.
        String html = "";
        try{
            URL url = new URL(sUrl);
            URLConnection connection = url.openConnection();
            // A non-HTTP URL fails this cast, which the catch below turns into an empty result.
            final HttpURLConnection httpConnection = (HttpURLConnection)connection;
            httpConnection.setUseCaches(false);
            httpConnection.setConnectTimeout(20000);
            httpConnection.setReadTimeout(50000);
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    // readLine strips line endings, so the lines are joined without separators.
                    sb.append(line);
                }
                in.close();
                html = sb.toString();
            }
        }catch(Exception ex){
            Log.d( ex.toString() );
        }

        return html;

    }


    public static boolean downloadToFile(String sUrl, String dir, String filename){

        boolean saved = false;
        IOUtil.createDirectory(dir + filename);
        Log.d( "downloadToFile " + dir + filename );

        // new File(dir, filename) inserts the path separator between the two parts itself.
        final File saveTo = new File(dir, filename);


        try {
            URL url = new URL(sUrl);
            URLConnection connection = url.openConnection();
            final HttpURLConnection httpConnection = (HttpURLConnection)connection;
            httpConnection.setUseCaches(false);
            httpConnection.setConnectTimeout(20000);
            httpConnection.setReadTimeout(50000);
            final int responseCode = httpConnection.getResponseCode();
            Log.d( "downloadToFile  " + sUrl );

            // A non-200 response leaves saved false and creates no file.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Server returned the error code
            } else {
                InputStream is = new BufferedInputStream(httpConnection.getInputStream());
                OutputStream os = new FileOutputStream(saveTo);
                byte data[] = new byte[512];
                int count;

                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();
                os.close();
                is.close();

                // Becomes true only after the whole body is written and both streams are closed.
                saved = true;
            }
        }catch(Exception ex){
            Log.d( ex.toString() );
        }

        return saved;
    }

    public static boolean isConnected(){
        boolean connected = false;
        // The application context lets this run without an Activity, but ExpressApp's instance
        // must already exist.
        Context context = ExpressApp.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // connected is true whenever an active network is reported, whatever its state.
            if(activeNetwork != null){

                connected =  true;
            }

        }

        return connected;
    }



}
