/*
 * Places a scrollable child between a header and a footer, both of which start at height 0 and
 * grow with a pull. `onInterceptTouchEvent` takes over a vertical gesture once the child is at its
 * top or bottom edge. `onTouchEvent` then turns finger travel into header or footer height through
 * `pullEvent`, which switches between the two pull states. On release, `setState` either holds the
 * layout open and calls the listener, or collapses it. `mCurrentMode` decides which layout every
 * state change and height change applies to. Subclasses supply the child view and its two edge
 * tests.
 */
package com.lorsato.w.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;

/**
 * 下拉刷新/上拉加载的容器：竖直排列头部、可刷新的视图和尾部。
 * 可刷新视图已到顶部时下拉、已到底部时上拉，拉过头部高度后松手即进入刷新状态，
 * 并调用 OnRefreshListener2 对应的方法；调用方在数据返回后调用 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动方向 */
    public enum Mode {
        /**
         * `currentLayout` also uses this value: `PULL_FROM_START` means the header,
         * `PULL_FROM_END` means the footer.
         */
        PULL_FROM_START, PULL_FROM_END
    }

    /** 刷新状态 */
    public enum State {
        /**
         * A gesture moves from `RESET` to `PULL_TO_REFRESH` and `RELEASE_TO_REFRESH` as the height
         * crosses the threshold. Release in `RELEASE_TO_REFRESH` leads to `REFRESHING`, and any
         * other release goes back to `RESET`. `REFRESHING` lasts until `onRefreshComplete`.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** 下拉和上拉的刷新回调 */
    public interface OnRefreshListener2<V extends View> {
        /**
         * Invoked from `onTouchEvent` right after the state has become `REFRESHING`, with the
         * layout open; the receiver must later call `onRefreshComplete` to close it.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 拉动状态变化的回调 */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** 手指移动距离与头部拉出高度之比 */
    private static final float FRICTION = 2.0f;

    /**
     * Created once in `init` and never replaced; the header and footer sit above and below it.
     */
    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener2<T> mOnRefreshListener2;
    /**
     * Shared by both touch handlers and `setState`; while it is `REFRESHING`, no new drag can
     * start.
     */
    private State mState = State.RESET;
    /**
     * Set by `startDrag` and `setRefreshing`; it selects the layout and the callback used for the
     * rest of the gesture.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    /**
     * Set only in `startDrag`; cleared on down, up and cancel.
     */
    private boolean mIsBeingDragged = false;
    /**
     * `mInitialY` is the zero point of the pull distance in `pullEvent` and `mLastY` is the latest
     * finger position; `mInitialX` only serves to compare horizontal travel in
     * `onInterceptTouchEvent`.
     */
    private float mInitialX, mInitialY, mLastY;
    private int mTouchSlop;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context _context, AttributeSet _attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Uses the platform's density-scaled slop, so the drag threshold is the same physical
        // distance on every screen.
        mTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(_context, Mode.PULL_FROM_START);
        mFooterLayout = new LoadingLayout(_context, Mode.PULL_FROM_END);
        // This runs inside the base constructor, so an override must not rely on fields of its own
        // class, which are not yet initialized at that point.
        mRefreshableView = createRefreshableView(_context, _attrs);
        // 内部视图与容器不共用 id（否则保存/恢复状态时冲突），且始终可见，由容器控制显示
        mRefreshableView.setId(View.generateViewId());
        mRefreshableView.setVisibility(View.VISIBLE);
        // Uses `super.addView` because the overridden `addView` would place the header inside the
        // refreshable view. Height 0 hides the header and footer, and weight 1 lets the
        // refreshable view take the remaining height. A growing header therefore pushes the
        // content down.
        super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** 创建被包裹的可刷新视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图是否已滚到顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图是否已滚到底部 */
    protected abstract boolean isReadyForPullEnd();

    /** 第一项完整可见（或列表为空） */
    static boolean isFirstItemVisible(AbsListView _view) {
        // An empty list counts as being at the top, so it can still be pulled to refresh.
        if (_view.getCount() == 0) {
            return true;
        }
        if (_view.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = _view.getChildAt(0);
        // A null child means the list is not laid out yet. Otherwise the first row must not be
        // scrolled above the top padding.
        return first == null || first.getTop() >= _view.getPaddingTop();
    }

    /** 最后一项完整可见（或列表为空） */
    static boolean isLastItemVisible(AbsListView _view) {
        int count = _view.getCount();
        if (count == 0) {
            return true;
        }
        if (_view.getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = _view.getChildAt(_view.getChildCount() - 1);
        // The last row's bottom must lie within the height minus the bottom padding, so a partly
        // hidden last row does not count.
        return last == null || last.getBottom() <= _view.getHeight() - _view.getPaddingBottom();
    }

    /** 布局文件中写在容器里的子视图加到可刷新视图中 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children inflated from XML arrive through this overload and end up in the refreshable
        // view. A non-`ViewGroup` child view cannot take them, so inflation fails loudly instead.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** 拉动标签：includeStart 取头部，否则取尾部（调用方每次只取一边） */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The returned object is the live layout. Label setters only store the text, which appears
        // at the next `showPull`, `showRelease` or `showRefreshing`.
        return includeStart ? mHeaderLayout : mFooterLayout;
    }

    /** 刷新结束，收起头部/尾部 */
    public final void onRefreshComplete() {
        // Calling this when the state is already `RESET` does nothing.
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    /** 显示头部的刷新状态（不调用刷新回调，调用方自己加载数据） */
    public final void setRefreshing() {
        // Forces header mode, so the header rather than the footer opens, even if the last gesture
        // was an upward pull.
        mCurrentMode = Mode.PULL_FROM_START;
        setState(State.REFRESHING);
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    /**
     * `RESET` collapses both layouts and restores both pull labels regardless of mode.
     * `REFRESHING` opens only the current layout, to exactly its content height. The two pull
     * states change only the label, because `pullEvent` sets the height during a drag.
     */
    private void setState(State _state) {
        mState = _state;
        LoadingLayout layout = currentLayout();
        switch (_state) {
            case RESET:
                setLayoutHeight(mHeaderLayout, 0);
                setLayoutHeight(mFooterLayout, 0);
                mHeaderLayout.showPull();
                mFooterLayout.showPull();
                break;
            case PULL_TO_REFRESH:
                layout.showPull();
                break;
            case RELEASE_TO_REFRESH:
                layout.showRelease();
                break;
            case REFRESHING:
                layout.showRefreshing();
                // For example, at density 2 the layout stays open at 120 px while refreshing.
                setLayoutHeight(layout, layout.getContentSize());
                break;
            default:
                break;
        }
    }

    private void setLayoutHeight(View _layout, int _height) {
        ViewGroup.LayoutParams lp = _layout.getLayoutParams();
        // `setLayoutParams` requests a new layout, so it is skipped when a move event leaves the
        // rounded height unchanged.
        if (lp.height != _height) {
            lp.height = _height;
            _layout.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Up and cancel end any drag, and the container never intercepts them.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later event is claimed. The child then receives a cancel,
        // and the rest of the gesture goes to `onTouchEvent`.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = mLastY = event.getY();
                // A down event is never intercepted, so the child still sees taps and ordinary
                // scrolls.
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == State.REFRESHING) {
                    break;
                }
                // `mLastY` still holds the down position until a drag starts, so `dy` is the total
                // vertical travel since the finger went down.
                float dy = event.getY() - mLastY;
                float dx = event.getX() - mInitialX;
                // Takes over only for mostly vertical travel beyond the slop. For example, with a
                // slop of 16, `dy` 20 and `dx` 30, the gesture stays with the child.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < 0 && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * `mInitialY` is not changed here. After a drag begun by interception it still holds the down
     * position, so the pull distance includes the travel before the drag started.
     */
    private void startDrag(MotionEvent _event, Mode _mode) {
        mLastY = _event.getY();
        mCurrentMode = _mode;
        mIsBeingDragged = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down event. It is claimed only at an edge and
                // outside refreshing, so that the following moves arrive here.
                if (mState != State.REFRESHING && (isReadyForPullStart() || isReadyForPullEnd())) {
                    mInitialX = event.getX();
                    mInitialY = mLastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && mState != State.REFRESHING) {
                    // Here the travel is measured from `mInitialY`, which is then moved to the
                    // current position so the header grows from 0.
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                        mInitialY = event.getY();
                    } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                        mInitialY = event.getY();
                    }
                }
                // Each move while dragging recomputes the height and state from the latest
                // position.
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Refreshing requires a listener; without one, even a release past the
                    // threshold only collapses the layout.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        setState(State.REFRESHING);
                        callRefreshListener();
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** 按拉动距离拉出头部或尾部，并切换“拉动/释放”状态 */
    private void pullEvent() {
        // The distance is positive in the pull direction. Moving back past the start gives a
        // negative value, which is clamped to 0 and closes the layout.
        float distance = mCurrentMode == Mode.PULL_FROM_START ? mLastY - mInitialY : mInitialY - mLastY;
        int height = Math.round(Math.max(0, distance) / FRICTION);
        LoadingLayout layout = currentLayout();
        setLayoutHeight(layout, height);
        // The threshold is the content height. For example, at density 2 that is 120 px of height,
        // reached after 240 px of finger travel.
        State newState = height >= layout.getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // The state is changed only when it actually differs, so the label is not rewritten on
        // every move.
        if (newState != mState) {
            setState(newState);
        }
    }

    /**
     * Called only after the state has become `REFRESHING` and the listener has been checked for
     * null; the mode chosen when the drag began decides which method runs.
     */
    private void callRefreshListener() {
        if (mCurrentMode == Mode.PULL_FROM_START) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    /** 头部/尾部：状态文字和上次更新时间 */
    private static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        /**
         * Serves as both the release threshold in `pullEvent` and the open height while
         * refreshing.
         */
        private final int mContentSize;
        private final ImageView mImageView;
        private final TextView mLabelView;
        private final TextView mSubLabelView;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;

        LoadingLayout(Context _context, Mode _mode) {
            super(_context);
            float density = _context.getResources().getDisplayMetrics().density;
            // 60 dp rounded to pixels; for example, density 1.5 gives 90 px and density 2 gives
            // 120 px.
            mContentSize = (int) (60 * density + 0.5f);
            boolean isHeader = _mode == Mode.PULL_FROM_START;
            mPullLabel = _context.getString(isHeader ? R.string.pull_to_refresh_pull_down : R.string.pull_to_refresh_pull_up);
            mReleaseLabel = _context.getString(isHeader ? R.string.pull_to_refresh_release_down : R.string.pull_to_refresh_release_up);
            // While refreshing, the footer shows the general loading string instead of a
            // refreshing string.
            mRefreshingLabel = _context.getString(isHeader ? R.string.pull_to_refresh_refreshing : R.string.loading);

            LinearLayout content = new LinearLayout(_context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            mImageView = new ImageView(_context);
            // The icon stays hidden until `setLoadingDrawable` supplies a drawable.
            mImageView.setVisibility(View.GONE);
            content.addView(mImageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(_context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabelView = new TextView(_context);
            mLabelView.setTextColor(Color.DKGRAY);
            mLabelView.setTextSize(14);
            mLabelView.setText(mPullLabel);
            mSubLabelView = new TextView(_context);
            mSubLabelView.setTextColor(Color.GRAY);
            mSubLabelView.setTextSize(12);
            mSubLabelView.setVisibility(View.GONE);
            texts.addView(mLabelView);
            texts.addView(mSubLabelView);
            content.addView(texts);
            // 头部内容贴底、尾部内容贴顶，拉出时先露出文字
            addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentSize,
                    isHeader ? Gravity.BOTTOM : Gravity.TOP));
        }

        int getContentSize() {
            return mContentSize;
        }

        void showPull() {
            mLabelView.setText(mPullLabel);
        }

        void showRelease() {
            mLabelView.setText(mReleaseLabel);
        }

        void showRefreshing() {
            mLabelView.setText(mRefreshingLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // The setters only store the text; `mLabelView` shows it at the next matching state
            // change.
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        }

        /** 立即显示的文字（如网络异常），下次拉动时恢复 */
        @Override
        public void setHeaderLabel(CharSequence label) {
            // The text is not stored, so the next state change replaces it with a stored label.
            mLabelView.setText(label);
        }

        /** 刷新完成的文字（如没有更多数据），下次拉动时恢复 */
        @Override
        public void setCompleteLabel(CharSequence completeLabel) {
            mLabelView.setText(completeLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabelView.setText(label);
            // Null or empty text hides the sub label, so it takes no space in the layout.
            mSubLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabelView.setTypeface(tf);
            mSubLabelView.setTypeface(tf);
        }
    }
}
