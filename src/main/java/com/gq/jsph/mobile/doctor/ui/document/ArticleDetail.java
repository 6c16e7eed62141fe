/*
 * Shows one notice passed in under the "artical_detail" extra: its title, author, a reformatted
 * publish date, and the HTML body in an ArticleWebView. An attachment bar opens
 * DownloadListActivity for the same article. When no article arrives, the layout is shown but
 * nothing is bound and no listeners are set. onResume and onPause report the screen to the
 * MobclickAgent analytics session in matching pairs.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.widget.ArticleWebView;
import com.gq.jsph.mobile.doctor.ui.widget.SwitchView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleDetail extends Activity {

    Article article;
    
    private SwitchView switchView;
    private ArticleWebView webView;
    private View rootView;
    private RelativeLayout attachmentLayout;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This key must match the one NotifyDocumentListActivity writes; a missing extra yields
        // null.
        article = (Article) intent.getSerializableExtra("artical_detail");

        rootView = View.inflate(ArticleDetail.this, R.layout.artical_content, null);
        setContentView(rootView);

        if (article != null) {
        	switchView = (SwitchView) this.findViewById(R.id.switchview);
        	// The web view lives inside the switch view's left page, so it is looked up there
        	// rather than on the activity.
        	contentView = switchView.getLeftView(); // 内容页面布局;
        	
        	webView = (ArticleWebView) contentView.findViewById(R.id.webview);
        	attachmentLayout = (RelativeLayout) findViewById(R.id.download_attachment);
        	// The bar is made visible only when there are attachment names. It is never hidden
        	// here, so otherwise it keeps the visibility set in the layout.
        	if (!TextUtils.isEmpty(article.getAttachmentNames()))
        	{
        		attachmentLayout.setVisibility(View.VISIBLE);
        	}
        	
        	//标题,作者,发布时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            // The date is converted from the slash form yyyy/MM/dd to the yyyy年MM月dd日 form. If
            // parsing throws for any reason, dateLabel stays null and the raw date string is shown
            // instead.
            String dateLabel = null;
            try {

                Date date = sdf.parse(article.getDate());
                dateLabel = sdf2.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.article_detail));
            ((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
            ((TextView) findViewById(R.id.author)).setText(String.format(this.getResources().getString(R.string.bord_publisher),article.getAuthor()));
            ((TextView) findViewById(R.id.publishdate)).setText(dateLabel == null ? article.getDate() : dateLabel);
            
            attachmentLayout.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
					intent.setClass(ArticleDetail.this, DownloadListActivity.class);
					// Passes the full article under "ArticalDetail", the key DownloadListActivity
					// reads.
					intent.putExtra("ArticalDetail", article);
					startActivity(intent);
    			}
    		});
    		
    		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
    		
            if (article == null) {

                Toast.makeText(this, R.string.load_bord_failed, Toast.LENGTH_SHORT).show();
                this.finish();
            }

            webView.setVisibility(View.VISIBLE);
            // The content is loaded as HTML with no base URL, and a null body becomes an empty
            // page.
            webView.loadDataWithBaseURL(null, article.getContent() == null ? "" : article.getContent(), "text/html", "UTF8", null);
        }
    }

    @Override
    protected void onDestroy() {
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
