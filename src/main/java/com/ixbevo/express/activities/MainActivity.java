/*
 * Launch screen that decides whether startup may go on. It stores a stock code passed in by
 * another app, checks connectivity and downloads a version manifest. Depending on the status of
 * the running version, it then continues, offers an optional update or requires one. Continuing
 * runs initAppConfig, which starts the background refresh service. The local broadcasts caught by
 * BackgroundServiceStateReceiver update the status text, and on completion they lead to the
 * first-run tutorial and then RootActivity. When this instance is not the task root, it only
 * stores the stock code and finishes.
 */
package com.ixbevo.express.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbevo.express.BackgroundService;
import com.ixbevo.express.Constants;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.adapter.VersionTypeAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.model.VersionInfo.Info;
import com.ixbevo.express.model.VersionInfo.VersionDetail;
import com.ixbevo.express.model.VersionInfo.Versions;
import com.ixbevo.express.util.AsyncDownloader.DownloadListener;
import com.ixbevo.express.util.AsyncDownloader.DownloadTask;
import com.ixbevo.express.util.NetworkUtil;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.util.AppUtil;
import com.ixbevo.util.Log;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.network.OnlineConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainActivity extends EJActivity implements
        DownloadListener, Listener<OnlineConfig> {
    /**
     * Task id passed to the downloader and compared in its callbacks to pick out this download's
     * results.
     */
    private static final String downloadAppVersionTaskID = "AppVersionDownloadTask";

    private RelativeLayout mainLayout;
    private RelativeLayout tutorialLayout;
    private RelativeLayout bannerLayout;
    private ExpressApp expressApp;
    private String AppConfigJson;
    private TextView statusTextView;
    Gson gson;

    /**
     * Called only from the version-check paths in onDownloadComplete. When there is no default
     * AppConfig, only a debug line is logged. Otherwise it loads the font and display settings,
     * starts BackgroundService with the refresh-all action and resets the showtutorial preference
     * to 0.
     */
    private void initAppConfig() {
        AppConfig cfg = AppConfig.getDefault();
        if (cfg != null) {
            cfg.listeners.addWeak(this);
            Theme theme = cfg.getTheme();
            expressApp.loadFontSize();
            expressApp.loadDisplayMode();

            theme.getUserTintColor();

            // GA
            expressApp.getGATracker();

            Intent intent = new Intent(this, BackgroundService.class);
            intent.setAction("com.ixbevo.express.ACTION_REFRESH_ALL");
            startService(intent);

            SharedPreferences pref = ExpressApp.getInstance().getPreferences();
            pref.edit().putInt("showtutorial", 0).commit(); // reset
        } else {
            Log.d("Cannot load app config.");
        }
    }

    @Override
    public void on(OnlineConfig source, Event event) {
        if (event.is("EventValuesDidChange")) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled, which is the tutorial started in showTutorialView. It
        // moves on to RootActivity only when the result is OK and comes with a data intent.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        showLaunchBanner();
                    }
                    break;
            }
        }
    }

    /**
     * Starts the launcher intent with task-clearing flags, finishes this screen, then ends the
     * process.
     */
    private void restartApp() {
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        SharedPreferences pref = ExpressApp.getInstance().getPreferences();

        // A second instance launched into an existing task does not run startup again. It stores
        // any incoming stock code with QuoteFromExternal set to 1 and then finishes. A false
        // memory state makes it relaunch the app instead.
        if (!isTaskRoot()) {
            // Application was brought to background, no need to reinitialize
            expressApp = ExpressApp.getInstance();
            if (!expressApp.getMemoryState()) {
                finish();
                restartApp();
            } else {
                // quote from another app:
                intent = getIntent();
                if (intent.hasExtra("STOCK")) {
                    String externalQuoteCode = intent.getStringExtra("STOCK");
                    pref.edit().putString("QuoteFromExternal", "1").commit();
                    if (externalQuoteCode != null) {
                        pref.edit().putString("StockCodeField", externalQuoteCode).commit();
                    }
                }
            }
            // Not the task root: finish this activity and bring the
            // user back to the existing one
            finish();
            return;
        } else {
            // quote from another app:
            intent = getIntent();
            // On a launch as task root, the same stock code is stored but QuoteFromExternal is set
            // to 2. That lets readers of the preference tell this case apart from the
            // already-running case, which uses 1.
            if (intent.hasExtra("STOCK")) {
                String externalQuoteCode = intent.getStringExtra("STOCK");
                pref.edit().putString("QuoteFromExternal", "2").commit();
                if (externalQuoteCode != null) {
                    pref.edit().putString("StockCodeField", externalQuoteCode).commit();
                }
            }
        }

        setContentView(R.layout.activity_main);

        // When offline, only an error dialog is shown, and dismissing it closes the screen. The
        // receiver is not registered and no version check runs.
        if (!NetworkUtil.isConnected()) {
            Dialog okDialog = UIUtil.getOKDialog(MainActivity.this, getResources().getString(R.string.ErrorDialog),
                    getResources().getString(R.string.NetworkDisconnect));
            okDialog.show();
            okDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } else {
            expressApp = ExpressApp.getInstance();
            // The memory state set true just below is the flag the other activities check before
            // relaunching the app.
            expressApp.setCurrentContext(getApplicationContext());
            // Initialize memory state
            expressApp.setMemoryState(true);

            mainLayout = (RelativeLayout) findViewById(R.id.splash_screen);
            tutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_screen);
            bannerLayout = (RelativeLayout) findViewById(R.id.splash_screen_banner);
            statusTextView = (TextView) findViewById(R.id.splash_screen_status);

            IntentFilter statusIntentFilter = new IntentFilter("com.ixbevo.express.BROADCAST");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Instantiates a new BackgroundServiceStateReceiver
            serviceStateReceiver = new BackgroundServiceStateReceiver();
            // Registers the BackgroundServiceStateReceiver and its intent filters
            LocalBroadcastManager.getInstance(this).registerReceiver(serviceStateReceiver, statusIntentFilter);

            // The version URL is looked up by build type. initAppConfig is reached only from the
            // download callback, so with no URL for this build it is not called.
            String appVersionCheckURL = Constants.AppVersionCheckURL.get(Constants.AppBuildType.toString());
            if (appVersionCheckURL != null) {
                DownloadTask AppVersionDownloadTask = new DownloadTask(this);
                AppVersionDownloadTask.execute(downloadAppVersionTaskID, String.valueOf(10),
                        appVersionCheckURL);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // serviceStateReceiver stays null when onCreate returned early (not task root, or
        // offline), so it is unregistered only if it was registered.
        if (serviceStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStateReceiver);
        }
        super.onDestroy();
    }

    BackgroundServiceStateReceiver serviceStateReceiver;

    private class BackgroundServiceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra defaults to 4, the completion case, which moves on to the
            // tutorial or to the main list.
            int state = intent.getIntExtra("com.ixbevo.express.STATUS", 4);
            switch (state) {
                case 0:
                    Log.d("State: STARTED");
                    break;
                case 4:
                    Log.d("State: COMPLETE");
                    showTutorialView();
                    break;
                case 1:
                    // Only states 1 and 3 change the visible status text. States 0 and 2 are only
                    // logged.
                    statusTextView.setText("連接伺服器...");
                    Log.d("State: CONNECTING");
                    break;
                case 2:
                    Log.d("State: PARSING");
                    break;
                case 3:
                    statusTextView.setText("更新新聞列表...");
                    Log.d("State: WRITING");
                    break;
            }
        }
    }

    @Override
    public void onDownloadComplete(String taskID, Object obj) {
        // Flow: parse the manifest. If it has no Android entry, nothing further happens. If the
        // running version equals the latest, continue. Otherwise, look up the running version in
        // the list, with status 0 when it is absent, and continue when the status is below 3.
        // Status 3 shows an update dialog with download and cancel buttons. Status 4 or higher
        // shows the download button only.
        if (taskID.equalsIgnoreCase(downloadAppVersionTaskID)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Versions.class, new VersionTypeAdapter());
            Gson gson = gsonBuilder.create();
            try {
                // The cast assumes the downloader hands over the body as a String. Any parse, cast
                // or reflection failure lands in the catch below and is only logged, so
                // initAppConfig is not reached.
                Info appVersionInfo = gson.fromJson((String) obj, Info.class);
                if (appVersionInfo != null) {
                    String versionStatus = "0";
                    if (appVersionInfo.getDevices().getAndroid() != null) {
                        String currAppCode = AppUtil.getAppVersion();
                        if (!currAppCode.equalsIgnoreCase(appVersionInfo.getDevices().getAndroid().getLatestVersion())) {
                            ArrayList<VersionDetail> androidVersions = appVersionInfo.getDevices().getAndroid().getVersions().getVersions();
                            for (VersionDetail versionDetail : androidVersions) {
                                if (versionDetail.getVersionCode().equalsIgnoreCase(currAppCode)) {
                                    versionStatus = versionDetail.getStatus();
                                    break;
                                }
                            }

                            boolean upToDate;
                            // Worked example: running 1.2, latest 1.4, and the list entry for 1.2
                            // has status 3. Then intStatus 3 gives upToDate false and
                            // stillCanProceed true, so both buttons show. With status 4,
                            // stillCanProceed is false and only the download button shows. A
                            // non-numeric status throws here.
                            int intStatus = Integer.parseInt(versionStatus);
                            upToDate = (intStatus < 3);
                            if (upToDate) {
                                initAppConfig();
                            } else {
                                boolean stillCanProceed = (intStatus < 4);
                                String message = "";

                                // The message getter is chosen by name from the status, so status
                                // 3 calls getDownloadMessage3. getMethod throws
                                // NoSuchMethodException when no such getter exists, which ends in
                                // the catch.
                                Method method = appVersionInfo.getDevices().getAndroid().getClass()
                                        .getMethod("getDownloadMessage" + versionStatus);
                                if (method != null) {
                                    message = (String) method.invoke(appVersionInfo.getDevices().getAndroid());
                                }

                                // An empty message from the manifest falls back to a built-in
                                // prompt text.
                                if (message.isEmpty()) {
                                    message = "已有新的版本可供下載，要現在下載嗎？";
                                }
                                String downloadButton = appVersionInfo.getDevices().getAndroid().getDownloadButton();
                                String cancelButton = appVersionInfo.getDevices().getAndroid().getCancelButton();


                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                final String finalVersionStatus = versionStatus;
                                alertDialogBuilder.setNeutralButton(downloadButton,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                expressApp.openMarket(MainActivity.this);
                                                // For status 4, the process exits after the store is
                                                // opened. For status 3, the dialog closes and this
                                                // screen stays where it is.
                                                if (Integer.parseInt(finalVersionStatus) == 4) {
                                                    System.exit(0);
                                                }
                                            }
                                        });
                                if (stillCanProceed) {
                                    alertDialogBuilder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Declining the optional update continues startup just
                                            // as an up-to-date version would.
                                            initAppConfig();
                                        }
                                    });
                                }
                                alertDialogBuilder.setMessage(message);

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            }
                        } else {
                            initAppConfig();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d("onDownloadComplete AppVersion Json Parsing Error: " + ex.toString());
            }
        }
    }

    @Override
    public void onDownloadFailure(String taskID, String msg) {
        if (taskID.equalsIgnoreCase(downloadAppVersionTaskID)) {
            Log.d("Download App Version Checking Failure: " + msg);
        }
    }

    @Override
    public void onProgressUpdate(String taskID, int progress) {
    }

    /**
     * Goes straight to the main list. It is called when the tutorial is skipped or when it returns
     * OK.
     */
    private void showLaunchBanner() {
        showNewListActivity();
    }

    private void showNewListActivity() {
        // RootActivity takes over, and this screen finishes so that Back does not return to the
        // splash.
        Intent intent = new Intent(this, RootActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * A stored last-run version of 0 marks a first run. The value is set to 1 before the tutorial
     * starts, so the tutorial shows only once. Any exception skips the tutorial and opens the main
     * list.
     */
    private void showTutorialView() {
        try {
            if (expressApp.loadLastRunVersion() == 0) {
                expressApp.saveLastRunVersion(1);
                Intent intent = new Intent(this, TutorialActivity.class);
                startActivityForResult(intent, 1);
            } else {
                showLaunchBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLaunchBanner();
        }
    }
}
