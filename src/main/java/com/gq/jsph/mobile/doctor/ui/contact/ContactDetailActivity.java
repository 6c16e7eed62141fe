/*
 * Shows one contact's name, department and four phone numbers, and opens the dialer for a number
 * the user taps. start() puts the ContactEmployee into the intent under "contact_info". initData
 * reads it back and fills the text views that initViews looked up. An empty value, or the literal
 * string "null", is shown as blank text; for phone fields the dial icon also gets a disabled image
 * and setClickable(false).
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.umeng.analytics.MobclickAgent;

public class ContactDetailActivity extends BaseActivity {
	
	private Button backButton;
	private TextView titleView;
	
	private TextView nameView;
	private TextView departView;
	private TextView mobile1View;
	private TextView short1View;
	private TextView mobile2View;
	private TextView phoneView;
	
	private ImageView mobile1DialButton;
	private ImageView short1DialButton;
	private ImageView mobile2DialButton;
	private ImageView phoneDialButton;
	
	private ContactEmployee contactInfo;
	
	/**
	 * The key "contact_info" must match the one initData reads. The contact is passed as a
	 * Serializable extra and read back with getSerializableExtra.
	 */
	public static void start(Context context, ContactEmployee contactEmployee){
		Intent i = new Intent(context, ContactDetailActivity.class);
		i.putExtra("contact_info", contactEmployee);
		context.startActivity(i);
	}
	
	/**
	 * A single listener handles the back button and all four dial icons, choosing the action by
	 * view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.mobile_1_dial:
				// Each dial button reads its number from the matching text view, so it dials
				// whatever initData wrote there.
				dial(mobile1View.getText().toString());
				break;
			case R.id.short_1_dial:
				dial(short1View.getText().toString());
				break;
			case R.id.mobile_2_dial:
				dial(mobile2View.getText().toString());
				break;
			case R.id.phone_dial:
				dial(phoneView.getText().toString());
				break;
			default:
				break;
			}
		}
		
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		// Example: "123" becomes the URI "tel:123".
		private void dial(String phoneNumber) {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(intent);
		}
		
	};
	
	@Override
	protected final void initViews() {
		backButton = (Button) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.contact_info_detail));
		
		nameView = (TextView) findViewById(R.id.name_content);
		departView = (TextView) findViewById(R.id.depart_content);
		mobile1View = (TextView) findViewById(R.id.mobile_1_content);
		short1View = (TextView) findViewById(R.id.short_1_content);
		mobile2View = (TextView) findViewById(R.id.mobile_2_content);
		phoneView = (TextView) findViewById(R.id.phone_content);
		
		mobile1DialButton = (ImageView) findViewById(R.id.mobile_1_dial);
		short1DialButton = (ImageView) findViewById(R.id.short_1_dial);
		mobile2DialButton = (ImageView) findViewById(R.id.mobile_2_dial);
		phoneDialButton = (ImageView) findViewById(R.id.phone_dial);
		
		backButton.setOnClickListener(clickListener);
		mobile1DialButton.setOnClickListener(clickListener);
		short1DialButton.setOnClickListener(clickListener);
		mobile2DialButton.setOnClickListener(clickListener);
		phoneDialButton.setOnClickListener(clickListener);
	}

	/**
	 * Left empty because initViews already attaches every click listener.
	 */
	@Override
	protected final void initListeners() {
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_contact_detail;
	}

	@Override
	protected final void initData() {
		this.contactInfo = (ContactEmployee) getIntent().getSerializableExtra("contact_info");
		// Without the extra, the screen shows a toast and finishes without filling any view.
		if (contactInfo == null) {
			Toast.makeText(ContactDetailActivity.this, R.string.no_contact_info, Toast.LENGTH_LONG).show();
			finish();
		}else {
			
			// TextUtils.isEmpty covers both null and "", and the equals check also treats the
			// literal text "null" as missing. Example: "null" shows as blank.
			if (TextUtils.isEmpty(contactInfo.getEmpName()) || "null".equals(contactInfo.getEmpName())) {
				nameView.setText("");
			}else{
				nameView.setText(contactInfo.getEmpName());
			}
			
			if (TextUtils.isEmpty(contactInfo.getEmpOrgName()) || "null".equals(contactInfo.getEmpOrgName())) {
				departView.setText("");
			}else{
				departView.setText(contactInfo.getEmpOrgName());
			}
			
			// A missing number also switches its dial icon to the call_unable image and calls
			// setClickable(false) on it.
			if (TextUtils.isEmpty(contactInfo.getMobilePhone()) || "null".equals(contactInfo.getMobilePhone())) {
				mobile1View.setText("");
				mobile1DialButton.setImageResource(R.drawable.call_unable);
				mobile1DialButton.setClickable(false);
			}else{
				mobile1View.setText(contactInfo.getMobilePhone());
			}
			
			if (TextUtils.isEmpty(contactInfo.getVirtualPhone()) || "null".equals(contactInfo.getVirtualPhone())) {
				short1View.setText("");
				short1DialButton.setImageResource(R.drawable.call_unable);
				short1DialButton.setClickable(false);
			}else{
				short1View.setText(contactInfo.getVirtualPhone());
			}
			
			if (TextUtils.isEmpty(contactInfo.getMobilePhone2()) || "null".equals(contactInfo.getMobilePhone2())) {
				mobile2View.setText("");
				mobile2DialButton.setImageResource(R.drawable.call_unable);
				mobile2DialButton.setClickable(false);
			}else{
				mobile2View.setText(contactInfo.getMobilePhone2());
			}
			
			if (TextUtils.isEmpty(contactInfo.getFamilyPhone()) || "null".equals(contactInfo.getFamilyPhone())) {
				phoneView.setText("");
				phoneDialButton.setImageResource(R.drawable.call_unable);
				phoneDialButton.setClickable(false);
			}else{
				phoneView.setText(contactInfo.getFamilyPhone());
			}
		}
	}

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
