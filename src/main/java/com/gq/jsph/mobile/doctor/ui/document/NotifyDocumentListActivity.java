/*
 * Shows the paged notice list for the logged-in user. onCreate sets up the list and adapter, shows
 * a loading dialog and requests the first page; each later page is requested by pulling from the
 * end. Results come back through a ResultHandler into callback. callback appends the articles,
 * advances the page, and closes the dialog and refresh indicator on every outcome. Tapping a row
 * opens ArticleDetail with that Article.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler.ResultListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyDocumentListActivity extends Activity implements OnClickListener {
	/**
	 * This is static, so it outlives a single activity instance. It is reset to 1 when the back
	 * button is pressed and in onDestroy, so a new screen starts from the first page.
	 */
	private static int pageNumber = 1;
	private ResultHandler request;

	private ProgressDialog loadingDialog;
	private PullToRefreshListView listView;
	private ArticleAdapter adapter;
	private ArrayList<Article> articles = new ArrayList<Article>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.innerdocument_layout);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.home_grid_notify));
		findViewById(R.id.back_btn).setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.documentlist);
		// Pulling stays off until the first non-empty page arrives.
		listView.setMode(Mode.DISABLED);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDocuments();
			}
			
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Article article = (Article) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.setClass(NotifyDocumentListActivity.this,
						ArticleDetail.class);
				intent.putExtra("artical_detail", article);
				startActivity(intent);
			}

		});
		adapter = new ArticleAdapter(this);
		adapter.setItems(articles);
		listView.setAdapter(adapter);
		
		request = new ResultHandler(callback);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.show();
		loadDocuments();
	}
	
	final void loadDocuments() {
		HashMap<String, String> param = new HashMap<String, String>();

		// With an empty user name, no request is sent and the dialog and refresh indicator are
		// closed at once.
		UserAccount account = PreferenceHelper.readUserAccount(this);
		//如果用户Id为空 
		if(account.getUserName().isEmpty()){
		    Toast.makeText(this, R.string.get_user_failed, Toast.LENGTH_SHORT).show(); 
		    loadingDialog.cancel();
		    listView.onRefreshComplete();
		}else{
    		param.put("LoginID", account.getUserName());
    		// The page comes from the static counter, so refreshing after an empty or failed page
    		// asks for the same page again.
    		param.put("Page", String.valueOf(pageNumber));
    		
    		new ArticleListRequest(request, param, getApplicationContext());
		}
	}
	
	private ResultListener callback = new ResultListener() {
		@Override
		public void onSuccess(Object object) {
			if(object != null && object instanceof ArticleList){
				ArticleList list = (ArticleList) object;
				// The page number advances only on a non-empty page. For example, after page 1
				// returns articles, pageNumber becomes 2 and pull-from-end loading is enabled. An
				// empty page shows a notice and leaves the number unchanged, and a null or
				// non-ArticleList object is ignored.
				if (!list.getArticles().isEmpty()) {
					articles.addAll(list.getArticles());
					adapter.notifyDataSetChanged();
					pageNumber++;
					listView.setMode(Mode.PULL_FROM_END);
				}else{
				    Toast.makeText(NotifyDocumentListActivity.this, R.string.no_bord, Toast.LENGTH_LONG).show();
				}
			}
			
			loadingDialog.cancel();
			listView.onRefreshComplete();
		}

		@Override
		public void onParseError() {
			loadingDialog.cancel();
			listView.onRefreshComplete();
			Toast.makeText(NotifyDocumentListActivity.this, 
					R.string.parse_data_failed, Toast.LENGTH_LONG).show();	
		}

		@Override
		public void onNetworkError() {
			loadingDialog.cancel();
			listView.onRefreshComplete();
			Toast.makeText(NotifyDocumentListActivity.this, 
					R.string.net_connect_failed, Toast.LENGTH_LONG).show();	
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			pageNumber = 1;
			break;

		}

	}

	@Override
	protected void onDestroy() {
		request.cancel(); 
		pageNumber = 1;
		super.onDestroy();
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
