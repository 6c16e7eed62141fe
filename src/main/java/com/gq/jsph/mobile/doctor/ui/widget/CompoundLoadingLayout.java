/*
 * Overlays a loading view and a reload view in a frame and switches their visibility through a
 * small state machine. Each LoadingState constant carries its own apply step, and setState runs it
 * only when the state actually changes. A tap on the reload view moves the layout to RELOADING.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gq.jsph.mobile.doctor.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompoundLoadingLayout extends FrameLayout{
	private CopyOnWriteArrayList<LoadingCallback> callbacks = new CopyOnWriteArrayList<LoadingCallback>();
	private View loadingView;
	private View reloadView;
	/**
	 * Null until the first setState, so the first call always applies.
	 */
	private LoadingState state;
	
	public interface LoadingCallback {
	}
	
	public enum LoadingState {
		/**
		 * Leaves both views as they are.
		 */
		IDLE {
			@Override
			protected final void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				
			}
		},
		LOADING {
			@Override
            protected final void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				layout.loadingView.setVisibility(View.VISIBLE);
				layout.reloadView.setVisibility(View.GONE);
				for(LoadingCallback callback : callbacks){
				}
            }
		},
		LOAD_FAIL {
	        @Override
	        protected final void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				layout.loadingView.setVisibility(View.GONE);
				layout.reloadView.setVisibility(View.VISIBLE);
				for(LoadingCallback callback : callbacks){
				}
	        }
		},
		RELOADING {
			@Override
            protected final void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				layout.loadingView.setVisibility(View.VISIBLE);
				layout.reloadView.setVisibility(View.GONE);
				for(LoadingCallback callback : callbacks){	
				}
            }
		},
		LOAD_SUCCESSFUL {
			@Override
            protected final void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				// Hides the whole layout, not only its two children.
				layout.setVisibility(View.GONE);
				for(LoadingCallback callback : callbacks){
				}
            }
		};

		/**
		 * Receives the layout and its callback list; each constant sets the visibility for its own
		 * state.
		 */
		abstract void apply(CompoundLoadingLayout layout, CopyOnWriteArrayList<LoadingCallback> callbacks);
	}
	
	public CompoundLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CompoundLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompoundLoadingLayout(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		loadingView = View.inflate(getContext(), R.layout.loading_layout, null);
		reloadView = View.inflate(getContext(), R.layout.reload_layout, null);
		// Starts with the loading view showing and the reload view hidden.
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
            public final void onClick(View view) {
				setState(LoadingState.RELOADING);
            }
		});
		addView(loadingView);
		addView(reloadView);
	}
	
	public final void setState(LoadingState state){
		// Setting the same state again does nothing, so repeated taps during a reload do not
		// re-apply it.
		if(this.state != state){
			this.state = state;
			state.apply(this, callbacks);
		}
	}
}
