/*
 * Lists contacts page by page, with keyword search and pull-up paging, and offers a full sync
 * through a bound service. loadContacts asks ContactService for page pageIndex filtered by
 * keyword. Each call gets a new transaction id, so replies to older calls are dropped. Confirming
 * the sync dialog fetches the server's modify time with ModifyTimeAction. Only if that time is
 * newer than the stored one does the screen bind ContactSynchronousService and send
 * MSG_SYNC_EMPLOYEE with replyMessenger; replies arrive in handleMessage. handler and
 * replyMessenger are created in initViews, and both loads and syncs use them.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.bean.contact.ContactModifyTime;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.contact.ModifyTimeAction;
import com.gq.jsph.mobile.doctor.service.ContactService;
import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;
import com.gq.jsph.mobile.doctor.ui.contact.adapter.ContactAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ContactListActivity extends BaseActivity implements Handler.Callback{
	private PullToRefreshListView listView;
	
	private Button backButton;
	private EditText searchEdit;
	// text change watcher on edit text field
	private TextWatcher searchWatcher;
	
	/**
	 * The next page to request. It starts at 1, is reset to 1 by a search or a finished sync, and
	 * moves forward only after a non-empty page.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as "USER_KEY". It is an empty string when the search box is blank or holds only spaces.
	 */
	private String keyword = "";
	
	private TextView titleView;
	private View rightButton;
	private AlertDialog syncDialog;
	private ResultHandler requestHandler;
	
	private ContactAdapter contactAdapter = new ContactAdapter(this);
	/** Server modify time, stored under "emp_contact_update_key" when the sync succeeds. */
	private long remoteModifyTime;
	
	
	/**
	 * Replaced by a random UUID on every loadContacts call. A callback whose captured id differs
	 * belongs to a load that a later one has superseded, so it is ignored.
	 */
	private String currentTransactionId = "invalid_search_transaction";
	
	Messenger serviceMessenger;
	Handler handler;
	Messenger replyMessenger;
	ServiceConnection serviceConnection;
	/**
	 * serviceBound is true from onServiceConnected until onServiceDisconnected. serviceConnection
	 * is non-null from bindService until a disconnect, so a non-null connection with serviceBound
	 * false means a bind is still under way.
	 */
	boolean serviceBound;
	
	/**
	 * Ends the pull-to-refresh indicator. It is posted 1500 ms after each accepted load result and
	 * removed in onDestroy.
	 */
	private Runnable refreshCompleteTask = new Runnable() {
		
		@Override
		public void run() {
			listView.onRefreshComplete();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					ContactListActivity.this.finish();
					return;
				case R.id.title_right_btn:
					showSyncDialog();
					return;
				case R.id.contact_sync_yes:
					syncDialog.dismiss();
					
					// Each confirmation replaces requestHandler, so onDestroy cancels only the
					// most recent modify-time request.
					requestHandler = new ResultHandler(new ResultHandler.ResultListener() {
						
						@Override
						public final void onSuccess(Object result) {
							if (result != null && result instanceof ContactModifyTime) {
								ContactModifyTime modifyTime = (ContactModifyTime) result;
								remoteModifyTime = Long.parseLong(modifyTime.getModifyTime());
								// The stored time is written only in handleMessage after
								// MSG_SYNC_OK. A failed sync leaves it unchanged, so the next
								// confirmation compares against the same value and can try again.
								// Example: remote 1500 and local 1200 start a sync.
								long localModifyTime = ContactService.getLong("emp_contact_update_key");
								// A sync is requested only when the remote time is higher than the
								// stored local one. Equal or lower values show the no-need toast.
								if (remoteModifyTime > localModifyTime) {
									final ServiceBoundCallback callback = new ServiceBoundCallback() {
										
										@Override
										public final void onServiceBound() {
											// replyTo carries replyMessenger, which is the route
											// by which the service's replies can reach
											// handleMessage on handler.
											Message msg = Message.obtain(handler);
											msg.what = ContactSynchronousService.MSG_SYNC_EMPLOYEE;
											msg.replyTo = replyMessenger;
											try {
												serviceMessenger.send(msg);
											} catch (RemoteException e) {
												// A RemoteException is only logged, and no toast is
												// shown for it.
												e.printStackTrace();
											}
										}
									};
									// If the service is already bound the message goes out now.
									// Otherwise it is sent from onServiceConnected, since
									// serviceMessenger only exists after connecting. A bind
									// still under way is not made a second time.
									if (serviceBound) {
										callback.onServiceBound();
									}else if (serviceConnection == null) {
										final Intent serviceIntent = new Intent();
										serviceIntent.setClass(ContactListActivity.this, ContactSynchronousService.class);
										serviceConnection = new ServiceConnection() {
											
											@Override
											public final void onServiceConnected(ComponentName name, IBinder service) {
												// Wraps the service's binder so messages can be sent
												// to it. serviceBound is set before the callback, so
												// a later confirmation sends the message directly.
												serviceMessenger = new Messenger(service);
												serviceBound = true;
												callback.onServiceBound();
											}
											
											@Override
											public final void onServiceDisconnected(ComponentName name) {
												// The binding is released here, so onDestroy skips
												// unbinding and the next sync binds again.
												unbindService(this);
												serviceBound = false;
												serviceConnection = null;
											}
										};
										// BIND_AUTO_CREATE starts the service if it is not
										// running. The binding lasts until onServiceDisconnected
										// or onDestroy releases it.
										bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
									}
								}else{
									Toast.makeText(ContactListActivity.this, R.string.sync_contact_no_need, Toast.LENGTH_SHORT).show();
								}
							}
						}
						
						@Override
						public final void onParseError() {
							Toast.makeText(ContactListActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public final void onNetworkError() {
							Toast.makeText(ContactListActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
						}
					});
					// The reply to this request reaches the listener above through requestHandler.
					new ModifyTimeAction(ContactListActivity.this.requestHandler, true, ContactListActivity.this);
					return;
				case R.id.contact_sync_cancel:
					syncDialog.dismiss();
					return;
				default:
					return;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through parent.getItemAtPosition, so the position is interpreted in
			// the parent list's own numbering, which can include header rows.
			final ContactEmployee selected = (ContactEmployee) parent.getItemAtPosition(position);
			ContactDetailActivity.start(ContactListActivity.this, selected);
		}
	};


	@Override
	protected final void initViews() {
		// Handler(this) sends messages to handleMessage, and replyMessenger wraps that handler so
		// the sync service can reply to this screen.
		handler = new Handler(this);
		replyMessenger = new Messenger(handler);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.home_grid_contact));
		rightButton = findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.contact_sync);
		rightButton.setOnClickListener(clickListener);
		listView = (PullToRefreshListView) findViewById(R.id.contact_info_list);
		backButton = (Button) findViewById(R.id.back);
		searchEdit = (EditText) findViewById(R.id.query_condition);
		backButton.setOnClickListener(clickListener);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_contact_list;
	}
	@Override
	protected void onDestroy() {
		// The unbind runs only while serviceConnection is set. A connection that reported a
		// disconnect has already released itself. Removing the pending refresh task and the queued
		// sync replies keeps them from running after destroy.
		super.onDestroy();
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		handler.removeCallbacks(refreshCompleteTask);
		handler.removeMessages(ContactSynchronousService.MSG_SYNC_ERROR);
		handler.removeMessages(ContactSynchronousService.MSG_READY_FOR_SYNC);
		handler.removeMessages(ContactSynchronousService.MSG_SYNC_OK);
		if (requestHandler != null) {
			requestHandler.cancel();
		}
	}

	@Override
	protected final void initData() {
		// Only pulling up from the end is enabled, and onPullDownToRefresh is empty, so the pull
		// gesture only loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		contactAdapter.setItems(new ArrayList<ContactEmployee>());
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(itemClickListener );
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadContacts();
			}
		});
		// The first load asks for page 1 with an empty keyword. The progress dialog is dismissed
		// by whichever callback of the current transaction runs.
		showProgress(getResources().getString(R.string.loading));
		loadContacts();
	}
	
	private void loadContacts() {
		currentTransactionId = UUID.randomUUID().toString();
		final HashMap<String, String> requestParams = new HashMap<String, String>(){{
			put("USER_KEY", keyword);
		}};
		final String transactionId = currentTransactionId;
		ContactService.loadContactPage(this, pageIndex, requestParams,
				new ContactService.ContactPageCallback() {

					@Override
					public void onLoaded(int pageIndex, List<ContactEmployee> contactEmployees) {
						// Example: typing "a" and then "ab" starts two loads. Only replies to the
						// second pass this check, so stale results never mix into the list.
						if (!transactionId.equals(currentTransactionId)) {
							return;
						}
						dismissProgress();
						// The field equal to 1 marks a fresh list after a search or a sync, so the
						// old rows are cleared. The pageIndex parameter shadows the field here.
						if (ContactListActivity.this.pageIndex == 1) {
							contactAdapter.getItems().clear();
							contactAdapter.notifyDataSetChanged();
						}
						// An empty or null page leaves pageIndex as it is, so the next pull asks
						// for the same page again.
						if (contactEmployees == null || contactEmployees.isEmpty()) {
							handler.postDelayed(refreshCompleteTask, 1500);
						}else{
							contactAdapter.getItems().addAll(contactEmployees);
							contactAdapter.notifyDataSetChanged();
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							// Example: when page 1 returns rows, the field becomes 2, and the next
							// pull-up requests page 2.
							ContactListActivity.this.pageIndex = pageIndex + 1;
							handler.postDelayed(refreshCompleteTask, 1500);
						}
					}

					@Override
					public void onError(String message) {
						if (!transactionId.equals(currentTransactionId)) {
							return;
						}
						dismissProgress();
						handler.postDelayed(refreshCompleteTask, 1500);
						// An empty message only stops the refresh indicator and shows no toast.
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(ContactListActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected final void initListeners() {
		searchWatcher = new TextWatcher() {
			
			@Override
			public final void onTextChanged(CharSequence cs, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// Runs after every edit. The text is trimmed, so "  li " searches for "li" and
				// text made only of spaces searches with an empty keyword. The list then restarts
				// at page 1.
				keyword = "";
				if(text.toString().trim().length() > 0){
					keyword = text.toString().trim();
				}
				pageIndex = 1;
				loadContacts();
			}
		};
		searchEdit.addTextChangedListener(searchWatcher);
	}
	
	protected final void showSyncDialog() {
		// The dialog is built once and reused. Its yes and cancel buttons share clickListener,
		// which tells them apart by id.
		if(syncDialog == null){
			syncDialog = new AlertDialog.Builder(this).create();
			View mainview = LayoutInflater.from(this).inflate(R.layout.dialog_contact_sync, null, false);
			mainview.findViewById(R.id.contact_sync_yes).setOnClickListener(clickListener);
			mainview.findViewById(R.id.contact_sync_cancel).setOnClickListener(clickListener);
			syncDialog.setView(mainview, 0, 0, 0, 0);
		}
		syncDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Unknown message codes return false, which lets the Handler treat them as not handled
		// here.
		boolean handled = true;
		switch (msg.what) {
		case ContactSynchronousService.MSG_READY_FOR_SYNC:
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_inprogress), Toast.LENGTH_SHORT).show();
			break;
		case ContactSynchronousService.MSG_SYNC_OK:
			// Stores the time from the most recent successful ModifyTimeAction reply. Later
			// confirmations skip the sync until the server reports a newer time.
			ContactService.putLong("emp_contact_update_key", remoteModifyTime);
			// A finished sync reloads the list from page 1, as a search does.
			pageIndex = 1;
			loadContacts();
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_success), Toast.LENGTH_SHORT).show();
			break;
		case ContactSynchronousService.MSG_SYNC_ERROR:
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_failure), Toast.LENGTH_SHORT).show();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * Holds back the sync message until serviceMessenger exists, whether the service was already
	 * bound or is bound later.
	 */
	interface ServiceBoundCallback{
		void onServiceBound();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
