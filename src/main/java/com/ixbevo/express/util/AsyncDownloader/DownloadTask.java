/*
 * Runs one HTTP GET, HTTP POST or file download off the main thread and reports the outcome to a
 * DownloadListener. doInBackground reads positional string params: task id, method code and URL,
 * plus directory, file name and option for downloads. It stores the result and any failure reason
 * in fields and returns whether it succeeded. onPostExecute then reads those same fields on the UI
 * thread to call either onDownloadComplete or onDownloadFailure, while download progress is
 * forwarded as a percent tagged with the task id. Each instance carries the state of a single run.
 */
package com.ixbevo.express.util.AsyncDownloader;

import android.os.AsyncTask;

import com.ixbevo.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Params are all strings, progress is a whole percent, and the Boolean result only selects the
 * success or failure callback.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    //HTTP Methods
    public static final int HTTP_GET  = 10;
    public static final int HTTP_POST = 20;
    public static final int HTTP_DOWNLOAD = 30;


    /**
     * May be null; every callback site checks it before calling.
     */
    private final DownloadListener listener;
    private File saveTo;
    /**
     * Parsed from the decimal string in params[1], e.g. "30" selects HTTP_DOWNLOAD.
     */
    private int method ;
    /**
     * Stays null when fewer than three params arrive, so the failure callback then receives a null
     * id.
     */
    private String TaskID;
    /**
     * Set only on failure paths, so it stays null on success.
     */
    private String msg;
    /**
     * Body text for GET and POST; null when toString could not read the body, a case that still
     * counts as success.
     */
    private String http_content;


    public DownloadTask(DownloadListener listener){
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        Boolean ok = true;

        // At least id, method code and URL are needed, e.g. {"t1", "10", url} performs a GET.
        if(params!=null && params.length>=3){
            TaskID = params[0];
            // An unrecognised code such as "40" reaches the default branch and fails with "Invalid
            // method".
            method = Integer.parseInt(params[1]);
            String sUrl = params[2];

            switch(method){
                case HTTP_GET:
                    HttpClient client;
                    try{
                        client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(sUrl);
                        HttpResponse response = client.execute(get);
                        // If the body cannot be read, http_content is null while ok stays true.
                        http_content = toString(response);
                        ok = true;
                    }catch(ClientProtocolException ex){
                        msg = "Protocol Error";
                        ok = false;
                    }catch(IOException ex){
                        msg = "No internet connection";
                        ok = false;
                    }

                    break;
                case HTTP_POST:
                    HttpClient client1;
                    try{
                        client1 = new DefaultHttpClient();
                        // Only the URL is sent; no request body is attached.
                        HttpPost post = new HttpPost(sUrl);
                        HttpResponse response = client1.execute(post);
                        http_content = toString(response);
                        ok = true;
                    }catch(ClientProtocolException ex){
                        msg = "Protocol Error";
                        ok = false;
                    }catch(IOException ex){
                        msg = "No internet connection";
                        ok = false;
                    }
                    break;

                case HTTP_DOWNLOAD:
                    // Downloads need three more params: directory, file name and the post-download
                    // option.
                    if(params.length<6){
                        msg = "Incomplete parameters";
                        ok = false;
                    }else{
                        String dir = params[3];
                        String filename = params[4];
                        String option = params[5];

                        // The directory must exist before FileOutputStream can create the file
                        // inside it.
                        IOUtil.createDirectory(dir);
                        saveTo = new File(dir, filename);

                        try{
                            URL url = new URL(sUrl);
                            // The content length comes from this connection, while the bytes are
                            // read through url.openStream(), which opens another.
                            URLConnection conn = url.openConnection();
                            conn.connect();

                            // getContentLength is -1 when the server sends no length; no progress
                            // is then published.
                            int fileLength = conn.getContentLength();

                            InputStream is = new BufferedInputStream(url.openStream());
                            OutputStream os = new FileOutputStream(saveTo);

                            byte data[] = new byte[512];
                            int count;
                            long totalDownloaded = 0;

                            while ((count = is.read(data)) != -1) {
                                totalDownloaded += count;
                                // Long arithmetic keeps totalDownloaded * 100 from overflowing;
                                // e.g. 512 of 1000 bytes publishes 51.
                                if (fileLength > 0) publishProgress((int) (totalDownloaded * 100 / fileLength));
                                os.write(data, 0, count);
                            }
                            os.flush();
                            os.close();
                            is.close();

                            ok = true;
                            // Runs after the streams are closed, so the archive is complete on
                            // disk. The option is matched case-insensitively, and the entries go
                            // beside the saved file; an archive that cannot be read fails the task.
                            if(option.equalsIgnoreCase("unzip")){
                                // Entries go into the saved file's parent directory, e.g.
                                // dir/a.zip unpacks into dir/.
                                ok = IOUtil.unzip(saveTo.getPath(), saveTo.getParent() + File.separator);
                                if(!ok) msg = "Unzip failed";
                            }


                        }catch(MalformedURLException ex){
                            msg = "Invalid URL";
                            ok = false;
                        }catch(IOException ex){
                            ex.printStackTrace();
                            msg = "No internet connection";
                            ok = false;
                        }
                    }
                    break;
                default:
                    msg = "Invalid method";
                    ok = false;
                    break;
            }

        }else{
            msg = "Incomplete parameters";
            ok = false;
        }

        return ok;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // A false result sends the stored msg as the failure reason.
        if(!result){
            if(listener!=null) listener.onDownloadFailure(TaskID, msg);
        }else{
            if(listener!=null){
                // Downloads deliver the saved File, while GET and POST deliver the body String,
                // which may be null, so the listener must cast data by method.
                if(method==DownloadTask.HTTP_DOWNLOAD){
                    listener.onDownloadComplete(TaskID, saveTo);
                }else{
                    listener.onDownloadComplete(TaskID, http_content);
                }
            }
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percent passed to publishProgress in doInBackground.
        if(listener!=null) listener.onProgressUpdate(TaskID, values[0]);
    }


    /**
     * Reads the entity line by line and joins the lines without separators, so "a\nb" becomes
     * "ab"; returns null when reading fails.
     */
    private String toString(HttpResponse response){
        try{
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            return sb.toString();
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }

        return null;
    }

}
