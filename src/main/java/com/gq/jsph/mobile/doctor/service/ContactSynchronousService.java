/*
 * A bound service that runs contact sync and upload jobs for clients talking through a Messenger,
 * and, when started with the merge action, imports a database shipped in the app's assets once per
 * app version. A client sends MSG_SYNC_EMPLOYEE or MSG_UPLOAD_CONTACTS with replyTo set; the
 * handler keeps that Messenger under the request code, acknowledges at once, then either runs the
 * job on a three-thread pool or, while a merge holds the lock path in the cache dir, waits for
 * that path to change. One-permit semaphores stop a job running twice, and activeTasks lets the
 * last finishing job stop the service.
 */
package com.gq.jsph.mobile.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.gq.jsph.mobile.doctor.component.net.http.HttpErrorMapper.ErrorInfo;
import com.gq.jsph.mobile.doctor.utils.IoUtils;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager.FileEvent;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager.FileEventListener;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager.FileEventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 * class: ContactSynchronousService
 * desc : 通讯录数据同步服务
 * </pre>
 */
public class ContactSynchronousService extends Service {
    /**
     * The first two are request codes clients send; the rest are replies, and sendToClient always
     * uses the request code to find which client to reply to.
     */
    public static final int MSG_SYNC_EMPLOYEE = 0x40000000; // 同步员工通讯录
    public static final int MSG_UPLOAD_CONTACTS = 0x3FFFFFFF; // 上传通讯录
    public static final int MSG_READY_FOR_SYNC = 0x20000000; // 已收到同步请求
    public static final int MSG_READY_FOR_UPLOAD = 0x1FFFFFFF; // 已收到上传请求
    public static final int MSG_SYNC_OK = 0x20000004; // 同步成功
    public static final int MSG_SYNC_ERROR = 0x20000005;  // 同步失败
    public static final int MSG_UPLOAD_OK = 0x20000002;
    public static final int MSG_UPLOAD_ERROR = 0x20000003;

    private static final String ACTION_MERGE_DBFILE = "android.intent.action.MERGE_DBFILE";
    private static final String DATABASE_NAME = "JsphMobileDoctor-Android.db";
    private static final String DATABASE_LOCKFILE = ".dblock";
    /**
     * Preference key holding the versionCode whose asset database was last merged; a match skips
     * the merge.
     */
    private static final String DATABASE_MERGED_VERSION = "contact_db_merged_version"; // 已合并的数据库文件所属的版本号

    final MessageHandler messageHandler = new MessageHandler();
    /** 客户端信使列表 */
    private SparseArray<Messenger> clients = new SparseArray<Messenger>();
    private final Messenger messenger = new Messenger(messageHandler);
    /**
     * Jobs in progress across sync, upload and merge; whichever job brings it back to zero calls
     * stopSelf.
     */
    AtomicInteger activeTasks = new AtomicInteger(0);

    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Semaphore dbMergeLock = new Semaphore(1);
    /**
     * tryAcquire on these never waits, so a duplicate request only gets the acknowledgement, and
     * the running job's result then goes to the newest stored client.
     */
    Semaphore staffSyncLock = new Semaphore(1);
    Semaphore doctorSyncLock = new Semaphore(1);

