/*
 * Draws one circle per page of a bound ViewPager, with a filled circle marking the current page,
 * and lets the user change pages by tapping or dragging on it. setViewPager must be called before
 * anything is drawn or touched, because it registers this view as the pager's page-change
 * listener. The pager's scroll callbacks then update currentPage, positionOffset and selectedPage
 * and trigger redraws. onDraw and onMeasure lay circles along a long axis and a short axis, chosen
 * by orientation. Touches become pager page changes or fake drags, and only the current page is
 * saved and restored with the view state.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.gq.jsph.mobile.doctor.R;

public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Circle radius in pixels; centres are spaced 3 × radius apart, so neighbours leave a gap of
	 * one radius between them.
	 */
	private float          radius;
	private final Paint    pageFillPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint    strokePaint       = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint    selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Page the pager is scrolled from, updated on every scroll frame; a tap moves one page either
	 * side of it.
	 */
	private int            currentPage;
	/**
	 * Page last settled through onPageSelected or a restore; the filled circle uses it only when
	 * snap is on.
	 */
	private int            selectedPage;
	private ViewPager      pager;
	private int            orientation;
	/**
	 * Set on ACTION_DOWN, and -1 while no pointer is tracked.
	 */
	private float          lastMotionX     = -1;
	private int            activePointerId = -1;
	/**
	 * Fraction from 0 to 1 of the way from currentPage to the next page, as the pager reports it.
	 */
	private float          positionOffset;
	/**
	 * Last pager scroll state; onPageSelected reads it to decide whether to move the filled
	 * circle.
	 */
	private int            scrollState;
	private ViewPager.OnPageChangeListener pageListener;
	private boolean              centered;
	private boolean              snap;
	private boolean              isDragging;
	private int                  touchSlop;

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor no resources or attributes are read, so the paints keep their
		// defaults and radius stays 0.
		if (isInEditMode()) {
			return;
		}

		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		// Each attribute falls back to the resource default read above.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		centered = a != null && a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
		pageFillPaint.setStyle(Paint.Style.FILL);
		pageFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		selectedFillPaint.setStyle(Paint.Style.FILL);
		selectedFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}

		// Every attribute is read above this line; the TypedArray is returned to the framework
		// here and must not be used afterwards.
		a.recycle();

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Distance in pixels a touch must move before it counts as a drag rather than a tap.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// Takes its default style from the theme attribute vpiCirclePageIndicatorStyle.
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null) {
			return;
		}

		// The count is read on every draw, so a change in the adapter shows on the next
		// invalidate.
		final int count = pager.getAdapter().getCount();
		if (count == 0) {
			return;
		}

		// If the adapter now has fewer pages than the tracked page, the pager is moved to the last
		// page and the indicator is redrawn on the next pass. For example, with count 3 and
		// currentPage 4, page 2 is selected.
		if (currentPage >= count) {
			final int lastPage = count - 1;
			if (pager == null) {
				throw new IllegalStateException("ViewPager has not been bound.");
			}
			pager.setCurrentItem(lastPage);
			currentPage = lastPage;
			invalidate();
			return;
		}

		final int longSize;
		final int longPaddingBefore;
		final int longPaddingAfter;
		final int shortPaddingBefore;
		// The long axis runs along the row of circles and the short axis across it. Orientation
		// decides which of width and height, and which padding, belong to each axis.
		if (orientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		final float threeRadius = this.radius * 3;
		final float shortOffset = shortPaddingBefore + this.radius;
		float longOffset = longPaddingBefore + this.radius;
		// Shifts the row toward the middle of the padded length. For example, with width 200, no
		// padding, radius 10 and 3 pages: longOffset = 10 + 100 − 45 = 65, which gives centres at
		// 65, 95 and 125.
		if (this.centered) {
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}

		float dX;
		float dY;

		float pageFillRadius = radius;
		// Shrinks the fill by half the stroke width so that the fill sits inside the stroke ring
		// drawn at the full radius.
		if (this.strokePaint.getStrokeWidth() > 0) {
			pageFillRadius -= this.strokePaint.getStrokeWidth() / 2.0f;
		}

		for (int iLoop = 0; iLoop < count; iLoop++) {
			float drawLong = longOffset + (iLoop * threeRadius);
			if (orientation == LinearLayout.HORIZONTAL) {
				dX = drawLong;
				dY = shortOffset;
			} else {
				dX = shortOffset;
				dY = drawLong;
			}

			if (pageFillPaint.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, pageFillRadius, pageFillPaint);
			}

			// The radii differ only when the stroke width is above 0, so no ring is drawn for a
			// zero-width stroke.
			if (pageFillRadius != radius) {
				canvas.drawCircle(dX, dY, radius, strokePaint);
			}
		}

		// With snap on, the filled circle jumps between whole pages. Otherwise it slides with the
		// scroll: with radius 10, currentPage 1 and offset 0.5, cx = 30 + 15 = 45, halfway between
		// the centres of pages 1 and 2.
		float cx = (snap ? selectedPage : currentPage) * threeRadius;
		if (!snap) {
			cx += positionOffset * threeRadius;
		}
		if (orientation == LinearLayout.HORIZONTAL) {
			dX = longOffset + cx;
			dY = shortOffset;
		} else {
			dX = shortOffset;
			dY = longOffset + cx;
		}
		canvas.drawCircle(dX, dY, radius, selectedFillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Listeners handled by the base View, such as a click listener, take the event first.
		if (super.onTouchEvent(ev)) {
			return true;
		}
		if ((pager == null) || (pager.getAdapter().getCount() == 0)) {
			return false;
		}

		// Masks out the pointer index so that the secondary-pointer actions below match.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = MotionEventCompat.getPointerId(ev, 0);
			lastMotionX = ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
			final float x = MotionEventCompat.getX(ev, activePointerIndex);
			// lastMotionX moves only while dragging, so until the slop is crossed deltaX is
			// measured from the down position.
			final float deltaX = x - lastMotionX;

			if (!isDragging) {
				if (Math.abs(deltaX) > touchSlop) {
					isDragging = true;
				}
			}

			if (isDragging) {
				lastMotionX = x;
				// Starts a fake drag on the first qualifying move, then feeds each horizontal
				// delta to the pager.
				if (pager.isFakeDragging() || pager.beginFakeDrag()) {
					pager.fakeDragBy(deltaX);
				}
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A release without a drag counts as a tap on the outer thirds of the width. With a
			// width of 300, x < 100 goes one page back and x > 200 goes one page forward, and the
			// edges at the first and last page are respected.
			if (!isDragging) {
				final int count = pager.getAdapter().getCount();
				final int width = getWidth();
				final float halfWidth = width / 2f;
				final float sixthWidth = width / 6f;

				if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
					// A cancelled tap still consumes the event but changes no page.
					if (action != MotionEvent.ACTION_CANCEL) {
						pager.setCurrentItem(currentPage - 1);
					}
					return true;
				} else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
					if (action != MotionEvent.ACTION_CANCEL) {
						pager.setCurrentItem(currentPage + 1);
					}
					return true;
				}
			}

			// Ends any fake drag so that the pager settles on a page.
			isDragging = false;
			activePointerId = -1;
			if (pager.isFakeDragging()) {
				pager.endFakeDrag();
			}
			break;

		// A new finger takes over tracking from its own position.
		case MotionEventCompat.ACTION_POINTER_DOWN: {
			final int index = MotionEventCompat.getActionIndex(ev);
			lastMotionX = MotionEventCompat.getX(ev, index);
			activePointerId = MotionEventCompat.getPointerId(ev, index);
			break;
		}

		case MotionEventCompat.ACTION_POINTER_UP:
			final int pointerIndex = MotionEventCompat.getActionIndex(ev);
			final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
			if (pointerId == activePointerId) {
				// When the tracked finger lifts, tracking switches to the other finger at index 0
				// or 1.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			}
			lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
			break;
		}

		return true;
	}

	/**
	 * Binding is skipped when the same pager is passed again. The old pager's listener is cleared
	 * before the new one is bound.
	 */
	public final void setViewPager(ViewPager view) {
		if (this.pager != view) {
			if (this.pager != null) {
				this.pager.setOnPageChangeListener(null);
			}
			// The pager needs an adapter, because drawing, measuring and touch handling read its
			// count.
			if (view.getAdapter() == null)
				throw new IllegalStateException("ViewPager does not have base instance.");
			this.pager = view;
			// Replaces any listener already set on the pager; page events reach pageListener only
			// through this view.
			this.pager.setOnPageChangeListener(this);
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Stored before forwarding so that onPageSelected sees the current state.
		this.scrollState = state;
		if (this.pageListener != null) {
			this.pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs on every scroll frame, so the filled circle follows the finger.
		this.currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();
		if (this.pageListener != null) {
			this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, a selection made during a scroll is left to onPageScrolled; it is applied
		// here only once the pager is idle.
		if (this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
			this.currentPage = position;
			this.selectedPage = position;
			invalidate();
		}

		if (this.pageListener != null) {
			this.pageListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measureWidth sizes the long axis and measureHeight the short one, so for a vertical
		// layout their results are swapped.
		if (orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
		}
	}

	/**
	 * Long-axis size: padding + count × 2r + (count − 1) × r, plus 1 so the truncating cast does
	 * not undercut. For example, 3 pages, radius 10 and no padding give 60 + 20 + 1 = 81. Without
	 * a pager, the spec size is used.
	 */
	private int measureWidth(int measureSpec) {
		int result;
		final int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);

		if ((specMode == View.MeasureSpec.EXACTLY) || (this.pager == null)) {
			result = specSize;
		} else {
			final int count = this.pager.getAdapter().getCount();
			final float circlesWidth = (orientation == LinearLayout.HORIZONTAL ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom())
					+ (count * 2 * radius);
			result = (int) ((count - 1) * radius + circlesWidth + 1.0f);
			if (specMode == View.MeasureSpec.AT_MOST)
				result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * Short-axis size: one diameter plus padding plus 1, for example 21 for radius 10 and no
	 * padding, capped by an AT_MOST spec.
	 */
	private int measureHeight(int measureSpec) {
		int result;
		final int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = (int) (2 * radius + (orientation == LinearLayout.HORIZONTAL ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight()) + 1.0f);
			if (specMode == View.MeasureSpec.AT_MOST)
				result = Math.min(result, specSize);
		}
		return result;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the object built by onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.currentPage = savedState.currentPage;
		// Only one page is saved, so the selected page is restored to the same value.
		this.selectedPage = savedState.currentPage;
		// Requests a new layout so that measuring and drawing use the restored page.
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPage = this.currentPage;
		return savedState;
	}

	/**
	 * Carries the current page on top of the base View state.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		int currentPage;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Reads in the same order that writeToParcel writes: base state first, then the page.
			this.currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.currentPage);
		}
	}
}
