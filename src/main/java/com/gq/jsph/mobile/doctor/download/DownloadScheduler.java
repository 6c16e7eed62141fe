package com.gq.jsph.mobile.doctor.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.BaseApplication;
import com.gq.jsph.mobile.doctor.utils.IntentUtils;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Schedules download workers: at most five of them run at once on a thread pool,
 * the others wait in a pending queue until a running worker finishes or is cancelled.
 */
public final class DownloadScheduler {
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * The instance is created eagerly, so BaseApplication.getInstance() must already be set when
     * this class is first loaded. The static fields are filled in by this constructor.
     */
    public static final DownloadScheduler instance = new DownloadScheduler();
    /**
     * One static monitor guards runningCount, futures and the pending queue for all workers. Java
     * monitors are reentrant, so enqueue can be called again from cancel and run while this lock
     * is held.
     */
    private static final Object lock = new Object();
    private static Context context;
    private static NotificationManager notificationManager;
    private static LocalFileManager fileStorage;
    private static Handler handler;
    private Queue<DownloadWorker> pendingQueue;
    private ExecutorService executor;
    private volatile int runningCount;
    private List<Future<?>> futures;

    private DownloadScheduler() {
        context = BaseApplication.getInstance();
        fileStorage = LocalFileManager.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        pendingQueue = new ConcurrentLinkedQueue<DownloadWorker>();
        futures = new ArrayList<Future<?>>();
        // The pool never queues or limits anything itself: with a SynchronousQueue and no thread
        // cap, every submit gets its own thread, and idle threads die after 60 seconds. The limit
        // of five running workers is enforced only by runningCount in enqueue.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue());

        handler = new Handler(Looper.getMainLooper());
    }

    public static DownloadScheduler getInstance() {
        return instance;
    }

    /**
     * Registers the worker with DownloadInfoManager and shows its waiting notification, then
     * either starts it or parks it. A worker promoted from the pending queue goes through all of
     * these steps again.
     */
    public final void enqueue(DownloadWorker worker) {
        // Save reference of the scheduler to the worker, for he has to remove the future from list when cancelling
        worker.owner = this;

        // Common steps of adding task in Pending Queue or running thread pool
        DownloadInfoManager.getInstance().addTask(worker);
        DownloadInfoManager.getInstance().setStatus(worker.info, 256L);
        worker.showWaitingNotification();

        // Add or offer task to thread pool
        synchronized (lock) {
            // The check and the increment happen under the same lock, so two callers can never
            // both take the fifth slot.
            if (runningCount < 5) {
                ++runningCount;
                worker.future = executor.submit(worker, null);
                futures.add(worker.future);
            } else {
                pendingQueue.offer(worker);
            }
        }
    }

    public static final class DownloadWorker implements DownloadInfoManager.TaskHandle, Runnable {
        DownloadInfoManager.DownloadInfo info;
        private volatile boolean cancelled;
        private Future<?> future;
        private File file;
        private Notification notification;
        int notificationId;

        private DownloadScheduler owner;

        public DownloadWorker(DownloadInfoManager.DownloadInfo data) {
            info = data;
            // The static counter gives every worker its own notification id, so concurrent
            // downloads never overwrite each other's notification.
            notificationId = idCounter.getAndIncrement();
        }

        private File prepareFile() throws IOException {
            // perform lazy loading
            if (file == null) {
                // The file is named by info's tag in the download directory. Later calls return
                // the same File without preparing it again.
                file = new File(fileStorage.getDownloadDir(), info.getTag());
                fileStorage.prepareFile(file);
            }

            return file;
        }

        @Override
        public final DownloadInfoManager.DownloadInfo getInfo() {
            return info;
        }

        @Override
        public final void cancel() {
            // The flag is set before the future is interrupted, so the next checkCancelled in the
            // running thread sees it. Interruption alone does not end the copy loop.
            cancelled = true;
            notificationManager.cancel(notificationId);
            synchronized (lock) {
                // Only a worker whose future is still listed holds a slot: one still waiting in the
                // pending queue has no future yet, and one whose run has ended has released its slot.
                boolean running = owner.futures.remove(future);
                if (running) {
                    future.cancel(true);
                    // This frees the slot and starts the next pending worker right away, without
                    // waiting for the cancelled thread to unwind.
                    owner.runningCount--;
                }

                // remove later as the cancel may come in the following steps
                owner.pendingQueue.remove(DownloadWorker.this);

                DownloadWorker nextTask = running ? owner.pendingQueue.poll() : null;
                if (nextTask != null) {
                    owner.enqueue(nextTask);
                }
            }
        }

