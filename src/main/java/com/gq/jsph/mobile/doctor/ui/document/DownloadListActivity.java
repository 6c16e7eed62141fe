/*
 * Lists the attachments of the article passed under "ArticalDetail" so they can be downloaded. It
 * splits the article's comma-separated attachment names and URLs, pairs them by index into
 * DownloadInfo entries, and hands them to a DownloadListAdapter. The adapter is shown in a
 * pull-to-refresh list with pulling turned off. Without an article nothing is bound. The adapter
 * is unregistered when the activity is destroyed.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter;
import com.gq.jsph.mobile.doctor.utils.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity implements OnClickListener {
	private Article article;
	private TextView titleView;
	private Button backButton;
	private PullToRefreshListView listView;
	private DownloadListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = View.inflate(DownloadListActivity.this,
                R.layout.download_attachment_list, null);
        setContentView(root);
        
        Intent intent = getIntent();
        article = (Article) intent.getSerializableExtra("ArticalDetail");
        if (article != null)
        {
        	titleView = (TextView) findViewById(R.id.title);
        	backButton = (Button) findViewById(R.id.back_btn);
        	listView = (PullToRefreshListView) findViewById(R.id.attachment_list);
    		
        	adapter = new DownloadListAdapter(DownloadListActivity.this);
    		listView.setAdapter(adapter);
            // The attachment list is fixed for the article, so pull-to-refresh is disabled.
            listView.setMode(Mode.DISABLED);
            
            titleView.setText(getString(R.string.download_attachment));
            backButton.setOnClickListener(this);
            
            String attachmentNames = article.getAttachmentNames();
            String attachmentUrls = article.getAttachmentUrls();
            
            // 解析附件名和url
            String[] attachmentNameArray = attachmentNames.split(",");
        	// Both strings must be non-null, and the URL list needs at least as many entries as
        	// the name list, since entries are matched by index. For example, names "a.doc,b.pdf"
        	// with URLs "u1,u2" give two entries: a.doc with u1 and b.pdf with u2.
        	String[] attachmentUrlArray = attachmentUrls.split(",");
        	List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>(attachmentNameArray.length);
            for (int i = 0; i < attachmentNameArray.length; i++)
            {
            	DownloadInfo downloadInfo = new DownloadInfo();
            	downloadInfo.appId = attachmentNameArray[i];
				downloadInfo.fileName = attachmentUrlArray[i];
				// The name goes into appId and the URL into fileName. The tag joins the key prefix
				// FileUtils derives from the URL with the name, and setDownloadUrl receives the
				// article date.
				downloadInfo.setTag(FileUtils.getFileKeyPrefix(attachmentUrlArray[i]) + attachmentNameArray[i]);
				downloadInfo.setDownloadUrl(article.getDate());
				downloadInfoList.add(downloadInfo);
            }
            
            adapter.addDownloadInfos(downloadInfoList);
        }
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.unregister();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

}
