/*
 * Binds Article items to list rows that show the title, author and date, plus an attachment icon.
 * Rows are recycled through a static holder kept in each view's tag, so the four child views are
 * looked up only when a row is first inflated.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;

/**
 * 新闻列表适配器。
 *
 */
public final class ArticleAdapter extends ItemListAdapter<Article> {

	public ArticleAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.notify_document_item_layout, null);
			holder = new ArticleViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.notice);
			holder.publisherView = (TextView) convertView.findViewById(R.id.publisher);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.attachIcon = (ImageView) convertView.findViewById(R.id.doc_list_item_att_icon);
			convertView.setTag(holder);
		} else {
			holder = (ArticleViewHolder) convertView.getTag();
		}

		Article article = items.get(position);
		holder.titleView.setText(article.getTitle());
		holder.publisherView.setText(article.getAuthor());
		holder.timeView.setText(article.getDate());
		// attachmentNames must be non-null here. The icon is made INVISIBLE rather than GONE, so
		// rows with and without attachments keep the same layout. Both branches set the
		// visibility, so a recycled row never keeps the previous item's icon state.
		if (article.getAttachmentNames().isEmpty())
		{
			holder.attachIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.attachIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	static final class ArticleViewHolder {
		TextView titleView;
		TextView publisherView;
		TextView timeView;
		ImageView attachIcon;
	}
}
