/*
 * Asks the server for a newer app version and, by the reply and the start extras, downloads the
 * new APK, shows an update dialog over other apps, or shows a toast. start() sends ACTION_START;
 * onStartCommand reads the silent and download-only extras, and UpgradeCheckLoader reports through
 * netCallback. The dialog's buttons carry their data in view tags: the download button holds the
 * URL, the cancel button the VersionInfo. A finished download opens the package installer; when
 * updateFlag is "2" the flag is stored, the dialog ignores back, and cancelling exits the process.
 */
package com.gq.jsph.mobile.doctor.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.VersionInfo;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler.ResultListener;
import com.gq.jsph.mobile.doctor.component.net.action.UpgradeCheckLoader;
import com.gq.jsph.mobile.doctor.database.UpdateFlagStore;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadListener;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler.DownloadWorker;
import com.gq.jsph.mobile.doctor.utils.DateUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <pre>
 * class: UpdateService
 * desc : 用来向服务器获取更新信息
 * </pre>
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    private static final String ACTION_START = "UpdateService.START";
    private static final String ACTION_STOP = "UpdateService.STOP";
    /**
     * Used as both appId and tag of the download, so the download manager keys this APK's download
     * by it.
     */
    private static final String APK_NAME = "JSRMobileHospitalDoctor.apk";

    private ResultHandler httpClient;
    /**
     * Both are read again from every start intent, so a later start overrides them; silentMode
     * hides error and "has new version" toasts.
     */
    private boolean silentMode;
    private boolean downloadOnly;
    /**
     * Listeners created by startDownload, kept so stopAndClear can drop them.
     */
    private Collection<DownloadListener> downloadListeners = new LinkedList<DownloadListener>();
    private AlertDialog updateDialog;
    private Toast toast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }   

    /**
     * start() sets no extras, so both flags read false and the dialog path runs.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, UpdateService.class);
        i.setAction(ACTION_START);
        context.startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        this.silentMode = intent.getBooleanExtra("isSilent", false);
        this.downloadOnly = intent.getBooleanExtra("isOnlyDownload", false);
        Log.i(TAG, "Received action of " + action);
        // A null action only logs; START_REDELIVER_INTENT asks the system to restart with the last
        // intent if the process is killed before the work ends.
        if (action == null) {
            Log.i(TAG, "Starting service with no action\n Probably from a crash");
        } else {
            if (action.equals(ACTION_START)) {
                // 向服务器获取最新的版本信息
                Log.i(TAG, "Received Update Service ACTION_START");
                HashMap<String, String> map = new HashMap<String, String>();
                int versionCode = DateUtils.getVersionCode(getApplicationContext());
                // The current versionCode goes to the server as text; the reply decides what
                // happens next.
                map.put("CurrentVersion", versionCode + "");
                // A new ResultHandler for each start, always reporting to the same netCallback.
                httpClient = new ResultHandler(netCallback);
                new UpgradeCheckLoader(httpClient, map, getApplicationContext());
            } else if (action.equals(ACTION_STOP)) {
                Log.i(TAG, "Received Update Service ACTION_STOP");
                stopAndClear();
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopAndClear();
        super.onDestroy();
    }

    private void stopAndClear() {
        downloadListeners.clear();
        stopSelf();
    }

    final void startDownload(String url) {
        // A null or empty URL ends here, so a reply without a link starts no download.
        if (url == null || url.length() <= 0) return;

        Log.i(TAG, "Url: " + url);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.appId = APK_NAME;
        downloadInfo.setTag(APK_NAME);
        downloadInfo.fileName = url;
        // The info is cached before the worker is queued, and the listener is attached to the same
        // info object afterwards.
        DownloadInfoManager.cacheInfo(downloadInfo);
        DownloadWorker worker = new DownloadWorker(downloadInfo);
        DownloadScheduler.getInstance().enqueue(worker);

        // The failure toast is posted to the main looper so it is built on the main thread,
        // whichever thread reports the stop.
        final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        final DownloadListener listener = new DownloadListener() {

            @Override
            public void onStopped() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.download_failed);
                    }
                });
            }

            @Override
            public void onStatusChanged() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(final int progress) {
            }

            @Override
            public void onCompleted(File file) {
                // 下载完成后启动安装
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required when starting an activity from a Service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The APK MIME type makes the system hand the file to the package installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        };
        downloadListeners.add(listener);
        DownloadInfoManager.getInstance().addListener(downloadInfo, listener);
    }

    private ResultListener netCallback = new ResultListener() {

        @Override
        public void onSuccess(Object data) {
            Log.d(TAG, "onSucceed");
            if (data instanceof VersionInfo) {
                VersionInfo info = (VersionInfo) data;
                // Only resultCode "0" is acted on; any other code, or data that is not a
                // VersionInfo, is ignored without a message even when not silent.
                if (info != null && "0".equals(info.resultCode)) {
                    // Order matters: download-only starts the download whatever updateFlag says;
                    // otherwise a non-"0" flag shows the dialog, and flag "0" gives a toast unless
                    // silent.
                    if (downloadOnly) {
                        startDownload(info.downloadUrl);
                    } else if (!"0".equals(info.updateFlag)) {
                        showUpdateDialog(info);
                    } else if (!silentMode) {
                        showToast(R.string.has_new_version);
                    }
                }
            }
        }

        @Override
        public void onParseError() {
            Log.d(TAG, "onParseFailed");
            // Errors are shown only when not silent, so a silent check fails without telling the
            // user.
            if (silentMode) return;
            showToast(R.string.parse_data_failed);
        }

        @Override
        public void onNetworkError() {
            if (silentMode) return;
            showToast(R.string.net_connect_failed);
        }
    };

    final void showUpdateDialog(VersionInfo info) {
        if (info == null) return;
        // A dialog already on screen is kept and the new info ignored, so repeated checks never
        // stack dialogs.
        if (updateDialog != null && updateDialog.isShowing()) return;
        // Built on the application context because a Service has no activity window; the
        // system-alert window type set below lets it appear anyway.
        updateDialog = new AlertDialog.Builder(getApplicationContext()).create();
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_update_dialog, null,
                false);
        Button btCancel = (Button) customView.findViewById(R.id.bt_update_cancel);
        // The tags carry what clickListener needs: the VersionInfo here, and the download URL on
        // the other button.
        btCancel.setTag(info);
        btCancel.setOnClickListener(clickListener);
        Button btDo = (Button) customView.findViewById(R.id.bt_update_do);
        btDo.setOnClickListener(clickListener);

        TextView vVersionCode = (TextView) customView.findViewById(R.id.tv_version_num);
        vVersionCode.setText(info.versionName);
        TextView vForceMessage = (TextView) customView.findViewById(R.id.tv_force_info);
        TextView vUpdateInfo = (TextView) customView.findViewById(R.id.tv_update_intro);
        vUpdateInfo.setText(info.updateIntro);

        btDo.setTag(info.downloadUrl);
        // Forced update: the flag and download details are written through UpdateFlagStore before
        // the dialog shows, the force notice is revealed, and cancel is relabelled as exit.
        if (info.updateFlag.equals("2")) { // 强制升级
            // 保存升级标识
            UpdateFlagStore flagStore = new UpdateFlagStore(this);
            flagStore.open();
            flagStore.saveUpdateFlag(info.updateFlag, info.downloadUrl, info.versionName, info.updateIntro);
            flagStore.close();
            vForceMessage.setVisibility(View.VISIBLE);
            btCancel.setText(R.string.exit);
            // Not cancelable, so the back key cannot close it; only the two buttons can.
            updateDialog.setCancelable(false);
        }
        updateDialog.setView(customView, 0, 0, 0, 0);
        updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        updateDialog.show();
    }
    
    final void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    final void showToast(int message) {
        // One Toast is reused, so a new message replaces the shown text instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bt_update_do:
                // The tag is the URL set in showUpdateDialog; the download is queued before the
                // dialog closes.
                startDownload(v.getTag().toString());
                dismissUpdateDialog();
                break;
            case R.id.bt_update_cancel:
                VersionInfo info = (VersionInfo) v.getTag();
                dismissUpdateDialog();
                // For a forced update, cancelling ends the whole process; otherwise the dialog
                // just closes.
                if (info.updateFlag.equals("2")) { // 强制升级
                    // 退出应用程序
                    System.exit(0);
                }
               
                break;
            default:
                break;
            }
        }
    };

}