        final void showWaitingNotification() {

            // Prepare the notification object's basic attributes
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setWhen(System.currentTimeMillis());
            // App title as Notification title
            builder.setContentTitle(info.appId);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setOngoing(true);

            // No action for clicking on it, for it is on-going, and the content may change after you click
            Intent emptyIntent = new Intent();
            builder.setContentIntent(PendingIntent.getActivity(context, 0, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Add customized layout
            RemoteViews contentView = new RemoteViews(
                    context.getApplicationContext().getPackageName(),
                    R.layout.download_notif);
            contentView.setImageViewResource(R.id.status_icon, android.R.drawable.stat_sys_download);
            contentView.setTextViewText(R.id.status_text,String.format(context.getResources().getString(R.string.wait_to_download),info.appId));
            contentView.setProgressBar(R.id.status_progress, 100, 0, false);
            contentView.setViewVisibility(R.id.status_progress_wrapper, View.VISIBLE);
            contentView.setViewVisibility(R.id.progress_tip, View.VISIBLE);
            builder.setContent(contentView);

            // Backup the notification object
            notification = builder.getNotification();
            // The RemoteViews is kept so that progress, completion and failure can change it and
            // re-post the same notification.
            notification.contentView = contentView;

            // Notify the status of waiting
            notificationManager.notify(notificationId, notification);
        }

        private final class FileStreamResponseHandler implements ResponseHandler<Boolean> {
            private DownloadInfoManager.DownloadInfo info;
            private File file;
            private ProgressListener listener;

            FileStreamResponseHandler(DownloadInfoManager.DownloadInfo data, File file, ProgressListener listener) {
                info = data;
                this.file = file;
                this.listener = listener;
            }

            @Override
            public final Boolean readResponse(HttpResponse response) throws IOException {
                return writeBody(response);
            }

            private Boolean writeBody(HttpResponse response) throws IOException {
                // The output file is opened, and so created or truncated, before the status code
                // is checked. It is closed in finally on every path.
                FileOutputStream output = new FileOutputStream(file.getPath());
                boolean success = false;
                try {
                    // With a null response, success stays false, and run() turns that into a
                    // corrupt-download error.
                    if (response != null) {
                        int statusCode = response.getResponseCode();
                        if (HttpURLConnection.HTTP_OK != statusCode) {
                            // Any 3xx and any 4xx status both report the file as not found. Only
                            // 200 lets the body be copied.
                            if ( 3 == (statusCode / 100) || 4 == (statusCode / 100)) {
                                throw new IllegalStateException(context.getResources().getString(R.string.file_not_found));
                            } else if (5 == (statusCode / 100)) {
                                throw new IllegalStateException(context.getResources().getString(R.string.download_failed_server_busy));
                            } else {
                                // any other status than 200
                                throw new IllegalStateException(context.getResources().getString(R.string.download_document_file_failed));
                            }
                        }

                        Long contentLength = response.getContentLength();
                        // If the server gives no usable length, the size stored in info is used as
                        // the total for progress.
                        if (contentLength == null || -1 == contentLength) {
                            contentLength = Long.valueOf(info.totalSize);
                        }

                        // Create streams and do copying
                        InputStream inputStream = response.openStream();
                        byte[] buffer = new byte[4096];
                        int bufferLength = 0;
                        int loaded = 0;
                        long total = contentLength.longValue();

                        while (true) {
                            // throws DownloadIoException if the user cancelled the task
                            checkCancelled();

                            bufferLength = inputStream.read(buffer);
                            if (bufferLength != -1) {
                                output.write(buffer, 0, bufferLength);
                                loaded += bufferLength;
                                listener.onProgress(loaded, total);
                            } else {
                                success = true;
                                break;
                            }
                        }
                    }
                } catch (DownloadIoException e) {
                    Log.e("FileStreamResponseHandler", "user cancelled downloading");
                    throw e;
                } catch (IOException e) {
                    Log.e("FileStreamResponseHandler", "Problem on downloading");
                    throw e;
                }catch (Exception e) {
                    Log.e("FileStreamResponseHandler", "Problem on downloading");
                    // Other exceptions, including the IllegalStateExceptions thrown above for bad
                    // status codes, are wrapped in an IOException. run() then handles them as a
                    // download failure, not as a cancel.
                    IOException exception = new IOException();
                    exception.initCause(e);
                    throw exception;
                } finally {
                    output.close();
                    // closes the response stream and its socket too
                    if (response != null) {
                        response.connection.disconnect();
                    }
                }
                return Boolean.valueOf(success);
            }
        }

        /**
         * Throws an IO exception if the task has been cancelled.
         *
         * @throws DownloadIoException
         */
        final void checkCancelled() throws DownloadIoException {
            if (cancelled) {
                throw new DownloadIoException();
            }
        }

        private void showFailure(DownloadInfoManager.DownloadInfo info, Exception e) {
            Notification toNotify = notification;

            if (e != null) {
                Log.d("AppDownloadTask", "Exception in download", e);
            }

            // Replace the progress with the failure message
            toNotify.flags = Notification.FLAG_AUTO_CANCEL;
            toNotify.icon = android.R.drawable.stat_sys_download_done;
            toNotify.contentView.setViewVisibility(R.id.status_progress_wrapper, View.GONE);
            toNotify.contentView.setTextViewText(R.id.status_text, String.format(context.getResources().getString(R.string.download_file_failed),info.appId));

            notificationManager.notify(notificationId, toNotify);
        }

        private void deletePartialFile() {
            File fileLocal = null;
            try {
                fileLocal = new File(LocalFileManager.getInstance().getDownloadDir(), info.getTag());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileLocal!=null && fileLocal.exists()){
                fileLocal.delete();
            }
        }

        private void dismissLater(long delay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                }
            }, delay);
        }

