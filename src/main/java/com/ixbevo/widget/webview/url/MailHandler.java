/*
 * Opens the device's mail composer for mailto: URLs: Android's MailTo parses the URL, and its
 * recipient, copy, subject and body become extras on an ACTION_SEND intent started from the
 * activity.
 */
package com.ixbevo.widget.webview.url;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;

/**
 * Handler to open default mail client
 */
public class MailHandler extends UrlHandler {

	public static boolean handleMailUrl(Activity ctx, String url) {
		boolean handled = false;
		if (ctx != null && url != null) {
			// MailTo.parse throws for a URL not starting with mailto:, and that, like a failure to
			// start the activity, is caught here, so the method returns false instead.
			try {
				MailTo mail = MailTo.parse(url);
				sendMail(ctx, mail.getTo(), mail.getCc(), mail.getSubject(), mail.getBody());
				handled = true;
			} catch (Exception e) {
			}
		}
		return handled;
	}

	public static void sendMail(Activity ctx, String recipient, String cc, String subject, String body) {
		if (ctx != null) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");

			if (recipient != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
			if (cc != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
			if (subject != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  subject);
			if (body != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,     body);

			ctx.startActivity(emailIntent);
		}
	}

	
	@Override
	public boolean handle(Activity ctx, WebView webView, String url) {
		return handleMailUrl(ctx, url);
	}
}
