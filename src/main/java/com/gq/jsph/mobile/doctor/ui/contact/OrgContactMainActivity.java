/*
 * Shows the organization tree in three lists held by a ViewFlipper, one per tab, which load the
 * parent ids "1", "2" and "3" on demand. A single transactionId token is shared by all three tabs,
 * so only the newest request of any tab updates its list. The sync button opens a confirmation
 * dialog. Confirming sends a ModifyTimeAction whose result goes to SyncResultCallback, which may
 * bind ContactSynchronousService and send an upload request through SyncRequestSender. The service
 * answers through replyMessenger to handler, which passes replies to handleMessage; that method
 * stores lastSyncTime, empties the three lists and reloads the tab on screen. onDestroy unbinds
 * the service, drops queued replies and cancels the pending request.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.app.AlertDialog;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.contact.ModifyTimeAction;
import com.gq.jsph.mobile.doctor.service.ContactService;
import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;
import com.gq.jsph.mobile.doctor.ui.contact.adapter.OrgContactAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 组织架构页面.<br/>
 */
public class OrgContactMainActivity extends BaseActivity implements Handler.Callback {

    /**
     * Lists for the flipper's children 0, 1 and 2, filled from parent ids "1", "2" and "3".
     */
    private ListView departmentList1;
    private ListView departmentList2;
    private ListView departmentList3;

    private TextView titleView;

    private View syncButton;

    private ViewFlipper switcher;

    /**
     * Tab headers; the clickListener paints the selected tab with the focus color and switches the
     * flipper to the matching child.
     */
    private View tabSub1;
    private View tabSub2;
    private View tabSub3;

    /**
     * Created on the first showSyncDialog call and reused after that.
     */
    private AlertDialog syncDialog;

    /**
     * Pending modify-time request, kept so that onDestroy can cancel it.
     */
    private ResultHandler netRequest;

    /**
     * 联系人列表的Adapter
     */
    private OrgContactAdapter adapter1 = new OrgContactAdapter(this);
    private OrgContactAdapter adapter2 = new OrgContactAdapter(this);
    private OrgContactAdapter adapter3 = new OrgContactAdapter(this);

    /**
     * Token of the newest request across all three tabs; a callback whose token no longer matches
     * does nothing.
     */
    private String transactionId = "invalid_search_transaction";

    /**
     * 返回按钮
     */
    private Button backButton;

