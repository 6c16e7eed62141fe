/*
 * Receives the result of the modify-time request and decides whether a contact sync is needed.
 * When the server time is newer than the stored "org_contact_update_key" value, it sends the
 * upload request through SyncRequestSender, either straight to an already bound service or after
 * binding one. Otherwise it shows a toast saying no sync is needed; parse and network failures
 * also end in toasts.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactModifyTime;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.service.ContactService;
import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;

final class SyncResultCallback implements ResultHandler.ResultListener {
    final OrgContactMainActivity activity;

    SyncResultCallback(OrgContactMainActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onSuccess(final Object result) {
        if (result != null && result instanceof ContactModifyTime) {
            // The time is stored on the activity first so that handleMessage can save it once the
            // upload succeeds; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            activity.lastSyncTime = Long.parseLong(((ContactModifyTime) result).getModifyTime());
            // Example: with a stored value of 1000, a server time of 1200 starts a sync, while
            // 1000 or anything lower shows the "no need" toast.
            if (activity.lastSyncTime > ContactService.getLong("org_contact_update_key")) {
                OrgContactMainActivity.SyncAction syncAction = new SyncRequestSender(activity);
                // Reuse the existing binding. Otherwise bind first, unless a bind is still under
                // way, and the action runs once connected.
                if (activity.serviceBound) {
                    syncAction.execute();
                } else if (activity.serviceConnection == null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ContactSynchronousService.class);

                    activity.serviceConnection = new SyncServiceConnection(activity, syncAction);
                    activity.bindService(intent, activity.serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                // Nothing is bound and nothing is stored in this branch.
                Toast.makeText(activity, R.string.sync_contact_no_need, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    final public void onParseError() {
        Toast.makeText(activity, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    final public void onNetworkError() {
        Toast.makeText(activity, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
    }
}
