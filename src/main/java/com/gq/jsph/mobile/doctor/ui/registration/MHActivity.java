/*
 * Wraps every subclass screen in a shared frame that has a title bar and a back button. onCreate
 * puts the frame in place and looks up the title view, back button and content container. The
 * overridden setContentView overloads then place each subclass layout inside that container
 * instead of the whole window. Because they write into contentContainer, they only work after this
 * class's onCreate has run. The back button calls goBack, which runs the normal back-press
 * handling.
 */
package com.gq.jsph.mobile.doctor.ui.registration;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;

public abstract class MHActivity extends FragmentActivity {

    private LayoutInflater inflater;
    private TextView titleView;
    private Button backButton;
    private FrameLayout contentContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is needed here because the overridden setContentView would try to add the frame
        // into contentContainer, which is still null at this point.
        super.setContentView(R.layout.activity);

        inflater = getLayoutInflater();

        titleView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.back_btn);
        // clickListener is a field initializer, so it already exists when onCreate runs.
        backButton.setOnClickListener(clickListener);

        contentContainer = (FrameLayout) findViewById(R.id.content_container);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            final int vid = view.getId();
            switch (vid) {
            case R.id.back_btn:
                goBack();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void setContentView(final int layoutResId) {
        // With attachToRoot set to true, the inflated tree is added to the container. Repeated
        // calls stack more children in the FrameLayout instead of replacing the earlier ones.
        inflater.inflate(layoutResId, contentContainer, true);
    }

    @Override
    public void setContentView(final View view) {
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams parameters) {
        contentContainer.addView(view, parameters);
    }

    protected final void goBack() {
        onBackPressed();
    }
}
