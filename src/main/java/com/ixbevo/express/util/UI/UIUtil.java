/*
 * Static, stateless helpers for screens: they turn lists of ad configuration maps into
 * position-keyed ad views or Banner objects, build a one-button alert dialog, test type and flag
 * strings, dim or restore buttons and icons, and turn a timestamp into a relative Chinese label.
 */
package com.ixbevo.express.util.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.ad.dfp.AdvUtils;
import com.ixbevo.ad.dfp.Banner;
import com.ixbevo.util.MapUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UIUtil {

	/**
	 * Creates one PublisherAdView per map element whose sizes yield at least one AdSize; other
	 * elements are skipped and a null list gives an empty map. Elements sharing a position
	 * overwrite earlier ones, so for positions 3, 3, 5 only the second view at 3 and the one at 5
	 * remain.
	 */
	public static HashMap<Integer, PublisherAdView> getAdView(List<Object> adDetailArrayList, Context context){
		HashMap<Integer, PublisherAdView> adViewHashMap = new HashMap<Integer, PublisherAdView>();
		
		if(adDetailArrayList!=null){
			int adDetailArraySize = adDetailArrayList.size();
			
			for(int x=0; x<adDetailArraySize;x++){
				Object bannerObj = adDetailArrayList.get(x);

				if(bannerObj instanceof Map){
				@SuppressWarnings("unchecked")
				Map<String, Object> banner = (Map<String, Object>)bannerObj;
				String adUnitId = MapUtil.getString(banner, "adUnitID", null);
				List<Object> sizesList = MapUtil.getList(banner, "sizes", null);
				AdSize[] adSize = AdvUtils.adSizesFromStrings(sizesList);
				if(adSize==null||adSize.length==0){
					continue;
				}else{
					
					int adPosition = MapUtil.getInt(banner, "position", 0);
					PublisherAdView adView = new PublisherAdView(context);
					adView.setAdUnitId(adUnitId);
					adView.setAdSizes(adSize);
					adViewHashMap.put(adPosition, adView);
				}
				}
				
			}
		}
		
		return adViewHashMap;
	}

	/**
	 * Same walk as getAdView, but each map becomes a Banner keyed by its own position, with no
	 * size check, and later duplicates replace earlier ones.
	 */
	public static HashMap<Integer, Banner> getBanners(List<Object> adDetailArrayList, Context context){
        HashMap<Integer, Banner> adBannerHashMap = new HashMap<Integer, Banner>();

        if(adDetailArrayList!=null){
            int adDetailArraySize = adDetailArrayList.size();

            for(int x=0; x<adDetailArraySize;x++){
                Object bannerObj = adDetailArrayList.get(x);

                if(bannerObj instanceof Map){
                    @SuppressWarnings("unchecked")
                    Map<String, Object> bannerDetail = (Map<String, Object>)bannerObj;
                    Banner banner = Banner.createFromMap(bannerDetail);
                    adBannerHashMap.put(banner.getPosition(), banner);
                }

            }
        }

        return adBannerHashMap;
    }

	public static Dialog getOKDialog(Context context, String title, String message) {
		AlertDialog.Builder	builder = new AlertDialog.Builder(context);	
		// setCancelable(false) blocks the back key and outside taps, so the user leaves through
		// OK, which cancels the dialog.
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

	public static boolean isSeries(String type) {
		return (type != null && type.equalsIgnoreCase("series"));
	}

	/**
	 * Substring match, so "s12" counts as sticky because it contains "s1"; null is not sticky.
	 */
	public static boolean isSticky(String flag) {
		return (flag != null && 
				(flag.contains("sticky") ||
				 flag.contains("s1") ||
				 flag.contains("s2")));
	}
	
	/**
	 * Disable an ImageButton and set alpha = 0.2f
	 * @param button the button to set
	 */
	public static void setButtonDisable(ImageButton button) {
		button.setEnabled(false);
		button.setAlpha(0.2f);
	}
	
	/**
	 * Disable a Drawable and set alpha = 130
	 * @param icon the Drawable to set
	 */
	public static void setButtonDisable(Drawable icon) {
		// Drawable alpha runs 0 to 255, so 130 is about half opacity; unlike the ImageButton
		// overload, nothing is disabled.
		icon.setAlpha(130);
	}
	
	/**
	 * Enable a Drawable and set alpha = 255
	 * @param icon the Drawable to set
	 */
	public static void setButtonEnable(Drawable icon) {
		icon.setAlpha(255);
	}
	
	/**
	 * Enable an ImageButton and set alpha = 1.0f
	 * @param button the button to set
	 */
	public static void setButtonEnable(ImageButton button) {
		button.setEnabled(true);
		button.setAlpha(1.0f);
	}


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in GMT+8 and picks a label by age: under a minute, whole
     * minutes within an hour, today or yesterday with HH:mm, else yyyy-MM-dd HH:mm. Null,
     * unparsable or future input is returned unchanged.
     */
    public static String time2literal(String DateStr){
        String formatDateStr = DateStr;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        if(DateStr!=null){

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date inputDate = sdf.parse(DateStr);
                Date currentDate = new Date();
                long dateDiff = (currentDate.getTime() - inputDate.getTime()) / 1000;

                // Truncating the GMT+8 calendar gives the start of today there; going back one day
                // gives the start of yesterday.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date today = cal.getTime();

                cal.add(Calendar.DAY_OF_MONTH, -1);
                Date yesterday = cal.getTime();

                if( dateDiff < 0 ){
                    formatDateStr = DateStr;
                }else if( dateDiff < 60 ){
                    formatDateStr = "少於一分鐘";
                }else if( dateDiff < 3600){
                    // dateDiff is whole seconds, so 150 becomes 150/60 = 2 minutes by integer
                    // division.
                    formatDateStr = (int)Math.floor(dateDiff/60) + " 分鐘前";
                }else if( inputDate.getTime() > today.getTime()){
                    SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
                    sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    formatDateStr = "今天 " + sdfDate.format(inputDate);
                }else if( inputDate.getTime() > yesterday.getTime() && inputDate.getTime() < today.getTime()){
                    SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
                    sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    formatDateStr = "昨天 " + sdfDate.format(inputDate);
                }else{
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    formatDateStr = sdfDate.format(inputDate);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return formatDateStr;
    }





}
