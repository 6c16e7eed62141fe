/*
 * Asks the bound sync service to upload contacts by sending it a MSG_UPLOAD_CONTACTS message;
 * replyTo routes the service's answers to the activity's handler. It requires serviceMessenger to
 * be set, which the service connection does before it runs this action.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.os.Message;
import android.os.RemoteException;

import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;

final class SyncRequestSender implements OrgContactMainActivity.SyncAction {
    final OrgContactMainActivity activity;

    SyncRequestSender(OrgContactMainActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void execute() {
        Message msg = Message.obtain(activity.handler);
        msg.what = ContactSynchronousService.MSG_UPLOAD_CONTACTS;
        msg.replyTo = activity.replyMessenger;
        try {
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // A RemoteException is only printed, so no sync reply arrives and the user gets no
            // message.
            e.printStackTrace();
        }
    }
}
