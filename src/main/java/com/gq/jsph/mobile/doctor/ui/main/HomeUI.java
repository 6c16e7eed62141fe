/*
 * Serves as the doctor's home screen. It shows a banner pager that advances itself every two
 * seconds, a grid of feature entries, a label for the bound patient, and settings and options
 * menus. onCreate builds all of these, then reads the update flag store: when the stored force
 * flag is set it shows an update dialog that cannot be cancelled, otherwise it starts a silent
 * update check in UpdateService. The force flag is read again on grid and settings clicks to block
 * patient-related screens. One Handler drives the banner loop through autoScrollRunnable, and one
 * shared click listener serves the screen, the force dialog and the settings dialog.
 */
package com.gq.jsph.mobile.doctor.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.IntentItem;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.database.UpdateFlagStore;
import com.gq.jsph.mobile.doctor.service.UpdateService;
import com.gq.jsph.mobile.doctor.ui.adapter.GridMenuAdapter;
import com.gq.jsph.mobile.doctor.ui.adapter.TitleImagePagerAdapter;
import com.gq.jsph.mobile.doctor.ui.choose.PatientDetailActivity;
import com.gq.jsph.mobile.doctor.ui.choose.PatientListActivity;
import com.gq.jsph.mobile.doctor.ui.consult.ConsultListActivity;
import com.gq.jsph.mobile.doctor.ui.contact.OrgContactMainActivity;
import com.gq.jsph.mobile.doctor.ui.document.NotifyDocumentListActivity;
import com.gq.jsph.mobile.doctor.ui.login.LoginActivity;
import com.gq.jsph.mobile.doctor.ui.login.UserChangePwdActivity;
import com.gq.jsph.mobile.doctor.ui.patient.PatientInfoListActivity;
import com.gq.jsph.mobile.doctor.ui.widget.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeUI extends Activity {

    private TextView patientInfoView;

    /**
     * Starts the home screen. With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeUI in the task comes
     * forward and the activities above it close, instead of a second copy being stacked.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, HomeUI.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    private TitleImagePagerAdapter pagerAdapter;
    /**
     * Posts autoScrollRunnable on the main thread. It is created first in onCreate so that
     * scheduleAutoScroll can use it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.home_ui);

        // Each banner page is a separate inflation of the same item layout, with its own
        // background image and caption.
        View bannerView1 = View.inflate(this, R.layout.viewpager_item2, null);
        bannerView1.setBackgroundResource(R.drawable.home_ad1);
        ((TextView) bannerView1.findViewById(R.id.title_text))
                .setText(R.string.moral_text);
        View bannerView2 = View.inflate(this, R.layout.viewpager_item2, null);
        bannerView2.setBackgroundResource(R.drawable.home_ad2);
        ((TextView) bannerView2.findViewById(R.id.title_text))
                .setText(R.string.civilization_text);

        View bannerView3 = View.inflate(this, R.layout.viewpager_item2, null);
        bannerView3.setBackgroundResource(R.drawable.home_ad3);
        ((TextView) bannerView3.findViewById(R.id.title_text))
                .setText(R.string.service_text);

        final int imageCount = 3;
        ArrayList<View> imageList = new ArrayList<View>(imageCount);
        imageList.add(bannerView1);
        imageList.add(bannerView2);
        imageList.add(bannerView3);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TitleImagePagerAdapter(imageList);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        pageIndicator.setViewPager(viewPager);
        // The off-screen limit equals the page count, so all three banners stay alive and the
        // pager never tears one down and re-inflates it while cycling.
        viewPager.setOffscreenPageLimit(imageCount);

        menuGrid = (GridView) findViewById(R.id.main_menu_grid);
        menuGrid.setOnItemClickListener(menuItemClickListener);
        menuAdapter = new GridMenuAdapter(this);
        menuGrid.setAdapter(menuAdapter);
        // Make every menu cell square, using the measured width of the first cell
        menuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // On API 16 and above the listener removes itself after the first pass. On older
                // versions it stays attached and squares the cells again on every layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Needs the grid to have at least one laid-out child. Every cell takes this width
                // as both its width and height, so a 200px first column gives 200x200 cells.
                final int columnWidth = menuGrid.getChildAt(0).getMeasuredWidth();

                int count = menuGrid.getChildCount();
                for (int i = 0; i < count; i++) {
                    menuGrid.getChildAt(i).setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
                }

            }
        });

        findViewById(R.id.layout_settings).setOnClickListener(buttonClickListener);
        patientInfoView = (TextView) findViewById(R.id.patient_info);
        TextView tv = (TextView) findViewById(R.id.login_btn);
        // The greeting string is a format pattern that receives the logged-in user's real name
        // from the stored account.
        tv.setText(String.format(getString(R.string.home_ui_doct_tip), PreferenceHelper.readUserAccount(this).getRealName()));

        // Items appear in the grid in this order. The settings entry carries a null intent, which
        // makes the item click handler open showSettingsDialog instead of starting an activity.
        ArrayList<IntentItem> items = new ArrayList<IntentItem>();
        items.add(new IntentItem(getString(R.string.home_grid_choose), R.drawable.menu_choose_selector,
                new Intent(this, PatientListActivity.class)));

        items.add(new IntentItem(getString(R.string.home_grid_patient_info), R.drawable.menu_info_selector,
                new Intent(this, PatientInfoListActivity.class)));

        items.add(new IntentItem(getString(R.string.home_grid_notify), R.drawable.menu_doc_notify_selector,
                new Intent(this, NotifyDocumentListActivity.class)));
        items.add(new IntentItem(getString(R.string.home_grid_contact), R.drawable.menu_contact_selector,
                new Intent(this, OrgContactMainActivity.class)));

        items.add(new IntentItem(getString(R.string.home_grid_consult), R.drawable.menu_consult_selector,
                new Intent(this, ConsultListActivity.class)));


        items.add(new IntentItem(getString(R.string.home_grid_set), R.drawable.menu_set_selector,
                null));
        menuAdapter.setItems(items);

        // Starts the banner loop, so the first page change comes two seconds after creation.
        scheduleAutoScroll();

        showPatientInfo(PreferenceHelper.readPatient(this));

        // A forced update blocks normal use: the dialog cannot be cancelled, and both of its
        // buttons end this activity.
        if (isForceUpdate()) {
            forceUpdateDialog = new AlertDialog.Builder(this).create();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_update_force, null, false);
            Button btnCancel = (Button) dialogView.findViewById(R.id.bt_update_cancel);
            btnCancel.setOnClickListener(buttonClickListener);
            Button btnDo = (Button) dialogView.findViewById(R.id.bt_update_do);
            btnDo.setOnClickListener(buttonClickListener);
            TextView forceInfo = (TextView) dialogView.findViewById(R.id.tv_force_info);
            forceInfo.setVisibility(View.VISIBLE);
            Map<String, String> verInfo = new HashMap<String, String>();

            UpdateFlagStore store = new UpdateFlagStore(this);
            store.open();
            // The version code and description come from the update flag store and are shown in
            // the dialog.
            Cursor cursor = store.queryUpdateFlags();
            verInfo.put("version",
                    cursor.getString(cursor.getColumnIndex("VERSION_CODE")));
            verInfo.put("desc",
                    cursor.getString(cursor.getColumnIndex("UPDATE_DESC")));
            cursor.close();
            store.close();
            ((TextView) dialogView.findViewById(R.id.tv_version_num)).setText(verInfo.get("version"));
            ((TextView) dialogView.findViewById(R.id.tv_update_intro)).setText(verInfo.get("desc"));
            forceUpdateDialog.setView(dialogView, 0, 0, 0, 0);
            forceUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            forceUpdateDialog.setCancelable(false);
            forceUpdateDialog.show();
        } else {
            // Without a forced update, the update service starts in silent mode. The settings
            // dialog's update button starts it with isSilent set to false instead.
            Intent intent = new Intent(getApplicationContext(), UpdateService.class);
            intent.putExtra("isSilent", true);
            intent.setAction("UpdateService.START");
            startService(intent);
        }
    }

    /**
     * Opens the flag store, reads the IS_FORCE column, and closes both the cursor and the store
     * before returning. Only the text value "2" counts as forced; when the query returns no rows
     * the default is kept and the result is false. It is called on every guarded click, so each
     * check is a fresh database read.
     */
    final boolean isForceUpdate() {
        UpdateFlagStore flagStore = new UpdateFlagStore(this);
        flagStore.open();
        Cursor resultFlagCursor = flagStore.queryUpdateFlagColumn("IS_FORCE");
        String resultFlag = "";
        if (resultFlagCursor.getCount() > 0)
            resultFlag = resultFlagCursor.getString(resultFlagCursor.getColumnIndex("IS_FORCE"));
        resultFlagCursor.close();
        flagStore.close();
        return resultFlag.equals("2");
    }

    /**
     * Opens the bound patient's detail screen when a patient is stored in preferences, otherwise
     * the patient list so one can be chosen.
     */
    protected final void openPatientScreen() {
        Detail patient = PreferenceHelper.readPatient(HomeUI.this);
        if (patient == null) {
            PatientListActivity
                    .start(HomeUI.this);
        } else {
            PatientDetailActivity
                    .start(HomeUI.this,
                            patient);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the self-rescheduling banner loop, which would
        // otherwise keep posting after the activity is gone.
        handler.removeCallbacks(autoScrollRunnable);
    }

    private Runnable autoScrollRunnable = new Runnable() {
        public void run() {
            // pageIndex keeps counting up and the modulo maps it onto a page, so with three pages
            // the order is 0, 1, 2, 0, 1 and so on. The index is read before it is incremented, so
            // the first tick shows page 0.
            viewPager.setCurrentItem(pageIndex++ % pagerAdapter.getCount());
            // Resets the counter at Integer.MAX_VALUE so the increment never wraps to a negative
            // value, which would make the modulo give a negative page index.
            if (pageIndex >= Integer.MAX_VALUE) {
                pageIndex = 0;
            }
            // Each run schedules the next one, which gives a two-second loop until onDestroy
            // removes it.
            scheduleAutoScroll();
        }
    };
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves views on the screen, in the force update dialog and in the
            // settings dialog, and tells them apart by view id.
            switch (v.getId()) {
                // These three ids fall through into one branch. During a forced update they only
                // show a toast.
                case R.id.patient_name:
                case R.id.layout_settings:
                case R.id.patient_card: {
                    if (isForceUpdate()) {
                        Toast.makeText(HomeUI.this, R.string.old_version_unused, Toast.LENGTH_SHORT).show();
                    } else {
                        openPatientScreen();
                    }
                }
                break;
                case R.id.bt_update_cancel: {
                    if (forceUpdateDialog != null
                            && forceUpdateDialog.isShowing()) {
                        forceUpdateDialog.dismiss();
                    }
                    // Cancelling a forced update closes the home screen rather than leaving it
                    // usable.
                    finish();
                }
                break;
                case R.id.bt_update_do: {
                    if (forceUpdateDialog != null
                            && forceUpdateDialog.isShowing()) {
                        forceUpdateDialog.dismiss();
                    }
                    Intent intent = new Intent(getApplicationContext(),
                            UpdateService.class);
                    // Passes isOnlyDownload to the update service, and then the activity finishes.
                    intent.putExtra("isOnlyDownload", true);
                    intent.setAction("UpdateService.START");
                    startService(intent);
                    finish();
                }
                break;
                case R.id.home_set_change_pwd: {
                    settingsDialog.dismiss();
                    Intent intent = new Intent(HomeUI.this, UserChangePwdActivity.class);
                    // Request code 1000002 is matched in onActivityResult, where a successful
                    // password change sends the user back to login.
                    startActivityForResult(intent, 1000002);
                    break;
                }
                case R.id.home_set_cancel: {
                    settingsDialog.dismiss();
                    break;
                }
                case R.id.home_set_update: {
                    settingsDialog.dismiss();
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.new_version_checking,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(HomeUI.this,
                            UpdateService.class);
                    intent.setAction("UpdateService.START");
                    intent.putExtra("isSilent", false);
                    startService(intent);
                    break;
                }
                case R.id.home_set_logout: {
                    settingsDialog.dismiss();
                    // Logout clears the stored login state before the login screen opens, and this
                    // screen then finishes.
                    PreferenceHelper.clearLoginState(HomeUI.this);
                    LoginActivity.start(HomeUI.this);
                    finish();
                    break;
                }
            }
        }
    };
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IntentItem item = (IntentItem) menuAdapter.getItem(position);
            // During a forced update, the choose, patient info, notification and contact entries
            // are blocked by comparing the item title with their strings. Consult and settings
            // stay usable.
            if (isForceUpdate() && item != null && (getString(R.string.home_grid_choose).equals(item.title)
                    || getString(R.string.home_grid_patient_info).equals(item.title)
                    || getString(R.string.home_grid_notify).equals(item.title)
                    || getString(R.string.home_grid_contact).equals(item.title))) {
                Toast.makeText(HomeUI.this, R.string.old_version_unused, Toast.LENGTH_SHORT).show();
            } else if (item != null && item.intent != null) {
                // Routing is decided by the target class name of the item's explicit intent.
                String className = item.intent.getComponent().getClassName();
                Detail patient = PreferenceHelper.readPatient(HomeUI.this);
                // Patient info needs a bound patient. Without one, the user sees a toast and is
                // sent to the patient list.
                if (className.equals(PatientInfoListActivity.class.getName()) && patient == null) {
                    Toast.makeText(HomeUI.this, R.string.patient_data_null, Toast.LENGTH_LONG).show();
                    PatientListActivity.start(HomeUI.this);
                } else if (className.equals(PatientListActivity.class.getName())) {
                    PatientListActivity.start(HomeUI.this);
                } else {
                    try {
                        startActivity(item.intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("HomeUI", "no match activity");
                    }
                }
            } else if (item != null && getString(R.string.home_grid_set).equals(item.title)) {
                showSettingsDialog();
            }
        }
    };
    /**
     * Banner counter for autoScrollRunnable. It only grows, and is reset when it reaches
     * Integer.MAX_VALUE.
     */
    private int pageIndex;
    /**
     * Set only when a forced update is pending. It stays null otherwise, which is why the dialog
     * button branches check it first.
     */
    private AlertDialog forceUpdateDialog;
    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;
    GridView menuGrid;
    private GridMenuAdapter menuAdapter;
    /**
     * Created on first use and reused every time after.
     */
    private AlertDialog settingsDialog;

    private void scheduleAutoScroll() {
        // The delay between banner changes is 2000 ms.
        handler.postDelayed(autoScrollRunnable, 2000);
    }

    private void showSettingsDialog() {
        // Built only once. Its buttons use the shared click listener, whose branches dismiss the
        // dialog before acting.
        if (settingsDialog == null) {
            settingsDialog = new AlertDialog.Builder(this).create();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_home_set, null, false);
            dialogView.findViewById(R.id.home_set_cancel).setOnClickListener(buttonClickListener);
            dialogView.findViewById(R.id.home_set_change_pwd).setOnClickListener(buttonClickListener);
            dialogView.findViewById(R.id.home_set_update).setOnClickListener(buttonClickListener);
            dialogView.findViewById(R.id.home_set_logout).setOnClickListener(buttonClickListener);
            settingsDialog.setView(dialogView, 0, 0, 0, 0);
        }
        settingsDialog.show();
    }

    private void showPatientInfo(Detail patient) {
        // With a bound patient, the label shows the name and bed number separated by a space, with
        // its icon removed. Otherwise it shows a choose-patient prompt with an icon.
        if (patient != null) {
            patientInfoView.setCompoundDrawables(null, null, null, null);
            patientInfoView.setText(new StringBuilder().append(patient.getPatientName()).append(" ").append(patient.getBedNo()));
        } else {
            Drawable img = getResources().getDrawable(R.drawable.home_choose_btn);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set to its minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            patientInfoView.setCompoundDrawables(img, null, null, null);
            patientInfoView.setText(R.string.home_choose_patient);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are the ones handled in onMenuItemSelected: update check, logout and
        // exit.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_update);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_logout);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.exit);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Toast.makeText(getApplicationContext(),
                        R.string.new_version_checking,
                        Toast.LENGTH_SHORT).show();
                UpdateService.start(getApplicationContext());
                break;
            case 2:
                // Logout and exit both ask for confirmation. The int chooses the message and the
                // action taken on OK.
                showConfirmDialog(0);
                break;
            case 3:
                showConfirmDialog(1);
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Type 0 means logout and type 1 means exit. Any other value shows a dialog with no message,
     * and its OK only dismisses.
     */
    private void showConfirmDialog(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(HomeUI.this).create();
        dialog.setTitle(getResources().getString(R.string.tip_title));
        switch (type) {
            case 0:
                dialog.setMessage(getResources().getString(R.string.ensure_logout));
                break;
            case 1:
                dialog.setMessage(getResources().getString(R.string.ensure_exit));
                break;
            default:
                break;
        }
        dialog.setButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface currentDialog,
                                        int which) {
                        currentDialog.dismiss();
                        switch (type) {
                            case 0:
                                PreferenceHelper.clearLoginState(HomeUI.this);
                                LoginActivity.start(HomeUI.this);
                                finish();
                                break;
                            case 1:
                                // Exit ends the whole process, not only this activity.
                                System.exit(0);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setButton2(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface currentDialog,
                                        int which) {
                        currentDialog.dismiss();
                    }
                });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 打开Activity回掉
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Request code 1000001 returns a chosen patient. Its fields are written to the "data"
        // preferences with the bind flag set, and then it is shown in the label.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000001) {
            Detail patient = (Detail) data.getSerializableExtra("patient_info");
            SharedPreferences sharedPreferences = getSharedPreferences("data",
                    MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("patient_name", patient.getPatientName());
            edit.putString("patient_cardno", patient.getCardNo());
            edit.putString("patient_inhospitalno", patient.getInHospitalNo());
            edit.putString("patient_bedno", patient.getBedNo());
            edit.putBoolean("bind_patient", true);
            edit.commit();

            showPatientInfo(patient);
        }
        // A successful password change (request 1000002) clears the login state and requires a
        // fresh login.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000002) {
            PreferenceHelper.clearLoginState(this);
            LoginActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent. The calls are paired across onResume
        // and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
