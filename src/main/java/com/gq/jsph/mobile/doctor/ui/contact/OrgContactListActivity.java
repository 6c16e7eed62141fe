/*
 * Shows the contacts of one organization, whose id and name arrive as the intent extras "pid" and
 * "orgname", and filters them by the text typed into the search box. initViews binds the widgets,
 * initData attaches an empty adapter and sends the first request, and initListeners attaches the
 * search watcher so that each edit sends a new request. Every request stores a fresh random token
 * in transactionId, and its callback only acts while that token is still current, so only the
 * newest answer fills the list. Tapping a non-leaf entry opens another instance of this same
 * screen for that entry through launch.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.service.ContactService;
import com.gq.jsph.mobile.doctor.ui.contact.adapter.OrgContactAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 联系人列表.<br/>
 *
 **/
public class OrgContactListActivity extends BaseActivity implements Handler.Callback {

    /**
     * Organization id read from the "pid" extra in initData; when it is null or empty,
     * loadContacts sends nothing and the list stays empty.
     */
    private String pid;

    /**
     * Trimmed search text sent as the "name" parameter; it is reset to an empty string whenever
     * the input is blank or only whitespace.
     */
    private String searchName = "";

    /**
     * 列表
     */
    private ListView listView;

    private TextView titleView;

    /**
     * 返回按钮
     */
    private Button backButton;

    /**
     * 查询条件
     */
    private EditText queryInput;

    /**
     * 联系人列表的Adapter
     */
    private OrgContactAdapter adapter = new OrgContactAdapter(this);

    /**
     * 监听搜索输入框内容变化
     */
    private TextWatcher searchWatcher;

    /**
     * Token of the newest request, compared by each callback with its own token; the starting
     * value never equals a random UUID string, so no callback can match it.
     */
    private String transactionId = "invalid_search_transaction";

    /**
     * 通讯录列表界面初始化
     */
    @Override
    protected final void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        // Title comes from the "orgname" extra that launch puts into the intent.
        titleView.setText(intent.getStringExtra("orgname"));

        listView = (ListView) findViewById(R.id.org_contact_info_list);
        backButton = (Button) findViewById(R.id.back_btn);
        queryInput = (EditText) findViewById(R.id.query_condition);

        // The back button shares backClickListener, which finishes the activity.
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_org_contact_list;
    }

    /**
     * 通讯录列表界面数据初始化
     */
    @Override
    protected final void initData() {
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");

        // The adapter starts with an empty list that later responses clear and refill in place
        // through getItems().
        adapter.setItems(new ArrayList<ContactOrganization>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The spinner is shown only when loadContacts will really send a request, because a
        // skipped request would have no callback to dismiss it.
        if (!TextUtils.isEmpty(pid)) {
            showProgress(getResources().getString(R.string.loading));
        }

        loadContacts();
    }

    private void loadContacts() {
        if (!TextUtils.isEmpty(pid)) {

            // The anonymous HashMap subclass fills its entries in an instance initializer; pid and
            // searchName are read at the moment it is built.
            @SuppressWarnings("serial")
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("pid", pid);
                    put("name", searchName);
                }
            };

            // 只处理最近一次请求的结果
            final String token = UUID.randomUUID().toString();
            transactionId = token;
            ContactService.loadContacts(this, params,
                    new ContactService.ContactListCallback() {

                        @Override
                        public void onLoaded(List<ContactOrganization> orgList) {
                            // Example: typing "a" then "ab" sends request A and then B, and
                            // transactionId becomes B's token; if A's answer arrives last, this
                            // check drops it and the list keeps B's result.
                            if (token.equals(transactionId)) {
                                dismissProgress();
                                // A null list leaves the previous items on screen, though the
                                // spinner is still dismissed.
                                if (orgList != null) {
                                    adapter.getItems().clear();
                                    adapter.getItems().addAll(orgList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (token.equals(transactionId)) {
                                dismissProgress();
                                // An empty error message gives no toast, but the spinner is still
                                // dismissed above.
                                if (!TextUtils.isEmpty(error)) {
                                    Toast.makeText(OrgContactListActivity.this, error, Toast.LENGTH_SHORT)
                                            .show();
                                }

                            }
                        }
                    });
        }
    }

    @Override
    protected final void initListeners() {
        searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: input "  " trims to a length of 0, so searchName stays "", while " li "
                // becomes "li".
                searchName = "";
                if (s.toString().trim().length() > 0) {
                    searchName = s.toString().trim();
                }
                // No delay is applied, so every keystroke sends a request; the token check keeps
                // only the newest answer.
                loadContacts();
            }
        };
        queryInput.addTextChangedListener(searchWatcher);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactOrganization org = (ContactOrganization) parent.getItemAtPosition(position);
            // Only entries whose leaf flag equals "N", in any letter case, open a deeper list;
            // taps on other entries do nothing.
            if ("N".equalsIgnoreCase(org.getIsLeaf())) {
                launch(OrgContactListActivity.this, org);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled here; returning false leaves any message to the Handler's own
        // handleMessage.
        return false;
    }

    /**
     * Starts a new instance of this screen for org; initViews and initData read back the "orgname"
     * and "pid" extras set here.
     */
    public static void launch(Context ctx, ContactOrganization org) {
        Intent intent = new Intent(ctx, OrgContactListActivity.class);
        intent.putExtra("pid", org.getOrgId());
        intent.putExtra("orgname", org.getOrgName());
        ctx.startActivity(intent);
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
