/*
 * Wraps an AutoCompleteTextView and an anchor image, inflated from a layout, into a drop-down box
 * whose anchor click re-runs the text view's completion. Non-public members of
 * AutoCompleteTextView are reached through reflection. The fields are looked up once per class in
 * a static block, and the change hooks are looked up on each trigger.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.utils.reflection.FieldAccessor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ComboBox<T> extends FrameLayout{
	private AutoCompleteTextView textView;
    private ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>();
	/**
	 * Looked up once per class; if either lookup fails, the stack trace is printed and the field
	 * stays null.
	 */
	static private Field thresholdField;
	static private Field blockCompletionField;
	private static ValueConverter<Object> DEFAULT_CONVERTER = new ValueConverter<Object>(){};
	private static ValueMatcher<Object> DEFAULT_MATCHER = new ValueMatcher<Object>(){};
	private ValueConverter<T> converter = (ValueConverter<T>) DEFAULT_CONVERTER;
	private ValueMatcher<T> matcher = (ValueMatcher<T>)DEFAULT_MATCHER; 
	/**
	 * Starts at -1.
	 */
	private int selectedIndex = -1;
	private DropdownListener listener;
	
	// private fields of AutoCompleteTextView, made accessible via reflection
	static{
		try {
			thresholdField = android.widget.AutoCompleteTextView.class.getDeclaredField("mThreshold");
			blockCompletionField = android.widget.AutoCompleteTextView.class.getDeclaredField("mBlockCompletion");
			AccessibleObject.setAccessible(new AccessibleObject[]{blockCompletionField, thresholdField}, true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	public ComboBox(Context context) {
		super(context);
		setupView(context);
	}

	/**
	 * Both the two-argument constructor and this one build the content here.
	 */
	@SuppressLint("NewApi")
	public ComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupView(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// every constructor has already set the content up
		if (textView == null) {
			setupView(getContext());
		}
	}
	
	public ComboBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Inflates the layout without a parent and adds it as the only child, so the text view and the
	 * anchor fill this frame.
	 */
	private void setupView(Context context){
		View contentView = View.inflate(context, R.layout.combobox_layout, null);
		textView = (AutoCompleteTextView)contentView.findViewById(R.id.autotextview);
		ImageView imageView = (ImageView) contentView.findViewById(R.id.anchor);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Clicking the anchor behaves like an edit of the text.
				triggerTextChanged();
				if(listener != null){
				}
			}
		});
		addView(contentView);
	}
	
	/**
	 * Focuses the text view, then calls its non-public doBeforeTextChanged and doAfterTextChanged
	 * hooks in that order, as a real text change would. If a hook cannot be found, the stack trace
	 * is printed and nothing else happens.
	 */
	public final void triggerTextChanged(){
		try {
			textView.requestFocus();
			FieldAccessor.findMethod("doBeforeTextChanged", AutoCompleteTextView.class, (Class[]) null).invoke(textView, null);
			FieldAccessor.findMethod("doAfterTextChanged", AutoCompleteTextView.class, (Class[]) null).invoke(textView, null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public interface DropdownListener{
	}
	
	public interface ValueConverter<T>{
	}

	public interface ValueMatcher<T>{
	}
}
