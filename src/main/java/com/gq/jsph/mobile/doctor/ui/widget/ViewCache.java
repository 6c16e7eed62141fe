/*
 * Caches child views in a SparseArray kept as the parent view's tag, so repeated lookups by id
 * skip findViewById after the first one.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * <b>className：</b>ViewCache<br/>
 * <b>description：</b>通过SparseArray来存储视图组件，提高使用便利性<br/>
 */
public final class ViewCache {
	
	/**
     * 查找被缓存的view
     * 
     * @param view 
     * 	传入的view
     * @param id 
     * 	被查找的view id
     * @return T 
     * 	返回被查找到的view
     */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewWithCache(View view, int id){
		// The parent's tag must be unset or already hold this cache; a tag of any other type makes
		// this cast throw ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if(viewHolder == null){
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		
		View childView = viewHolder.get(id);
		if(childView == null){
			// A null result is stored too, but get cannot tell it from absence, so a missing id is
			// searched again on each call.
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		
		return (T)childView;
	}
}
