/*
 * Shows one consultation request as labelled lines of text. Callers open it through start, which
 * puts the ConsultItem into the Intent as a Serializable extra; onCreate reads it back under the
 * same key and joins the lines with newlines. The back button only finishes the screen, and resume
 * and pause are reported to MobclickAgent.
 */
package com.gq.jsph.mobile.doctor.ui.consult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 会诊申请详情
 */
public class ConsultDetailActivity extends Activity {

	private static final String KEY_CONSULT = "consult";

	public static void start(Context context, ConsultItem item) {
		Intent intent = new Intent(context, ConsultDetailActivity.class);
		intent.putExtra(KEY_CONSULT, item);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_detail);
		((TextView) findViewById(R.id.title)).setText(R.string.consult_detail_title);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Requires the extra that start puts in; without it, item is null and the next line
		// throws. Any null field prints as "null", and the status shows its raw id, such as "状态:
		// 1".
		ConsultItem item = (ConsultItem) getIntent().getSerializableExtra(KEY_CONSULT);
		String[] lines = { "患者姓名: " + item.patientName, "床号: " + item.bedDesc,
				"科室: " + item.orgName, "性别: " + item.sex, "年龄: " + item.age,
				"诊断: " + item.diagnosis, "会诊类型: " + item.applyType,
				"状态: " + item.applyStatusId, "申请医生: " + item.empName,
				"联系电话: " + item.empPhone, "会诊要求: " + item.consultDemand,
				"会诊地点: " + item.locOrgAddress, "会诊申请时间: " + item.applyDate };
		((TextView) findViewById(R.id.consult_detail)).setText(android.text.TextUtils.join("\n", lines));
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
