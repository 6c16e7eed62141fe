/*
 * Shows one user's salary for a chosen month: name, work number and number lines, plus a grid of
 * "label:value" salary lines. initListeners reads the stored account, puts UserName and the month
 * under kjKey into requestParams, and creates a SalaryCallback, which sends the request at once.
 * The reply comes back through apiClient to requestCallback, which fills the header views and
 * swaps in a new item list for the adapter. initListeners needs date from initViews, and the reply
 * handler needs adapter from initData, so these steps must have run before a reply is delivered.
 * Choosing a date in the picker rewrites the month entry and sends a fresh request with the same
 * map.
 */
package com.gq.jsph.mobile.doctor.ui.salary;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.AddressInfo;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SalaryActivity extends BaseActivity implements View.OnClickListener {

    TextView dateView;
    private TextView nameView;
    private TextView workNumberView;
    private TextView numberView;
    private GridView salaryGrid;
    private List<String> salaryItems;

    private DatePickerDialog datePickerDialog;
    SimpleDateFormat monthFormat;
    private Date date;
    ResultHandler apiClient;
    private String userHeader;
    private SalaryAdapter adapter;
    HashMap<String, String> requestParams;

    /**
     * Starts at the current time and keeps the last picked date. The picker dialog takes its
     * initial year, month and day from it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * The yyyyMM month is stored under this key in requestParams, and SalaryCallback reads the
     * same literal key back out.
     */
    String kjKey = "strKJ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.home_grid_salary);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.img_date).setOnClickListener(this);

        dateView = (TextView) findViewById(R.id.date);
        nameView = (TextView) findViewById(R.id.name);
        workNumberView = (TextView) findViewById(R.id.work_number);
        numberView = (TextView) findViewById(R.id.number);
        salaryGrid = (GridView) findViewById(R.id.list_salary);
        long time = System.currentTimeMillis();
        // The displayed month is a four-digit year, a dash, then a two-digit month. Day and time
        // are dropped.
        monthFormat = new SimpleDateFormat("yyyy-MM");
        date = new Date(time);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_salary;
    }

    @Override
    protected final void initListeners() {

        apiClient = new ResultHandler(requestCallback);
        salaryItems = new ArrayList<String>();
        requestParams = new HashMap<String, String>();
        UserAccount userInfo = PreferenceHelper.readUserAccount(this);
        userHeader = String.format("%1$s:%2$s", "姓名", userInfo.getUserName());
        requestParams.put("UserName", userInfo.getUserName());
        // The request month uses "yyyyMM" with no dash, so it differs from the text shown in
        // dateView.
        requestParams.put(kjKey, new SimpleDateFormat("yyyyMM").format(date));

        // The constructor starts the HTTP thread straight away. The instance is handed to the
        // thread as its callback and is not stored here.
        new SalaryCallback(apiClient, requestParams, this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected final void initData() {
        dateView.setText(monthFormat.format(date));
        nameView.setText(userHeader);
        workNumberView.setText("5211585");
        numberView.setText("354112");
        adapter = new SalaryAdapter();
        salaryGrid.setAdapter(adapter);

        // This progress indicator is dismissed by whichever of the three listener methods fires
        // first for the reply.
        showProgress(getString(R.string.loading));
    }

    private ResultHandler.ResultListener requestCallback = new ResultHandler.ResultListener() {

        @Override
        public void onSuccess(Object obj) {
            dismissProgress();

            if (obj instanceof AddressInfo) {
                AddressInfo result = (AddressInfo) obj;
                if (result != null) {
                    // Status "1", taken from the reply's result element, means success. Any other
                    // value empties the grid and shows the server's msg text instead.
                    if ("1".equals(result.status)) {
                        nameView.setText(result.getName());
                        workNumberView.setText(result.getWorkNumber());
                        numberView.setText(result.getNumber());
                        // This replaces the list reference rather than copying into it. The
                        // adapter reads the salaryItems field on every call, so
                        // notifyDataSetChanged picks up the new list.
                        salaryItems = result.getSalaryItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Clears whichever list is current, which may be the list from an earlier
                        // successful reply.
                        salaryItems.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(SalaryActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onParseError() {
            dismissProgress();
            Toast.makeText(SalaryActivity.this, R.string.parse_data_failed, Toast.LENGTH_LONG).show();
            Log.d("TAG", "onParseFailed");
        }

        @Override
        public void onNetworkError() {
            dismissProgress();
            Toast.makeText(SalaryActivity.this, R.string.net_connect_failed, Toast.LENGTH_LONG).show();
            Log.d("TAG", "onConnectFailed");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.img_date:
            // The dialog is built only on the first click and reused after that. Its starting
            // values come from calendar as it was at that first click.
            if (datePickerDialog == null) {
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year and month reach the two formats. The day is set as well so
                        // that calendar holds the full picked date for the next use.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateView.setText(monthFormat.format(calendar.getTime()));
                        requestParams.put(kjKey, new SimpleDateFormat("yyyyMM").format(calendar.getTime()));
                        // Every pick sends another request, and replies to earlier picks still
                        // arrive at the same requestCallback.
                        new SalaryCallback(apiClient, requestParams, SalaryActivity.this);
                        showProgress(getString(R.string.loading));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            datePickerDialog.show();
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // hide the picker's day field (its place among the fields follows the locale)
            if (datePicker != null) {
                // The id of the picker's day field is looked up at runtime from the platform's own
                // resources, by the name "day".
                int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
                datePicker.findViewById(dayId).setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads salaryItems directly on every call, so the grid shows whatever list the activity field
     * currently holds.
     */
    final class SalaryAdapter extends BaseAdapter {

        @Override
        public final View getView(final int position, View view, final ViewGroup parent) {
            if (view == null) {
                // Recycled views are reused as they are. New ones are plain TextViews created with
                // this activity as context.
                view = new TextView(SalaryActivity.this);
            }
            ((TextView) view).setTextColor(Color.BLACK);
            ((TextView) view).setText(salaryItems.get(position));
            return view;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final Object getItem(final int position) {
            return salaryItems == null ? 0 : salaryItems.get(position);
        }

        @Override
        public final int getCount() {
            return salaryItems == null ? 0 : salaryItems.size();
        }
    }
}