    @Override
    protected final void initViews() {
        // handler and replyMessenger have to exist before any sync starts, because
        // SyncRequestSender uses both and onDestroy removes messages from handler.
        handler = new Handler(this);
        replyMessenger = new Messenger(handler);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.department_content_title));

        syncButton = findViewById(R.id.title_right_btn);
        // The shared title-bar button is made visible here and used as the sync button.
        syncButton.setVisibility(View.VISIBLE);
        syncButton.setBackgroundResource(R.drawable.contact_sync);
        syncButton.setOnClickListener(clickListener);

        departmentList1 = (ListView) findViewById(R.id.org_contact_list_1);
        departmentList2 = (ListView) findViewById(R.id.org_contact_list_2);
        departmentList3 = (ListView) findViewById(R.id.org_contact_list_3);
        backButton = (Button) findViewById(R.id.back_btn);

        backButton.setOnClickListener(clickListener);
        switcher = (ViewFlipper) findViewById(R.id.listswitcher);
        tabSub1 = findViewById(R.id.org_contact_main_sub1);
        tabSub2 = findViewById(R.id.org_contact_main_sub2);
        tabSub3 = findViewById(R.id.org_contact_main_sub3);

        tabSub1.setOnClickListener(clickListener);
        tabSub2.setOnClickListener(clickListener);
        tabSub3.setOnClickListener(clickListener);

    }

    /**
     * The dialog's two buttons are routed to the shared clickListener, which tells them apart by
     * view id.
     */
    protected final void showSyncDialog() {

        if (syncDialog == null) {
            syncDialog = new AlertDialog.Builder(this).create();
            View cView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_sync, null, false);
            View yesBtn = cView.findViewById(R.id.contact_sync_yes);
            View cancelBtn = cView.findViewById(R.id.contact_sync_cancel);

            yesBtn.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);

            // The zero spacing values place the custom view against the dialog's edges.
            syncDialog.setView(cView, 0, 0, 0, 0);
        }

        syncDialog.show();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_org_contact_main;
    }

    /**
     * These members are package-private so that SyncRequestSender, SyncResultCallback and
     * SyncServiceConnection can read and set them directly; serviceConnection is non-null while a
     * bind exists or is still in progress.
     */
    Messenger serviceMessenger;
    boolean serviceBound;
    ServiceConnection serviceConnection;
    Handler handler;
    Messenger replyMessenger;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // The bind made by SyncResultCallback is released here if it is still held.
            unbindService(serviceConnection);
        }

        // 移除尚未处理的消息
        handler.removeMessages(ContactSynchronousService.MSG_UPLOAD_ERROR);
        // Removing these queued replies keeps handleMessage from running, and touching adapters or
        // showing toasts, after the activity is gone.
        handler.removeMessages(ContactSynchronousService.MSG_READY_FOR_UPLOAD);
        handler.removeMessages(ContactSynchronousService.MSG_UPLOAD_OK);

        if (netRequest != null) {
            // Cancelling the modify-time request keeps SyncResultCallback from acting on this
            // activity after it is destroyed.
            netRequest.cancel();
        }

    }


    /**
     * 通讯录列表界面数据初始化
     */
    @Override
    protected final void initData() {

        adapter1.setItems(new ArrayList<ContactOrganization>());
        adapter2.setItems(new ArrayList<ContactOrganization>());
        adapter3.setItems(new ArrayList<ContactOrganization>());

        departmentList1.setAdapter(adapter1);
        departmentList2.setAdapter(adapter2);
        departmentList3.setAdapter(adapter3);


        departmentList1.setOnItemClickListener(itemClickListener);
        departmentList2.setOnItemClickListener(itemClickListener);
        departmentList3.setOnItemClickListener(itemClickListener);

        // Only the first tab loads at start; tabs 2 and 3 load when first opened, because their
        // adapters are still empty then.
        loadContacts("1");
    }

    private void loadContacts(final String pid) {
        // Every call shows the spinner, but only the callback whose token is still current
        // dismisses it.
        showProgress(getString(R.string.loading));
        @SuppressWarnings("serial")
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("pid", pid);
            }
        };

        // 只处理最近一次请求的结果
        final String token = UUID.randomUUID().toString();
        // Example: opening tab 2 and then tab 3 before tab 2 has answered drops tab 2's answer;
        // adapter2 stays empty, so tab 2 loads again the next time it is opened.
        transactionId = token;
        ContactService.loadContacts(this, params, new ContactService.ContactListCallback() {

            @Override
            public void onLoaded(List<ContactOrganization> orgList) {
                if (token.equals(transactionId)) {
                    dismissProgress();
                    // A null or empty result leaves the target list unchanged.
                    if (orgList != null && !orgList.isEmpty()) {

                        // The pid captured by this request, not the tab now on screen, decides
                        // which adapter receives the rows.
                        if ("1".equals(pid)) {
                            adapter1.getItems().clear();
                            adapter1.getItems().addAll(orgList);
                            adapter1.notifyDataSetChanged();
                        } else if ("2".equals(pid)) {
                            adapter2.getItems().clear();
                            adapter2.getItems().addAll(orgList);
                            adapter2.notifyDataSetChanged();
                        } else if ("3".equals(pid)) {
                            adapter3.getItems().clear();
                            adapter3.getItems().addAll(orgList);
                            adapter3.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (token.equals(transactionId)) {
                    dismissProgress();
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(OrgContactMainActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ContactOrganization org = (ContactOrganization) parent.getItemAtPosition(position);
            // Only entries whose leaf flag is "N", ignoring case, open OrgContactListActivity;
            // taps on other entries do nothing.
            if ("N".equalsIgnoreCase(org.getIsLeaf())) {
                OrgContactListActivity.launch(OrgContactMainActivity.this, org);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.title_right_btn:
                    showSyncDialog();
                    break;
                case R.id.org_contact_main_sub1:
                    // Tapping the tab already on screen does nothing; opening a tab whose list is
                    // empty loads it again, including a list emptied by a finished sync.
                    if (switcher.getDisplayedChild() != 0) {
                        tabSub1.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));
                        tabSub2.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        tabSub3.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        switcher.setDisplayedChild(0);
                        if (adapter1.getCount() == 0) {
                            loadContacts("1");
                        }
                    }

                    break;
                case R.id.org_contact_main_sub2:
                    if (switcher.getDisplayedChild() != 1) {
                        switcher.setDisplayedChild(1);
                        tabSub1.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        tabSub2.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));
                        tabSub3.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        if (adapter2.getCount() == 0) {
                            loadContacts("2");
                        }
                    }

                    break;
                case R.id.org_contact_main_sub3:
                    if (switcher.getDisplayedChild() != 2) {
                        switcher.setDisplayedChild(2);
                        tabSub1.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        tabSub2.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
                        tabSub3.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));
                        if (adapter3.getCount() == 0) {
                            loadContacts("3");
                        }
                    }

                    break;
                case R.id.contact_sync_yes:
                    syncDialog.dismiss();

                    // A new ResultHandler replaces the previous one, so onDestroy cancels only the
                    // latest request.
                    netRequest = new ResultHandler(new SyncResultCallback(OrgContactMainActivity.this));
                    // Constructing the action sends the request itself; the result reaches
                    // SyncResultCallback.onSuccess, or one of its error methods.
                    new ModifyTimeAction(netRequest, false, OrgContactMainActivity.this);

                    break;
                case R.id.contact_sync_cancel:
                    syncDialog.dismiss();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Modify time received by SyncResultCallback; it is stored under "org_contact_update_key" only
     * after the service reports that the upload succeeded.
     */
    long lastSyncTime = 0;

    /**
     * A deferred step that SyncResultCallback runs at once when the service is already bound, or
     * passes to SyncServiceConnection to run once the bind completes.
     */
    interface SyncAction {
        void execute();
    }

    /**
     * Nothing to register: every listener is a field attached in initViews or initData.
     */
    @Override
    protected final void initListeners() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case ContactSynchronousService.MSG_READY_FOR_UPLOAD:
                Toast.makeText(this, getString(R.string.sync_org_contact_inprogress), Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            case ContactSynchronousService.MSG_UPLOAD_ERROR:
                Toast.makeText(this, getString(R.string.sync_org_contact_failure), Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            case ContactSynchronousService.MSG_UPLOAD_OK:
                // Saving the time here, and not when it was fetched, means a failed upload leaves
                // the old stored time, so the next sync check still finds the server newer.
                ContactService.putLong("org_contact_update_key", lastSyncTime);
                // All three lists are emptied so that each tab reloads fresh data: the visible one
                // right away below, the others when they are next opened.
                adapter1.getItems().clear();
                adapter2.getItems().clear();
                adapter3.getItems().clear();
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
                adapter3.notifyDataSetChanged();
                Toast.makeText(this, getString(R.string.sync_org_contact_success), Toast.LENGTH_SHORT).show();
                // Flipper child 0, 1 or 2 maps to parent id "1", "2" or "3", the same mapping the
                // tab clicks use.
                switch (switcher.getDisplayedChild()) {
                    case 0:
                        loadContacts("1");
                        break;
                    case 1:
                        loadContacts("2");
                        break;
                    case 2:
                        loadContacts("3");
                        break;
                    default:
                        break;
                }
                handled = true;
                break;
        }
        return handled;
    }

    // 友盟统计页面跳转
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