    final class MessageHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SYNC_EMPLOYEE:
                synchronized (clients) {
                    // Stored before the acknowledgement so sendToClient can find the reply target.
                    clients.put(MSG_SYNC_EMPLOYEE, msg.replyTo);
                }
                sendToClient(MSG_SYNC_EMPLOYEE, Message.obtain(null, MSG_READY_FOR_SYNC));
                // 同步员工通讯录
                final File syncLockMutex = new File(getCacheDir(), DATABASE_LOCKFILE);
                boolean syncFileLocked = false;
                // Holding the service monitor keeps this check from interleaving with the merge
                // task creating or deleting the lock path, so the listener is registered only
                // while that path exists.
                synchronized (ContactSynchronousService.this) {
                    if (syncLockMutex.exists()) {
                        syncFileLocked = true;
                        // 数据库合并期间：锁文件发生变化后通知客户端
                        LocalFileManager.addListener(FileEventType.ALL, new FileEventListener() {
                            @Override
                            public void onFileEvent(FileEvent event) {
                                LocalFileManager.removeListener(FileEventType.ALL, this);
                                sendToClient(MSG_SYNC_EMPLOYEE, Message.obtain(null, MSG_SYNC_OK));
                            }
                        });
                        LocalFileManager.startObserving(syncLockMutex.getAbsolutePath());
                    }
                }
                // Skipped while a merge runs, or while another sync holds the permit.
                if (!syncFileLocked && staffSyncLock.tryAcquire()) {  // 防止重复同步
                    // Counted before queuing so another job finishing in between cannot bring the
                    // count to zero and stop the service early.
                    activeTasks.getAndAdd(1);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Runs on a pool thread; errorInfo.success picks the reply code
                            // afterwards.
                            ContactService.syncContacts(ContactSynchronousService.this, errorInfo);
                            if (errorInfo.success) {
                                sendToClient(MSG_SYNC_EMPLOYEE, Message.obtain(messageHandler, MSG_SYNC_OK));
                            } else {
                                sendToClient(MSG_SYNC_EMPLOYEE, Message.obtain(messageHandler, MSG_SYNC_ERROR));
                            }
                            // Frees the permit before the count drops, so a new sync request can
                            // start even if this job is the last one.
                            releaseIfIdle(staffSyncLock);
                            if (activeTasks.addAndGet(-1) == 0) {
                                stopSelf();
                            }
                        }
                    });
                }
                break;
            case MSG_UPLOAD_CONTACTS:
                synchronized (clients) {
                    clients.put(MSG_UPLOAD_CONTACTS, msg.replyTo);
                }
                sendToClient(MSG_UPLOAD_CONTACTS, Message.obtain(null, MSG_READY_FOR_UPLOAD));
                final File uploadLockMutex = new File(getCacheDir(), DATABASE_LOCKFILE);
                boolean uploadFileLocked = false;
                synchronized (ContactSynchronousService.this) {
                    if (uploadLockMutex.exists()) {
                        uploadFileLocked = true;
                        // 锁文件被删除后通知客户端
                        LocalFileManager.addListener(FileEventType.DELETE, new FileEventListener() {
                            @Override
                            public void onFileEvent(FileEvent event) {
                                // Only a delete of the lock path itself, or of something under it,
                                // sends the reply; other delete events leave the listener
                                // registered.
                                if (event.getPath() != null && event.getPath().startsWith(uploadLockMutex.getAbsolutePath())) {
                                    LocalFileManager.removeListener(FileEventType.DELETE, this);
                                    sendToClient(MSG_UPLOAD_CONTACTS, Message.obtain(null, MSG_UPLOAD_OK));
                                }
                            }
                        });
                        LocalFileManager.startObserving(uploadLockMutex.getAbsolutePath());
                    }
                }
                // Same guard as the sync branch, but with its own permit, so a sync and an upload
                // can run side by side.
                if (!uploadFileLocked && doctorSyncLock.tryAcquire()) {
                    activeTasks.getAndAdd(1);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ErrorInfo errorInfo = new ErrorInfo();
                            ContactService.uploadContacts(ContactSynchronousService.this, errorInfo);
                            if (errorInfo.success) {
                                sendToClient(MSG_UPLOAD_CONTACTS, Message.obtain(null, MSG_UPLOAD_OK));
                            } else {
                                sendToClient(MSG_UPLOAD_CONTACTS, Message.obtain(null, MSG_UPLOAD_ERROR));
                            }
                            releaseIfIdle(doctorSyncLock);
                            if (activeTasks.addAndGet(-1) == 0) {
                                stopSelf();
                            }
                        }
                    });
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File lockfile = new File(getCacheDir(), DATABASE_LOCKFILE);
        // A lock path left from an earlier run is cleared, since while it exists every request
        // only waits for it to change.
        if (lockfile.exists()) {
            lockfile.delete();
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued and running jobs finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_NOT_STICKY, so the system does not restart the service after
        // killing it, and a null intent does no work.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (ACTION_MERGE_DBFILE.equals(action)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 检测是否存在新的数据库文件，若有，则合并数据
                    if (dbMergeLock.tryAcquire()) { // 保证只启动唯一一个线程执行数据合并
                        long version = 0;
                        try {
                            // If the package info can't be read, version stays 0, the merge still
                            // runs, and 0 is stored as the merged version.
                            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            // E.g. stored 12 and installed versionCode 12 ends here; activeTasks
                            // was not yet incremented, so only the permit needs releasing.
                            if (ContactService.getLong(DATABASE_MERGED_VERSION) == version) { // 本版本的数据库文件已合并过，则无需合并
                                releaseIfIdle(dbMergeLock);
                                return;
                            }
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        File lockMutex = new File(getCacheDir(), DATABASE_LOCKFILE);
                        synchronized (ContactSynchronousService.this) {
                            if (!lockMutex.exists()) {
                                // mkdirs makes the lock path as a directory; its existence is what
                                // the message handler checks.
                                lockMutex.mkdirs();
                            }
                        }
                        File cacheFile = new File(getCacheDir(), DATABASE_NAME);
                        activeTasks.addAndGet(1);
                        SQLiteDatabase db = null;
                        InputStream in = null;
                        FileOutputStream fout = null;
                        try {
                            in = getAssets().open(DATABASE_NAME, AssetManager.ACCESS_UNKNOWN);
                            fout = new FileOutputStream(cacheFile);
                            IoUtils.copy(in, fout);
                            // Closed before opening the database so the whole copy is on disk; the
                            // close in finally covers paths that throw earlier.
                            IoUtils.closeQuietly(fout);

                            db = SQLiteDatabase.openOrCreateDatabase(cacheFile, null);
                            ContactService.initDatabase(db);
                            // Stored only after initDatabase returns, so an IOException during the
                            // copy leaves the version unsaved and the next merge request tries
                            // again.
                            ContactService.putLong(DATABASE_MERGED_VERSION, version);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(in);
                            IoUtils.closeQuietly(fout);
                            if (db != null) {
                                db.close();
                            }
                            // The copy and the lock path are removed on every outcome; deleting
                            // the lock fires the events that waiting sync and upload clients
                            // listen for.
                            cacheFile.delete();
                            synchronized (ContactSynchronousService.this) {
                                lockMutex.delete();
                            }
                            releaseIfIdle(dbMergeLock);
                            if (activeTasks.addAndGet(-1) == 0) {
                                stopSelf();
                            }
                        }
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to get this Messenger's binder; their messages arrive on messageHandler,
        // created with the service on the main thread.
        return messenger.getBinder();
    }

    /**
     * Reads the client under the clients monitor but sends outside it, so a slow send blocks no
     * other thread; with no stored client the message is dropped.
     */
    final void sendToClient(int clientId, Message msg) {
        Messenger clientMessenger;
        synchronized (clients) {
            clientMessenger = clients.get(clientId);
        }
        if (clientMessenger != null) {
            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases only when no permit is left, so the count never exceeds one even when called
     * without holding the permit: 0 becomes 1, and a call at 1 does nothing.
     */
    static void releaseIfIdle(Semaphore lock) {
        if (lock.availablePermits() <= 0) {
            lock.release();
        }
    }
}
