/*
 * Shows a scrolling ticker built from a downloaded JSON feed, plus a dropdown WebView holding the
 * ticker's detail page. The feed address and the detail link come from the "stock360" section.
 * updateMarquee downloads the feed, and onDownloadComplete renders the captions as coloured HTML,
 * starts scrolling once and starts a Timer that repeats the download every "ttl" seconds. The
 * timer stops on pause or detach; onResume downloads again, and that download's completion
 * restarts the timer. Tapping the ticker, caret or blank button toggles the dropdown. Navigating
 * from the dropdown closes it through onUrlCommand, which also captures its height for later
 * openings.
 */
package com.ixbevo.express.activities.market;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.util.AsyncDownloader.DownloadListener;
import com.ixbevo.express.util.AsyncDownloader.DownloadTask;
import com.ixbevo.express.view.ScrollTextView;
import com.ixbevo.util.Log;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketMarqueeFragment extends MarketFragment implements DownloadListener {
    private Timer timer;
    private TimerTask timerTask;
    private Button marqueeDetailButton;
    private ImageButton marqueeCaret;
    private ScrollTextView marqueeText;
    private String marqueeUrl;
    /**
     * This is the height measured the first time the dropdown closes on navigation. A value of 0
     * means not measured yet, and toggleMarqueeDetail then keeps the layout's own height.
     */
    private int webViewHeight = 0;
    private boolean isDropdownShown = false;
    /**
     * Ensures startScroll is called only once per fragment instance.
     */
    private boolean isMarqueeRunning = false;
    private int scrollerSpeed = 7;
    /**
     * The refresh period in seconds, replaced by the "ttl" of each feed.
     */
    private int ttl = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_market_marquee, container, false);
        Section section = AppConfig.getDefault().getMenu().dfsForCode("stock360");
        marqueeUrl = section.getDetailString("marquee/feed");
        Uri marqueeOnclickUrl = TypeUtil.toUri(section.getDetailString("marquee/onClick"));
        // The detail section code is the third path segment of the onClick URL; for example,
        // "/section/abc" splits into ["", "section", "abc"] and yields "abc".
        String marqueeDetailSectionName = marqueeOnclickUrl.getPath().split("/")[2];
        Section marqueeDetailSection = AppConfig.getDefault().getMenu().dfsForCode(marqueeDetailSectionName);
        // The detail section, not stock360, becomes this fragment's section.
        setSection(marqueeDetailSection);
        marqueeText = (ScrollTextView) ret.findViewById(R.id.market_marquee_text);
        marqueeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // A tap on the text both opens or closes the dropdown and refreshes the feed.
                toggleMarqueeDetail();
                updateMarquee();
            }
        });
        updateMarquee();
        return ret;
    }

    @Override
    public void onDownloadComplete(String taskID, Object obj) {
        // A download can end after the screen has closed; its fragment then has no resources.
        if (!isAdded()) return;
        String displayText = "";
        if (taskID.equalsIgnoreCase("INDEX_MARQUEE")) {
            try {
                JSONObject data = new JSONObject((String)obj);
                JSONArray dataArr = data.getJSONArray("captions");
                // "captions" is an array of arrays. Each inner item adds its text in its colour,
                // followed by three non-breaking spaces, in feed order.
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONArray captionsArr = dataArr.getJSONArray(i);
                    for (int j = 0; j < captionsArr.length(); j++) {
                        JSONObject index = captionsArr.getJSONObject(j);
                        String text = index.getString("text");
                        String color = index.getString("color");
                        // The short form "#fff" is written out as "#ffffff" before it goes into
                        // the font tag.
                        if (color.equalsIgnoreCase("#fff")) {
                            color = "#ffffff";
                        }
                        displayText = displayText + "<font color=\"" + color + "\">" + text + "&nbsp;&nbsp;&nbsp;</font>";
                    }
                }
                String updateTime = getResources().getString(R.string.text_update_time) + getUpdateTime();
                displayText = displayText + updateTime;
                // Use three whitespaces to represent tab in marquee text
                displayText = "&nbsp;&nbsp;&nbsp;" + displayText + "&nbsp;&nbsp;&nbsp;" + displayText;
                marqueeText.setText(Html.fromHtml(displayText));

                // To keep scrolling, the TextView must be set selected.
                marqueeText.setSelected(true);
                // Apply this hack to keep the TextView selected while focus changes.
                marqueeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == false) {
                            v.setSelected(true);
                        }
                    }
                });
                // Later downloads only replace the text, and the running scroll continues.
                if (!isMarqueeRunning) {
                    marqueeText.startScroll(scrollerSpeed);
                    isMarqueeRunning = true;
                }
                // For example, a ttl of "60" gives startTimer(60000), so the task runs at once and
                // then every 60 s. Because the first run is immediate, a new download follows
                // right after the one just rendered.
                ttl = Integer.parseInt(data.getString("ttl"));
                // The timer stops on pause; a download ending while paused does not restart it.
                if (timer == null && isResumed()) {
                    // The timer == null test also stops each timer-driven download from adding
                    // another Timer.
                    startTimer(ttl * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadFailure(String taskID, String msg) {
        // The error is shown only while the fragment is attached, because getActivity and
        // getResources need a host.
        if (isAdded() && taskID.equalsIgnoreCase("INDEX_MARQUEE")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressUpdate(String taskID, int progress) {
        if (taskID.equalsIgnoreCase("INDEX_MARQUEE")) {
        }
    }

    private String getUpdateTime() {
        // The time stamp uses GMT+8 in the "yyyy-MM-dd HH:mm" form, whatever the device's time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button, caret and dropdown are found in the activity's layout, so they are set up
        // here rather than in onCreateView. The dropdown starts hidden.
        initMarqueeDetailButton();
        initWebView();
        webView.setVisibility(View.GONE);
        marqueeDetailButton.setVisibility(View.GONE);
        isDropdownShown = false;
    }

    @Override
    protected boolean onUrlCommand(WebView webView, String cmd, Uri url) {
        // Navigating from the dropdown closes it
        if (url.getHost().equalsIgnoreCase("nav")) {
            if (isDropdownShown) {
                webView.setVisibility(View.GONE);
                marqueeDetailButton.setVisibility(View.GONE);
                isDropdownShown = false;

                // The height is recorded only on the first close caused by navigation, and
                // toggleMarqueeDetail reuses it.
                if (webViewHeight == 0) {
                    webViewHeight = webView.getHeight();
                }
            }
        }
        return super.onUrlCommand(webView, cmd, url);
    }

    private void initMarqueeDetailButton() {
        // set onClick listeners for the caret and the detail button
        if (url != null) {
            marqueeCaret = (ImageButton)getActivity().findViewById(R.id.marquee_caret);
            marqueeCaret.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleMarqueeDetail();
                }
            });

            marqueeDetailButton = (Button)getActivity().findViewById(R.id.marquee_blank_button);
            marqueeDetailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleMarqueeDetail();
                }
            });
        }
    }

    private void initWebView() {
        // The dropdown WebView comes from the activity layout and replaces the inherited webView
        // field, so the inherited command handling works on it.
        webView = (ObservableWebView)getActivity().findViewById(R.id.market_marquee_dropdown);

        UIUtil.initWebViewSettings(webView, false, false,false);

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("marquee", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                // Returning true marks each console message as handled once it has been logged
                // under "marquee".
                return true;
            }
        });
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each start builds a new Timer and
     * task. The task runs with a delay of 0 and a period in milliseconds.
     */
    private void startTimer(int ttl){
        timer = new Timer();
        initTimerTask();
        timer.schedule(timerTask, 0, ttl);
    }

    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets the next finished download start a fresh timer.
            timer = null;
        }
    }

    private void initTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateMarquee();
            }
        };
    }

    /**
     * The "INDEX_MARQUEE" id lets the download callbacks recognise this feed. The method runs from
     * the main thread and from the Timer thread, and does nothing while marqueeUrl is null.
     */
    private void updateMarquee() {
        DownloadTask downloadTask = new DownloadTask(this);
        if (marqueeUrl != null) {
           downloadTask.execute("INDEX_MARQUEE", String.valueOf(10), marqueeUrl);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume downloads at once, and that download's completion restarts the timer stopped in
        // onPause.
        updateMarquee();
    }

    /**
     * Opening the dropdown restores the recorded height, shows the WebView and the blank button,
     * and reloads url each time. Closing hides both. If setting the layout or loading fails, the
     * error is printed and the dropdown stays marked as shown.
     */
    public void toggleMarqueeDetail() {
        if (url != null) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (webViewHeight != 0) {
                layoutParams.height = webViewHeight;
            }
            if (!isDropdownShown) {
                webView.setVisibility(View.VISIBLE);
                marqueeDetailButton.setVisibility(View.VISIBLE);
                isDropdownShown = true;

                try {
                    webView.setLayoutParams(layoutParams);
                    webView.loadUrl(url.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                webView.setVisibility(View.GONE);
                marqueeDetailButton.setVisibility(View.GONE);
                isDropdownShown = false;
            }
        }
    }
}
