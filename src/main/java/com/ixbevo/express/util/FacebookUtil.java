/*
 * Fetches like, share and comment counts for a URL by sending an FQL query over HTTP and parsing
 * the JSON array into FBStat objects, returning an empty list when the parse fails.
 */
package com.ixbevo.express.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixbevo.express.model.FQL.FBStat;
import com.ixbevo.util.Log;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FacebookUtil {

    private static final String fql_param = "select like_count,share_count,comment_count  from link_stat where url=";
    private static final String fql_url = "https://api.facebook.com/method/fql.query?format=json&query=";

    public static String comment_count_column = "comment_count";
    public static String like_count_column = "like_count";
    public static String share_count_column = "share_count";

    public static String[] colDef = {like_count_column,share_count_column,comment_count_column};

    public static ArrayList<FBStat> getFBStat(String shareURL ){
        ArrayList<FBStat> FBStats = new ArrayList<FBStat>();
        // The URL is wrapped in double quotes before encoding, so the query ends in
        // url="<shareURL>".
        String statParam = Uri.encode(fql_param) + URLEncoder.encode("\""+shareURL+"\"");
        String statURL = fql_url + statParam;
        // downloadFile returns an empty string, not null, when the request fails, so the parse
        // step still runs in that case.
        String result = NetworkUtil.downloadFile(statURL);

        if(result!=null){
            try{
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Type collectionType = new TypeToken<ArrayList<FBStat>>(){}.getType();
                FBStats = gson.fromJson(result, collectionType);
            }catch(Exception ex){
                Log.d( "FBStats  Error: " + ex.toString() );
                ex.printStackTrace();
            }
        }

        return FBStats;

    }

}
