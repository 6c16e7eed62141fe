package com.gq.jsph.mobile.doctor.ui.contact;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Once bound, it keeps the service Messenger, marks the bind and runs the pending action. On
 * disconnect it unbinds and clears both, so the next sync binds again.
 */
final class SyncServiceConnection implements ServiceConnection {
    final OrgContactMainActivity activity;
    private final OrgContactMainActivity.SyncAction syncAction;

    SyncServiceConnection(OrgContactMainActivity activity, OrgContactMainActivity.SyncAction syncAction) {
        this.activity = activity;
        this.syncAction = syncAction;
    }

    @Override
    final public void onServiceConnected(ComponentName className, IBinder service) {
        activity.serviceMessenger = new Messenger(service);
        activity.serviceBound = true;

        syncAction.execute();
    }

    @Override
    final public void onServiceDisconnected(ComponentName className) {
        activity.unbindService(this);
        activity.serviceBound = false;
        activity.serviceConnection = null;
    }
}
