/*
 * Sizes the first non-spinner child to fill the padded area and lays out two spinners just off the
 * top and bottom edges, moved inward by topOffset and bottomOffset. dispatchTouchEvent sees every
 * gesture first. When a vertical move passes the touch slop, the child is at its top or end, and
 * the mode allows it, the gesture is taken over: the child gets a cancel and the drag moves a
 * spinner at half speed. A release past restOffset sets the refresh or load state and calls the
 * listener; otherwise the spinner animates back.
 */
package com.cw.gamebox.view.beta;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container for one scrolling child (list, grid, scroll view, web view...).
 * Pulling down while the child is at its top shows a round spinner; letting go past the trigger
 * distance starts a refresh and calls {@link OnRefreshListener#onRefresh()}. With mode
 * {@link Mode#PULL_FROM_END} or {@link Mode#BOTH} and an {@link OnLoadListener}, pulling up while
 * the child is at its end starts a load and calls {@link OnLoadListener#onLoadMore()}.
 * The caller ends them with setRefreshing(false) / setLoading(false).
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoadMore();
	}

	/** Which pulls are allowed. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	/**
	 * A pull moves the spinner half as far as the finger.
	 */
	private static final float DRAG_RATE = 0.5f;

	/**
	 * The content view, found lazily by getTarget and cleared in onViewRemoved.
	 */
	private View target;
	private final Spinner topSpinner;
	private final Spinner bottomSpinner;
	private final int spinnerSize;
	/**
	 * Where a busy spinner rests and how far a pull must reach to trigger: the spinner size plus
	 * 16 dp, e.g. 120 + 48 = 168 px at density 3.
	 */
	private final int restOffset;
	private final int touchSlop;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * By default a load needs a child that can also scroll up, i.e. content taller than the view.
	 */
	private boolean loadNoFull = false;
	private boolean refreshing = false;
	private boolean loading = false;

	/** How far the top spinner has come down, and the bottom one up, in pixels. */
	private int topOffset = 0;
	private int bottomOffset = 0;

	private float downY;
	/**
	 * Y where the gesture was taken over; distance is measured from here, so the slop already
	 * travelled does not make the spinner jump.
	 */
	private float pullStartY;
	/** 0 while no pull is going on, 1 pulling down, -1 pulling up. */
	private int pull = 0;
	/**
	 * Shared by both spinners; starting a new animation ends the old one first.
	 */
	private ValueAnimator animator;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		spinnerSize = (int) (40 * density);
		restOffset = spinnerSize + (int) (16 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		topSpinner = new Spinner(context, density);
		bottomSpinner = new Spinner(context, density);
		topSpinner.setVisibility(View.GONE);
		bottomSpinner.setVisibility(View.GONE);
		// The spinners are children too, so getTarget skips them by identity.
		addView(topSpinner);
		addView(bottomSpinner);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Whether a pull-up load may start when the list does not fill the view. */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	/** Arc colours of the spinner, as colour resource ids; the arc goes through them in turn. */
	public void setColorScheme(int... colorResIds) {
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = getResources().getColor(colorResIds[i]);
		}
		topSpinner.arcColors = colors;
		bottomSpinner.arcColors = colors;
	}

	public void setProgressBackgroundColorSchemeResource(int colorRes) {
		int color = getResources().getColor(colorRes);
		topSpinner.circleColor = color;
		bottomSpinner.circleColor = color;
		topSpinner.invalidate();
		bottomSpinner.invalidate();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows or hides the refresh spinner; does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		// An unchanged state returns early, so repeated calls do not restart the animation or the
		// spinner clock.
		if (this.refreshing == refreshing) {
			return;
		}
		this.refreshing = refreshing;
		topSpinner.setSpinning(refreshing);
		if (refreshing) {
			topSpinner.setVisibility(View.VISIBLE);
			animateTop(restOffset);
		} else {
			// refreshing is already false here, so reaching offset 0 hides the spinner in
			// setTopOffset.
			animateTop(0);
		}
	}

	/** Shows or hides the load-more spinner; does not call the listener. */
	public void setLoading(boolean loading) {
		if (this.loading == loading) {
			return;
		}
		this.loading = loading;
		bottomSpinner.setSpinning(loading);
		if (loading) {
			bottomSpinner.setVisibility(View.VISIBLE);
			animateBottom(restOffset);
		} else {
			animateBottom(0);
		}
	}

	private View getTarget() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// The first non-spinner child is used; any other children are neither measured nor
				// laid out here.
				if (child != topSpinner && child != bottomSpinner) {
					target = child;
					break;
				}
			}
		}
		return target;
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		if (child == target) {
			target = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the given sizes whatever the spec mode.
		setMeasuredDimension(width, height);
		View child = getTarget();
		if (child != null) {
			child.measure(
					MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
		}
		int spec = MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY);
		topSpinner.measure(spec, spec);
		bottomSpinner.measure(spec, spec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View child = getTarget();
		if (child != null) {
			child.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		}
		int left = (width - spinnerSize) / 2;
		// At offset 0 the spinner sits fully above the top edge; at restOffset its top is 16 dp
		// below that edge.
		int top = -spinnerSize + topOffset;
		topSpinner.layout(left, top, left + spinnerSize, top + spinnerSize);
		// Mirrors the top: at offset 0 the spinner lies fully below the bottom edge.
		int bottom = height + spinnerSize - bottomOffset;
		bottomSpinner.layout(left, bottom - spinnerSize, left + spinnerSize, bottom);
		// Keeps both spinners drawn over the content.
		topSpinner.bringToFront();
		bottomSpinner.bringToFront();
	}

	private boolean canPullDown() {
		View child = getTarget();
		// The child cannot scroll further up, i.e. it is at its top.
		return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !refreshing && !loading
				&& child != null && !child.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View child = getTarget();
		return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && loadListener != null && !refreshing && !loading
				&& child != null && !child.canScrollVertically(1)
				&& (loadNoFull || child.canScrollVertically(-1));
	}

	/** Asked before a vertical pull takes over the gesture; dx and dy are measured from the touch-down point. */
	protected boolean allowPullStart(float dx, float dy) {
		return true;
	}

	private float downX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getTarget() == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				pull = 0;
				// The down still reaches the child so its taps and scrolling work; returning true
				// keeps the rest of the gesture coming through here.
				super.dispatchTouchEvent(ev);
				return true;
			case MotionEvent.ACTION_MOVE: {
				float dy = ev.getY() - downY;
				if (pull == 0) {
					// Pull-down is tried first. Until one branch takes the gesture, every move
					// goes to the child unchanged.
					if (dy > touchSlop && canPullDown() && allowPullStart(ev.getX() - downX, dy)) {
						pull = 1;
					} else if (dy < -touchSlop && canPullUp() && allowPullStart(ev.getX() - downX, dy)) {
						pull = -1;
					} else {
						return super.dispatchTouchEvent(ev);
					}
					pullStartY = ev.getY();
					// The child gets a cancel so it drops its press and its own scrolling; from
					// now on this view keeps the moves.
					cancelChildTouch(ev);
					if (animator != null) {
						// Ending a running animation applies its final offset before the drag
						// takes over.
						animator.end();
					}
				}
				// Multiplying by pull makes an upward drag positive; e.g. a finger 200 px above
				// pullStartY with pull -1 gives 100.
				int distance = (int) ((ev.getY() - pullStartY) * DRAG_RATE * pull);
				// Clamped to 0..2 × restOffset, so dragging back past the start stays at 0.
				distance = Math.max(0, Math.min(distance, restOffset * 2));
				if (pull > 0) {
					topSpinner.setVisibility(View.VISIBLE);
					// Progress reaches 1 at restOffset; e.g. 84 of 168 draws half the arc, 150
					// degrees.
					topSpinner.setPullProgress(Math.min(1f, distance / (float) restOffset));
					setTopOffset(distance);
				} else {
					bottomSpinner.setVisibility(View.VISIBLE);
					bottomSpinner.setPullProgress(Math.min(1f, distance / (float) restOffset));
					setBottomOffset(distance);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pull != 0) {
					// A cancel never triggers, even past the trigger distance.
					boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
					if (pull > 0) {
						if (release && topOffset >= restOffset) {
							// Setting the state first parks the spinner at restOffset and blocks
							// new pulls while the listener runs.
							setRefreshing(true);
							if (refreshListener != null) {
								refreshListener.onRefresh();
							}
						} else {
							animateTop(0);
						}
					} else {
						if (release && bottomOffset >= restOffset) {
							setLoading(true);
							if (loadListener != null) {
								loadListener.onLoadMore();
							}
						} else {
							animateBottom(0);
						}
					}
					// Cleared so later events are not swallowed; returning true keeps the up from
					// the child, which already had its cancel.
					pull = 0;
					return true;
				}
				return super.dispatchTouchEvent(ev);
			default:
				// Other actions, such as extra pointers, are swallowed while a pull is active.
				return pull != 0 || super.dispatchTouchEvent(ev);
		}
	}

	private void cancelChildTouch(MotionEvent ev) {
		// A copy is cancelled so the caller's event keeps its action.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void setTopOffset(int offset) {
		topOffset = offset;
		// Shifts by the difference from the current top instead of laying out again; the result
		// matches what onLayout computes from topOffset.
		topSpinner.offsetTopAndBottom(-spinnerSize + offset - topSpinner.getTop());
		if (offset == 0 && !refreshing) {
			// Hidden only at rest and when not refreshing, so an ended refresh or an aborted pull
			// leaves nothing showing.
			topSpinner.setVisibility(View.GONE);
		}
	}

	private void setBottomOffset(int offset) {
		bottomOffset = offset;
		// The spinner's top ends up at height - offset, so an offset of spinnerSize brings it
		// fully inside.
		bottomSpinner.offsetTopAndBottom(getHeight() - offset - bottomSpinner.getTop());
		if (offset == 0 && !loading) {
			bottomSpinner.setVisibility(View.GONE);
		}
	}

	private void animateTop(int to) {
		animateOffset(topOffset, to, true);
	}

	private void animateBottom(int to) {
		animateOffset(bottomOffset, to, false);
	}

	private void animateOffset(int from, int to, final boolean top) {
		if (animator != null) {
			// end() rather than cancel() applies the previous animation's last value.
			animator.end();
		}
		animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (top) {
					setTopOffset(value);
				} else {
					setBottomOffset(value);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			// Cancelled so no further updates move the spinners of a detached view.
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	/** The round spinner: a filled circle with an arc that grows while pulled and turns while busy. */
	private static class Spinner extends View {
		int circleColor = 0xFFFFFFFF;
		int[] arcColors = {0xFF33B5E5};
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private final float stroke;
		private float pullProgress;
		private boolean spinning;
		private long spinStart;

		Spinner(Context context, float density) {
			super(context);
			stroke = 3 * density;
		}

		void setPullProgress(float progress) {
			pullProgress = progress;
			invalidate();
		}

		void setSpinning(boolean spinning) {
			this.spinning = spinning;
			// Restarting the clock makes every spin begin with the first colour at angle 0.
			spinStart = System.currentTimeMillis();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float size = Math.min(getWidth(), getHeight());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circleColor);
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
			float inset = size * 0.28f;
			oval.set(inset, inset, size - inset, size - inset);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			if (spinning) {
				long elapsed = System.currentTimeMillis() - spinStart;
				// One colour per second and one turn per second; e.g. 2500 ms elapsed picks colour
				// 2 (modulo the count) and starts the arc at 180 degrees.
				int turn = (int) (elapsed / 1000);
				paint.setColor(arcColors[turn % arcColors.length]);
				float start = (elapsed % 1000) * 0.36f;
				canvas.drawArc(oval, start, 270, false, paint);
				// Asks for another frame, so the arc keeps turning while spinning stays true.
				postInvalidateOnAnimation();
			} else {
				paint.setColor(arcColors[0]);
				// Grows clockwise from the top, up to 300 degrees at full progress.
				canvas.drawArc(oval, -90, 300 * pullProgress, false, paint);
			}
		}
	}
}