        @Override
        public final void run() {

            String url = info.getFileName();

            try {
                checkCancelled();

                // Show a download toast on UI thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String toastText = context.getString(R.string.app_toast_download, info.appId);
                        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                    }
                });

                // Create URL object before doing any download.
                URL urlToDownload = new URL(url);

                // Make sure the file path ready
                fileStorage.grantPermission(prepareFile());

                DownloadInfoManager.getInstance().setStatus(info, 4096L);

                // Start downloading. Update the notification text
                final Notification current = notification;
                final NotificationManager manager = notificationManager;
                current.contentView.setTextViewText(R.id.status_text, String.format(context.getResources().getString(R.string.download_file_progress),info.appId));

                // The download process is on going. Track the progress
                DownloadInfoManager.getInstance().setFile(prepareFile(), info);

                FileStreamResponseHandler responseHandler = new FileStreamResponseHandler(info, prepareFile(), new ProgressListener() {
                    private int lastProgress = 0;
                    private DownloadInfoManager infoManager = DownloadInfoManager.getInstance();

                    @Override
                    public void onProgress(long currentRead, long total) throws Exception {

                        // The percentage is rounded, e.g. 1,048,576 of 4,194,304 bytes gives 25. A
                        // notification is posted only when the rounded value changes, so there are
                        // at most about 101 updates per download. An unknown total (0) leaves the
                        // progress at 0.
                        int progress = total > 0 ? Math.round(currentRead * 100f / total) : 0;
                        if (lastProgress != progress) {
                            current.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
                            // The format "%%%d" puts a literal percent sign before the number,
                            // e.g. "%25".
                            current.contentView.setTextViewText(R.id.progress_tip, String.format("%%%d", progress));
                            manager.notify(notificationId, current);

                            // This check comes after the notification but before the shared
                            // progress state is updated, so a cancelled task stops before it
                            // reports more progress.
                            checkCancelled();

                            // Update info's state
                            infoManager.setProgress(info, progress);
                            infoManager.notifyProgress(info, progress);
                            // remember the last value to skip repeated updates
                            lastProgress = progress;

                        }
                    }
                });

                // This is the last cancel check before the network request starts.
                checkCancelled();
                Boolean success = (Boolean) new HttpRequest(urlToDownload, responseHandler).execute();
                if (success == null || !success.booleanValue()) {
                    throw new IOException(context.getResources().getString(R.string.download_file_corrupt));
                }
                Log.d("AppDownloadTask", "Download finished of : " + prepareFile().getName());

                // Tapping the finished notification offers a chooser to open the downloaded file.
                // The notification id as request code keeps each download's intent apart.
                notification.contentIntent = PendingIntent.getActivity(context, notificationId, Intent.createChooser(IntentUtils.createOpenFileIntent(prepareFile()), context.getString(R.string.choose_application)), PendingIntent.FLAG_UPDATE_CURRENT);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.contentView.setViewVisibility(R.id.status_progress_wrapper, View.GONE);
                notification.contentView.setViewVisibility(R.id.progress_tip, View.GONE);
                notification.contentView.setTextViewText(R.id.status_text, String.format(context.getResources().getString(R.string.download_file_complete), info.appId));
                notificationManager.notify(notificationId, notification);
                // A completed notification stays for 5 seconds. The failure and cancel paths use 2
                // seconds.
                dismissLater(5000);
                // reset the progress to 0
                DownloadInfoManager.getInstance().setProgress(info, 0);

                DownloadInfoManager.getInstance().setStatus(info, 65536L);

                // info.file is set before listeners are told the file is ready.
                info.file = prepareFile();
                DownloadInfoManager.getInstance().notifyFileReady(info, prepareFile());

            } catch (MalformedURLException e) {
                // Every failure path reports 16777216L. The cancel path reports 1048576L instead.
                DownloadInfoManager.getInstance().setStatus(info, 16777216L);
                showFailure(info, e);
                DownloadInfoManager.getInstance().notifyStopped(info);
                dismissLater(2000);
                deletePartialFile();
                e.printStackTrace();
            } catch (DownloadIoException e) {
                // If IO exception thrown from checkCancelled by user cancelled,
                // just remove the current notification,
                notificationManager.cancel(notificationId);
                DownloadInfoManager.getInstance().setStatus(info, 1048576L);
                DownloadInfoManager.getInstance().notifyStarted(info);
                dismissLater(2000);
                deletePartialFile();
                e.printStackTrace();
            } catch (IOException e) {
                DownloadInfoManager.getInstance().setStatus(info, 16777216L);
                showFailure(info, e);
                DownloadInfoManager.getInstance().notifyStopped(info);
                dismissLater(2000);
                deletePartialFile();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                DownloadInfoManager.getInstance().setStatus(info, 16777216L);
                showFailure(info, e);
                DownloadInfoManager.getInstance().notifyStopped(info);
                dismissLater(2000);
                deletePartialFile();
                e.printStackTrace();
            } catch (RuntimeException e) {
                DownloadInfoManager.getInstance().setStatus(info, 16777216L);
                showFailure(info, e);
                DownloadInfoManager.getInstance().notifyStopped(info);
                dismissLater(2000);
                deletePartialFile();
                e.printStackTrace();
            }finally {
                // Whichever of this block and cancel() takes the lock first finds the future still
                // listed, releases the slot and promotes the next worker; the other finds it gone.
                // This avoids releasing the slot twice.
                synchronized (lock) {
                    if (owner.futures.remove(future)) {
                        owner.runningCount--;

                        // Running thread holds monitor which remove pending task from queue, to avoid race condition
                        owner.pendingQueue.remove(DownloadWorker.this);

                        // poll the pending queue, add it into thread pool if the pending queue is not empty
                        DownloadWorker nextTask = owner.pendingQueue.poll();
                        if (nextTask != null) {
                            owner.enqueue(nextTask);
                        }
                    }
                }
                // Always runs, and pairs with addTask in enqueue, whatever the outcome.
                DownloadInfoManager.getInstance().removeTask(DownloadWorker.this);
            }
        }
    }

    private interface ResponseHandler<V> {
        /**
         * Reads and consumes the http response.
         */
        V readResponse(HttpResponse response) throws IOException;
    }

    interface ProgressListener {
        public void onProgress(long loaded, long total) throws Exception;
    }

    /**
     * Wraps an HttpURLConnection; the response stream is opened only once.
     */
    private static final class HttpResponse {
        private HttpURLConnection connection;
        private InputStream stream;

        HttpResponse(HttpURLConnection connection) {
            this.connection = connection;
        }

        public final int getResponseCode() throws IOException {
            // -1 is returned only when there is no connection.
            int resCode = -1;
            if (connection != null) {
                connection.connect();
                resCode = connection.getResponseCode();
            }
            return resCode;
        }

        /**
         * Falls back to the content-length header; returns -1 when nothing is known, e.g. for a
         * chunked response, whose bytes buffered so far are not its length.
         */
        public final Long getContentLength() throws IOException {
            long length = -1;
            // Some server may prevent fetching content length, check
            if (connection.getContentLength() > 0) {
                length = connection.getContentLength();
            } else {
                length = connection.getHeaderFieldInt("content-length", -1);

                // an empty length is no usable length either
                if (0 == length) {
                    length = -1;
                }
            }
            return length;
        }

        public final InputStream openStream() throws IOException {
            if (stream == null) {
                connection.connect();

                // For non-200 codes the error stream is returned. writeBody rejects those codes
                // before it reads, so that stream is never read.
                if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                    stream = connection.getErrorStream();
                } else {
                    stream = connection.getInputStream();
                }
            }
            return stream;
        }
    }

    private static final class HttpRequest<V> {

        private HttpURLConnection connection;
        private ResponseHandler<V> handler;
        private HttpResponse response;

        HttpRequest(URL url, ResponseHandler<V> handler) throws IOException {
            connection = (HttpURLConnection) url.openConnection();
            // Each read gives up after 30 seconds without data. No connect timeout is set here.
            connection.setReadTimeout(30000);
            this.handler = handler;
            response = new HttpResponse(connection);
        }

        final V execute() throws IOException {
            // Without a handler, null is returned, which run() treats as a failed download.
            if (handler != null) {
                return handler.readResponse(response);
            }
            return null;
        }
    }
}
