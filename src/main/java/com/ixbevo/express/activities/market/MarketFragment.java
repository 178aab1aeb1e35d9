/*
 * Runs a market web page inside the base WebView fragment and answers the commands the page sends
 * as custom URLs. onUrlCommand first acts on the URL host: login, logout, external links, in-app
 * navigation and portfolio actions. If that step does not claim the URL, a "get" key list with a
 * "callback" name is answered by looking up each key in getProperty and calling the page's
 * JavaScript with the results as JSON. Anything still unhandled goes to the base class. The static
 * previousSection is shared by every instance; it records the section from which a quote was
 * opened, and pages read it back through the "userLastViewingSectionCode" key.
 */
package com.ixbevo.express.activities.market;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.activities.NewsDetailActivity;
import com.ixbevo.express.activities.NewsStockDetailActivity;
import com.ixbevo.express.activities.RootActivity;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Size;
import com.ixbevo.express.model.UserSession;
import com.ixbevo.util.GsonUtil;
import com.ixbevo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends WebViewFragment {

    public static MarketFragment create(Section section) {
        MarketFragment ret = new MarketFragment();
        ret.setArguments(section);
        return ret;
    }

    /**
     * Shared across fragments: it is cleared when a quote popup opens and set when a quote is
     * opened from a RootActivity or NewsStockDetailActivity host.
     */
    public static Section previousSection;
    /**
     * This is the preference key whose stored string answers the "symbol" property, with "" when
     * nothing is stored.
     */
    static final public String StockCodeField = "StockCodeField";

    /**
     * Resolves one property name to a value for the page; url supplies the query parameters that
     * "chartUrl" needs. Order matters: "userLastViewingSectionCode" is tested before the general
     * "user" prefix, or UserSession would receive it. Unknown keys fall back to the current
     * section's detail object, or null when there is no section.
     */
    protected Object getProperty(String key, Uri url) {
        Object val = null;
        if ("userLastViewingSectionCode".equals(key)) {
            val = (previousSection == null) ? "" : previousSection.getCode();
        } else if ("symbol".equals(key)) {
            SharedPreferences pref = ExpressApp.getInstance().getPreferences();
            val = pref.getString(StockCodeField, "");
        } else if (key.startsWith("user")) {
            // Only the leading "user" is removed, so "userToken" becomes "Token" for
            // UserSession.get.
            String realKey = key.replaceFirst("^user", "");
            val = UserSession.get(realKey);
        } else if ("cryptKey".equals(key)) {
            val = "CRYPT_KEY_PLACEHOLDER";
        } else if ("dummy".equals(key)) {
            val = "dummy";
        } else if ("chartUrl".equals(key)) {
            String code = url.getQueryParameter("symbol");
            String period = url.getQueryParameter("period");
            String impSize = url.getQueryParameter("size");
            String showVolume = url.getQueryParameter("showVolume");
            // The period defaults to "1d". Only the presence of showVolume counts, so
            // "showVolume=0" still asks for volume.
            if (period == null)
                period = "1d";
            Size size = Size.parse(impSize);
            // If Size.parse cannot read the size, the value stays null and no chart URL is
            // returned.
            if (size != null)
                val = AppConfig.getUrlForChartImage(code, period, size.getWidth(), size.getHeight(), showVolume != null);
        } else if (section != null) {
            val = section.getDetailObject(key);
        }
        return val;
    }

    @Override
    protected boolean onUrlCommand(WebView webView, String cmd, Uri url) {
        boolean bRet = false;
        String uriHost = url.getHost();

        if (!uriHost.equals("")) {
            // didLogin claims the URL even without a token, but the session is saved and the host
            // activity closed only when a token is present.
            if (uriHost.equalsIgnoreCase("didLogin")) {
                bRet = true;
                String token = url.getQueryParameter("token");
                String login = url.getQueryParameter("login");
                String password = url.getQueryParameter("password");
                String savePassword = url.getQueryParameter("savePassword");
                String IsSubscriber = url.getQueryParameter("IsSubscriber");
                if (token != null) {
                    UserSession.save(login, password, token, savePassword, IsSubscriber);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (uriHost.equalsIgnoreCase("didLogout")) {
                bRet = true;
                UserSession.clear();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (uriHost.equalsIgnoreCase("savePortfolioSortOrder")) {
                // This branch leaves bRet false, so the get/callback step and the base handler
                // still see the URL.
                String order = url.getQueryParameter("sortOrder");
                if (order != null)
                    UserSession.savePortfolioSortOrder(order);
            } else if (uriHost.equalsIgnoreCase("extURL")) {
                bRet = true;
                String exturl = url.getQueryParameter("exturl");
                try {
                    // The link goes to whichever app handles ACTION_VIEW. A failure, such as no
                    // matching app, is only logged, and the command still counts as handled.
                    webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(exturl)));
                } catch (Exception ex) {
                    Log.d("HKEJ-WebView", ex.getMessage());
                }
            } else if (uriHost.equalsIgnoreCase("nav")) {
                bRet = true;
                // A path such as "/section/quote/00005" splits into ["", "section", "quote",
                // "00005"]: index 2 names the page and index 3 the stock code.
                String[] urlSegments = url.getPath().split("/");
                if (urlSegments[1].equalsIgnoreCase("section")) {
                    if (urlSegments[2].equalsIgnoreCase("quotePopup")) {
                        // A popup quote records no previous section, and the cast requires the
                        // host to be a NewsDetailActivity.
                        previousSection = null;
                        NewsDetailActivity newsDetailActivity = (NewsDetailActivity) getActivity();
                        newsDetailActivity.showStock(urlSegments[3], "QuoteInternal");
                    } else {
                        Activity parentActivity = getActivity();
                        if (parentActivity instanceof RootActivity) {
                            if (urlSegments[2].equalsIgnoreCase("quote")) {
                                // The current section is remembered so the quote page can ask
                                // where it was opened from.
                                previousSection = section;
                                Log.d("HKEJ-WebView", "PreviousSectionCode: " + previousSection.getCode());
                                ((RootActivity) parentActivity).showStock(urlSegments[3], "QuoteInternal");
                            } else {
                                ((RootActivity) parentActivity).showPage(urlSegments[2]);
                            }
                        } else if (parentActivity instanceof NewsStockDetailActivity) {
                            // Under this host, a non-quote page name is also opened as a stock.
                            if (urlSegments[2].equalsIgnoreCase("quote")) {
                                previousSection = section;
                                Log.d("HKEJ-WebView", "PreviousSectionCode: " + previousSection.getCode());
                                ((NewsStockDetailActivity) parentActivity).showStock(urlSegments[3], "QuoteInternal");
                            } else {
                                ((NewsStockDetailActivity) parentActivity).showStock(urlSegments[2], "QuoteInternal");
                            }
                        }
                    }
                }
            } else if (uriHost.equalsIgnoreCase("endRefreshing")) {
                super.onUrlCommand(webView, cmd, url);
            } else if (uriHost.equalsIgnoreCase("reloadMyScreenerPortfolio")) {
                // The cast requires the host to be a RootActivity.
                Activity parentActivity = getActivity();
                ((RootActivity) parentActivity).reloadMyScreenerPortfolio();
            }
        }
        if (!bRet) {
            String getProp = url.getQueryParameter("get");
            String callback = url.getQueryParameter("callback");
            Map<String, Object> propMap = new HashMap<String, Object>();

            // Both parameters are required. For example, "?get=symbol,userToken&callback=onProps"
            // runs "javascript:onProps({...})" with one map entry per distinct key, and a key
            // listed twice fills a single entry.
            if ((getProp != null) && (callback != null)) {
                for (String key : getProp.split(",")) {
                    Object value = getProperty(key, url);
                    propMap.put(key, value);
                }
                String json = GsonUtil.toString(propMap);
                Log.d("HKEJ-WebView", "callback: " + callback);
                webView.loadUrl("javascript:" + callback + "(" + json + ")");
                bRet = true;
            }
        }
        if (!bRet) {
            super.onUrlCommand(webView, cmd, url);
        }

        return bRet;
    }

    private void AuthDidChange(String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", "authChange");
            if (!token.isEmpty())
                json.put("userToken", token);
            super.sendBroadcast(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
