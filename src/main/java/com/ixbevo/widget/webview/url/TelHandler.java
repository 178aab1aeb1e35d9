/*
 * Intercepts tel: URLs and, instead of dialing at once, shows a dialog titled with the number that
 * offers to call it (only on devices with a phone) or copy it, plus a cancel button. The URL is
 * claimed only when a non-empty number remains after stripping the prefix.
 */
package com.ixbevo.widget.webview.url;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.UIUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handling URL "tel:"
 */
public class TelHandler extends UrlHandler {

	public static String getPhoneNumber(String url) {
		String ret = null;
		// The startsWith check is case-sensitive, so TEL: URLs give null; tel:5551234 yields
		// 5551234, and a bare tel: gives an empty string.
		if (url != null && url.startsWith("tel:")) {
			Pattern pattern = Pattern.compile("^tel\\:", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(url);
			ret = matcher.replaceAll("");
		}
		return ret;
	}
	
	/**
	 * Show a dialog to choose between COPY and CALL.
	 */
	public static void promptCall(final Context ctx, final String telNum, final Runnable onClickCall) {
		if (ctx != null && telNum != null && telNum.length() != 0) {
			// actions is kept parallel to items, so the index the dialog reports for a tapped row
			// picks the matching Runnable; without a phone only the copy entry exists, at index 0.
			final ArrayList<Runnable> actions = new ArrayList<Runnable>();
			ArrayList<String> items = new ArrayList<String>();
			if (UIUtil.hasPhone()) {
				items.add("通話");
				actions.add(new Runnable() {
					@Override
					public void run() {
						// The caller's hook runs before the call intent is started.
						if (onClickCall != null) {
							onClickCall.run();
						}
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(TypeUtil.toUri("tel:"+telNum));
						ctx.startActivity(callIntent);
					}
				});
			}

			items.add("複製到剪貼薄");
			actions.add(new Runnable() {

				@Override
				public void run() {
					UIUtil.copyToClipboard(ctx, telNum, telNum);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(telNum);
			builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					actions.get(which).run();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public boolean handle(Activity ctx, WebView webView, String url) {
		boolean handled = false;
		if (ctx != null) {
			String telNum = getPhoneNumber(url);
			if (telNum != null && telNum.length() > 0) {
				promptCall(ctx, telNum, null);
				handled = true;
			}
		}
		return handled;
	}
}
