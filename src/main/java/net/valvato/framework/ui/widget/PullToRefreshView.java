/*
 * Wraps a ListView in a frame that adds a pull-down header for refreshing and an optional list
 * footer for loading more rows, and reports both to one OnRefreshListener. The frame scrolls
 * itself: at rest it is scrolled down by half of mRefreshCrossPosition so the header is hidden,
 * and a downward drag from the top of the list scrolls it back. Touches pass through
 * dispatchTouchEvent to a GestureDetector, whose onScroll and onFling, together with the release
 * handled in moveBack, move the header through the dragging, can-relax, refreshing and finished
 * states that refreshHeader draws. Reaching the end of the list calls onFooterLoading unless a
 * refresh is running or the last load failed. Callers install the list with setListView, choose
 * modes with setHeaderMode and setFooterMode, and report results through refreshFinish and
 * getMoreFinish, which post their work to the view's queue.
 */
package net.valvato.framework.ui.widget;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valvato.emuch.R;
import net.valvato.framework.ui.activity.BaseActivity;

public class PullToRefreshView extends FrameLayout implements GestureDetector.OnGestureListener,
		AbsListView.OnScrollListener {
	/**
	 * Public mode values for setHeaderMode; onScroll reacts to pulls only in the first mode and
	 * ignores them in the second.
	 */
	public static final int HEADER_MODE_NEED_REFRESH = 0; // 显示下拉刷新的提示
	public static final int HEADER_MODE_DONT_REFRESH = 1; // 不显示下拉刷新的提示

	/**
	 * Public mode values for setFooterMode; they share one int range with the header modes but are
	 * only read by setFooterMode.
	 */
	public static final int FOOTER_MODE_HAVE_MORE = 2; // 还有更多数据，FooterView正常显示
	public static final int FOOTER_MODE_NO_MORE = 3; // 没有更多数据了，隐藏FooterView

	private GestureDetector mGestureDetector;
	/**
	 * Replaced in init by a dimension resource; the header is half this tall, and half of it is
	 * the resting scroll offset.
	 */
	private int mRefreshCrossPosition = 220;
	private int mMaxDragHeight = 220;
	private int mMaxRelaxHeight = 0;

	/**
	 * Private header states numbered from 1, so the 0 stored in mLastHeaderState matches no state
	 * and makes the next refreshHeader call redraw.
	 */
	private final int HEADER_DRAGGING = 1;
	private final int HEADER_CAN_RELAX = 2;
	private final int HEADER_REFRESHING = 3;
	private final int HEADER_REFRESH_FINISH = 4;

	private final int FOOTER_MORE_LOADING = 5;
	private final int FOOTER_LOAD_FINISH = 6;
	private final int FOOTER_LOAD_DEFAULT = 7;
	private final int FOOTER_LOAD_FAILED = 8;

	/**
	 * Last state passed to refreshHeader; moveBack reads it to decide whether a release starts a
	 * refresh.
	 */
	private int mLastHeaderState;
	private int mHeaderMode;

	private int mArrowAnimationDuration = 300;

	private View mHeaderView;
	private ProgressBar mHeaderProgressBar;
	private ImageView mPullArrow;
	private TextView mHeaderTextView;
	private TextView mHeaderLastTime;

	/**
	 * Kept current by the list's scroll callback; a pull can only start while item 0 is the first
	 * visible item.
	 */
	private boolean isInFirstItem;
	private boolean isDragging = false;

	private boolean isRefreshing = false;
	private long mLastRefreshTime;
	/**
	 * Computed once per touch in onDown, so the age shown while dragging does not change during
	 * the gesture.
	 */
	private String mLastRefreshTimeStr;
	private boolean isLoadingMore = false;
	private boolean isFooterShown = false;
	/**
	 * Set by a failed load; while true, reaching the list end no longer loads automatically and
	 * only a tap on the footer retries.
	 */
	private boolean isLoadMoreFailed = false;

	private View mFooterView;

	private ProgressBar mFooterProgressBar;

	private TextView mFooterTextView;

	private ListView mListView;
	private OnRefreshListener mOnRefreshListener;

	/**
	 * Y of the last touch down, used by onScroll to measure how far the finger has moved in this
	 * gesture.
	 */
	private float downY;

	private BaseAdapter mListViewAdapter;

	private RotateAnimation mFlipAnimation;

	private RotateAnimation mReverseFlipAnimation;

	private String mRefreshTxtDefault;

	private String mRefreshTxtRelax;

	private String mRefreshTxtLoading;

	private String mRefreshTxtForbidden;

	private String mLoadFailedTxtRetry;

	private String mLoadMoreTxtForbidden;

	private String mLoadMoreTxtLoading;

	private String mLoadMoreTxtDefault;

	private BaseActivity mContext;

	/**
	 * Reads all header and footer texts once, then sets sizes and animations in init.
	 */
	public PullToRefreshView(BaseActivity context) {
		super(context);
		mContext = context;

		mRefreshTxtDefault = getResources().getString(R.string.refresh_text_default);
		mRefreshTxtRelax = getResources().getString(R.string.refresh_text_relax);
		mRefreshTxtLoading = getResources().getString(R.string.refresh_text_loading);
		mRefreshTxtForbidden = getResources().getString(R.string.refresh_text_forbidden);

		mLoadMoreTxtForbidden = getResources().getString(R.string.load_more_text_forbidden);
		mLoadMoreTxtLoading = getResources().getString(R.string.load_more_text_loading);
		mLoadMoreTxtDefault = getResources().getString(R.string.load_more_text_default);
		mLoadFailedTxtRetry = getResources().getString(R.string.load_failed_retry_text);

		init();

	}

	private void init() {
		mGestureDetector = new GestureDetector(this);
		mRefreshCrossPosition = getResources().getDimensionPixelSize(R.dimen.refresh_cross_postion);
		// Both limits are negative scroll offsets past the header's top. With a 220 px dimension,
		// dragging stops at scrollY -22 and release starts a refresh once scrollY reaches -11.
		mMaxDragHeight = (mRefreshCrossPosition / 10);
		mMaxRelaxHeight = mMaxDragHeight / 2;

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		initAnimation();

		// Starts the clock now, so the first age label reads 0 seconds.
		mLastRefreshTime = System.currentTimeMillis();

	}

	/**
	 * The header fills the top half of mRefreshCrossPosition and the list starts right below it,
	 * extending the same amount past the bottom. Scrolling to that half-height hides the header
	 * and lines the list up with the visible area. With 220 px, the header is 0..110, the list
	 * starts at 110, and scrollTo(0, 110) hides the header.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, getMeasuredWidth(), mRefreshCrossPosition / 2);
		}

		if (mListView != null) {
			mListView.layout(0, mRefreshCrossPosition / 2, getMeasuredWidth(), getMeasuredHeight()
					+ mRefreshCrossPosition / 2);
		}

		if (!isDragging && !isRefreshing) {
			scrollTo(0, mRefreshCrossPosition / 2);
		}
	}

	/**
	 * This must be called before the footer or touch logic is used. Both read mListView and
	 * mListViewAdapter without a null check.
	 */
	public void setListView(ListView listView, BaseAdapter adapter) {
		this.mListView = listView;
		this.mListViewAdapter = adapter;
		mListView.setAdapter(mListViewAdapter);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(layoutParams);
		addView(mListView);
		mListView.setOnScrollListener(this);
	}

	/**
	 * Each call with the first mode inflates and adds a header; the mode is stored either way for
	 * onScroll.
	 */
	public void setHeaderMode(int headerMode) {
		switch (headerMode) {
		case HEADER_MODE_NEED_REFRESH:
			addHeader();
			break;
		case HEADER_MODE_DONT_REFRESH:
			break;
		}
		this.mHeaderMode = headerMode;
	}

	private void addHeader() {
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.pulltorefresh_header, null);

		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_loading);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_text);
		mHeaderTextView.setText(mRefreshTxtDefault);

		mHeaderLastTime = (TextView) mHeaderView.findViewById(R.id.last_time);
		mHeaderLastTime.setText(calculateLastTime(mLastRefreshTime));

		mPullArrow = (ImageView) mHeaderView.findViewById(R.id.pull_arrow);
		mPullArrow.setVisibility(View.VISIBLE);

		// The header is added with the same half-height that onLayout gives it.
		addView(mHeaderView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mRefreshCrossPosition / 2));
	}

	/**
	 * Two 300 ms linear turns about the arrow's centre, one to -180 degrees and one back to 0;
	 * fillAfter keeps the arrow at the end angle until the next animation.
	 */
	public void initAnimation() {
		// 动画相关
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(mArrowAnimationDuration);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(mArrowAnimationDuration);
		mReverseFlipAnimation.setFillAfter(true);
	}

	public void setFooterMode(int footerMode) {
		switch (footerMode) {
		case FOOTER_MODE_HAVE_MORE:
			addFooter();
			break;
		case FOOTER_MODE_NO_MORE:
			removeFooter();
			break;
		}
	}

	/**
	 * Posted to the view's queue; the footer is inflated once and reused, and isFooterShown keeps
	 * the same footer from being added twice if this is posted more than once.
	 */
	private void addFooter() {

		post(new Runnable() {

			@Override
			public void run() {
				if (mFooterView == null) {
					mFooterView = LayoutInflater.from(mContext)
							.inflate(R.layout.pulltorefresh_footer, null);

					mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_loading);

					mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_text);
					mFooterTextView.setText(mLoadMoreTxtDefault);
				}

				if (!isFooterShown) {
					mListView.addFooterView(mFooterView);
					mListView.setAdapter(mListViewAdapter);
					isFooterShown = true;
				}

			}
		});

	}

	public boolean isMoreShown() {
		return isFooterShown;
	}

	/**
	 * The flag is cleared at once, but the view itself is removed only when the posted runnable
	 * runs, after any add posted before it.
	 */
	private void removeFooter() {
		post(new Runnable() {

			@Override
			public void run() {
				if (mFooterView != null) {
					mListView.removeFooterView(mFooterView);
				}
				isFooterShown = false;
			}
		});
		isFooterShown = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		onFirstScrollItem(firstVisibleItem);
		onEndScrollItem(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private void onFirstScrollItem(int firstItemNum) {
		if (firstItemNum == 0) {
			isInFirstItem = true;
		} else {
			isInFirstItem = false;
		}
	}

	private void onEndScrollItem(int firstItemNum, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible. For example, first 10, visible 5 and total 15 give 15
		// >= 15.
		if ((firstItemNum + visibleItemCount) >= totalItemCount) {
			// Skips while a load is already running or when no footer is shown; during a refresh
			// the footer is reset and a toast says loading is not allowed.
			if (!isLoadingMore && isFooterShown) {
				if (isRefreshing) {
					refreshFooter(FOOTER_LOAD_DEFAULT);
					CustomToast.getInstance(mContext).showToast(mLoadMoreTxtForbidden);
				} else {
					if (!isLoadMoreFailed) {
						retryLoad();
					}

				}
			}
		}
	}

	/**
	 * Marks loading at once so further end-of-list callbacks do nothing; the listener must be set
	 * by now, as it is called without a check.
	 */
	private void retryLoad() {
		isLoadingMore = true;
		refreshFooter(FOOTER_MORE_LOADING);
		mOnRefreshListener.onFooterLoading(PullToRefreshView.this);
	}

	public static interface OnRefreshListener {
		public void onHeaderRefreshing(final PullToRefreshView view);

		public void onFooterLoading(final PullToRefreshView view);

		public void onCancel();
	}

	/**
	 * Posted, so state is reset on the UI thread: the header goes to its finished state and hides,
	 * and failure shows the message only if it is non-null and non-empty.
	 */
	public void refreshFinish(final boolean isSucceed, final String toastMsg) {
		post(new Runnable() {

			@Override
			public void run() {
				isDragging = false;
				isRefreshing = false;
				// Clearing the state first makes refreshHeader redraw the finished state even if
				// it was the last one drawn.
				mLastHeaderState = 0;
				mLastRefreshTime = System.currentTimeMillis();
				refreshHeader(HEADER_REFRESH_FINISH);
				scrollTo(0, mRefreshCrossPosition / 2);
				if (!isSucceed) {
					if ((toastMsg != null) && !"".equals(toastMsg)) {
						CustomToast.getInstance(mContext).showToast(toastMsg);
					}
				} else {
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Does nothing visible when the state repeats or there is no header, but always records the
	 * new state.
	 */
	private void refreshHeader(int headerState) {
		if ((mLastHeaderState != headerState) && mHeaderView != null) {
			switch (headerState) {
			case HEADER_DRAGGING:
				// Each case sizes the label to the measured width of its new text before setting
				// it.
				mHeaderTextView.getLayoutParams().width = (int) mHeaderTextView.getPaint()
						.measureText(mRefreshTxtDefault);
				mHeaderTextView.setText(mRefreshTxtDefault);
				mPullArrow.setVisibility(View.VISIBLE);
				mHeaderProgressBar.setVisibility(View.INVISIBLE);
				// The arrow turns back only when coming from can-relax, and forward only when
				// coming from dragging, so it is never turned twice in a row.
				if (mLastHeaderState == HEADER_CAN_RELAX) {
					mPullArrow.startAnimation(mReverseFlipAnimation);
				} else {
					mPullArrow.setAnimation(null);
				}
				mHeaderLastTime.setText(mLastRefreshTimeStr);
				break;
			case HEADER_CAN_RELAX:
				mHeaderTextView.getLayoutParams().width = (int) mHeaderTextView.getPaint()
						.measureText(mRefreshTxtRelax);
				mHeaderTextView.setText(mRefreshTxtRelax);
				if (mLastHeaderState == HEADER_DRAGGING) {
					mPullArrow.startAnimation(mFlipAnimation);
				} else {
					mPullArrow.setAnimation(null);
				}
				break;
			case HEADER_REFRESHING:
				mHeaderTextView.getLayoutParams().width = (int) mHeaderTextView.getPaint()
						.measureText(mRefreshTxtLoading);
				mPullArrow.setAnimation(null);
				mPullArrow.setVisibility(View.INVISIBLE);
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mHeaderTextView.setText(mRefreshTxtLoading);
				break;
			case HEADER_REFRESH_FINISH:
				mHeaderProgressBar.setVisibility(View.INVISIBLE);
				mPullArrow.setVisibility(View.VISIBLE);
				mPullArrow.startAnimation(mReverseFlipAnimation);
				mHeaderTextView.getLayoutParams().width = (int) mHeaderTextView.getPaint()
						.measureText(mRefreshTxtDefault);
				mHeaderTextView.setText(mRefreshTxtDefault);
				mHeaderLastTime.setText(calculateLastTime(mLastRefreshTime));
				break;
			}

		}
		mLastHeaderState = headerState;
	}

	/**
	 * Failure shows the message, draws the retry text and sets isLoadMoreFailed; success clears
	 * that flag and refreshes the adapter.
	 */
	public void getMoreFinish(final boolean isSucceed, final String toastMsg) {
		post(new Runnable() {

			@Override
			public void run() {
				isLoadingMore = false;
				if (!isSucceed) {
					if ((toastMsg != null) && !"".equals(toastMsg)) {
						CustomToast.getInstance(mContext).showToast(toastMsg);
					}
					refreshFooter(FOOTER_LOAD_FAILED);
					isLoadMoreFailed = true;
				} else {
					refreshFooter(FOOTER_LOAD_FINISH);
					isLoadMoreFailed = false;
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Only the loading and finished states also change isLoadingMore; the default and failed
	 * states just redraw the footer.
	 */
	private void refreshFooter(int footerState) {
		switch (footerState) {
		case FOOTER_MORE_LOADING:
			isLoadingMore = true;
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.getLayoutParams().width = (int) mFooterTextView.getPaint()
					.measureText(mLoadMoreTxtLoading);
			mFooterTextView.setText(mLoadMoreTxtLoading);
			break;
		case FOOTER_LOAD_FINISH:
			isLoadingMore = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterTextView.getLayoutParams().width = (int) mFooterTextView.getPaint()
					.measureText(mLoadMoreTxtDefault);
			mFooterTextView.setText(mLoadMoreTxtDefault);
			break;
		case FOOTER_LOAD_DEFAULT:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterTextView.getLayoutParams().width = (int) mFooterTextView.getPaint()
					.measureText(mLoadMoreTxtDefault);
			mFooterTextView.setText(mLoadMoreTxtDefault);
			break;
		case FOOTER_LOAD_FAILED:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterTextView.getLayoutParams().width = (int) mFooterTextView.getPaint()
					.measureText(mLoadFailedTxtRetry);
			mFooterTextView.setText(mLoadFailedTxtRetry);
			// The footer only becomes tappable in the failed state. The listener stays attached
			// afterwards, so later taps also call retryLoad, unless a load or refresh is running.
			mFooterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isLoadingMore && !isRefreshing) {
						retryLoad();
					}
				}
			});
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		this.mOnRefreshListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// An up event while dragging and not refreshing is consumed here to run moveBack, and
		// reaches neither the detector nor the children; any other up event falls through to the
		// default case.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (isDragging && !isRefreshing) {
				moveBack();
				result = true;
				break;
			}
		default:
			mGestureDetector.onTouchEvent(ev);
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

	/**
	 * Called on release or fling. From can-relax the header is shown whole at scrollY 0 and a
	 * refresh begins, and from refreshing it is kept at 0; any other state scrolls back to rest.
	 */
	public void moveBack() {
		isDragging = false;
		if (mLastHeaderState == HEADER_CAN_RELAX || mLastHeaderState == HEADER_REFRESHING) {
			scrollTo(0, 0);

			if (mLastHeaderState == HEADER_CAN_RELAX) {
				refreshHeader(HEADER_REFRESHING);
				// A running load blocks the refresh: the header is set back to dragging, hidden,
				// and a toast explains why.
				if (isLoadingMore) {
					refreshHeader(HEADER_DRAGGING);
					scrollTo(0, mRefreshCrossPosition / 2);
					CustomToast.getInstance(mContext).showToast(mRefreshTxtForbidden);
				} else if (mOnRefreshListener != null) {
					isRefreshing = true;
					// isRefreshing is set at once so new pulls are ignored, and the listener is
					// called 500 ms later.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							mOnRefreshListener.onHeaderRefreshing(PullToRefreshView.this);
						}
					}, 500);

				} else {
					// Without a listener, nothing would ever call refreshFinish, so the header
					// returns to its finished state and hides right away.
					refreshHeader(HEADER_REFRESH_FINISH);
					scrollTo(0, mRefreshCrossPosition / 2);
				}

			}
		} else {
			scrollTo(0, mRefreshCrossPosition / 2);
		}
		// Reset so that a later refreshHeader call always redraws, even when it repeats the state
		// just drawn.
		mLastHeaderState = 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mLastRefreshTimeStr = calculateLastTime(mLastRefreshTime);
		downY = e.getY();
		// Returning true lets the detector keep reporting onScroll and onFling for this gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e_history, MotionEvent e_now, float distanceX,
			float distanceY) {
		// distanceY is the previous Y minus the current one, so it is negative while the finger
		// moves down; moveY is the total travel since touch down.
		float moveY = e_now.getY() - downY;
		switch (mHeaderMode) {
		case HEADER_MODE_NEED_REFRESH:

			if (distanceY < 0 && moveY > 30) {
				// A pull starts only when the list is at its very top, with item 0 first and its
				// top edge at 0.
				if (!isRefreshing && isInFirstItem && mListView != null
						&& mListView.getChildCount() > 0 && mListView.getChildAt(0).getTop() == 0) {
					isDragging = true;
					// Pulling lowers scrollY from the resting 110, with a 220 px dimension. With
					// distanceY -40 it goes to 70; -70 is below both limits, so the header shows
					// the dragging state.
					int newScrollY = (int) (getScrollY() + distanceY);
					if (-newScrollY >= mMaxDragHeight) {
						newScrollY = -mMaxDragHeight;
					}
					scrollTo(0, newScrollY);
					if (-newScrollY >= mMaxRelaxHeight) {
						refreshHeader(HEADER_CAN_RELAX);
					} else if (-newScrollY <= mMaxDragHeight) {
						refreshHeader(HEADER_DRAGGING);
					}
				} else if (isRefreshing) {
					// While refreshing, a downward pull may still move the header until the drag
					// limit is reached.
					int viewTop = getScrollY();
					if (-viewTop < mMaxDragHeight) {
						scrollTo(0, (int) (viewTop + distanceY));
					}
				}
			} else {
				if (isDragging || isRefreshing) {

					int newScrollY = (int) (getScrollY() + distanceY);
					// Moving up returns the header toward rest; once it would pass the resting
					// offset it is held there and dragging ends.
					if (newScrollY < (mRefreshCrossPosition / 2)) {
						scrollTo(0, newScrollY);
						if (isDragging && !isRefreshing) {
							refreshHeader(HEADER_DRAGGING);
						}
					} else {
						scrollTo(0, mRefreshCrossPosition / 2);
						isDragging = false;
					}
				} else if (!isDragging && !isRefreshing) {
					// With no pull in progress, the current event is also given to the list
					// directly.
					if (!isDragging && !isRefreshing && mListView != null) {
						mListView.onTouchEvent(e_now);
					}
				}
			}

			break;
		case HEADER_MODE_DONT_REFRESH:
			break;
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (isDragging) {
			// A fling while dragging releases like an up event; during a refresh only a downward
			// fling, with positive velocityY, does so.
			if (!isRefreshing || (isRefreshing && velocityY > 0)) {
				moveBack();
			}
		}
		return false;
	}

	/**
	 * Turns the time since the given moment into a Chinese "updated ago" label, using whole
	 * seconds below 60, minutes below 3600, hours below 86400, and days otherwise. For example,
	 * 4000 seconds gives 4000 / 3600 = 1 hour.
	 */
	private String calculateLastTime(long lastRefreshTime) {
		String lastTimeStr = "";
		long currentTime = System.currentTimeMillis();
		long timeGap = (currentTime - lastRefreshTime) / 1000;// 与现在时间相差秒数
		System.out.println("currentTime" + currentTime);
		if (timeGap < 60) {
			lastTimeStr = timeGap + "秒前更新";
		} else if (timeGap < 3600) {
			lastTimeStr = timeGap / 60 + "分钟前更新";
		} else if (timeGap < 86400) {
			lastTimeStr = timeGap / 3600 + "小时前更新";
		} else {
			lastTimeStr = timeGap / 86400 + "天前更新";
		}
		return lastTimeStr;
	}

}
