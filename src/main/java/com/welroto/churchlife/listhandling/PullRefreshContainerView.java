/*
 * Wraps a ListView in a vertical layout with a header container above it, and turns a downward
 * drag made while the list sits at its top into growing that header. dispatchTouchEvent decides on
 * each move whether the gesture belongs to the list or to the header. updateRefreshView maps the
 * drag distance to a header height and a state. changeState stores the state, sets the collapsed
 * or full height for IDLE and LOADING, and tells the listener. Lifting the finger in RELEASE
 * starts loading, and completeRefresh collapses the header again.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullRefreshContainerView extends LinearLayout{
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_LOADING = 3;
    private LinearLayout mHeaderContainer;
    private View mHeaderView;
    private ListView mList;
    private int mState;//当前状态
    /**
     * Y of the ACTION_DOWN that began the gesture; the header height asked for during a drag is
     * the finger's Y minus this value.
     */
    private int mLastMotionY;
    /**
     * Full header height, given as 60 dp and scaled to pixels in init (e.g. 120 px at density 2);
     * it is the RELEASE threshold and the height held while LOADING.
     */
    private int REFRESH_VIEW_HEIGHT = 60;
    /**
     * Y of the event before, updated for every event, so a move can be compared with the one
     * preceding it.
     */
    private float mInterceptY;
    /**
     * False once a drag has resized the header; the closing UP or CANCEL is then consumed instead
     * of reaching the list.
     */
    private boolean mScrollingList = true;
    /**
     * Starts at the unscaled 60 because field initialisers run before init, which then sets it to
     * 1.
     */
    private int mCurRefreshViewHeight = REFRESH_VIEW_HEIGHT;

    private OnChangeStateListener mOnChangeStateListener;

    public PullRefreshContainerView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshContainerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mState = STATE_IDLE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        REFRESH_VIEW_HEIGHT = (int) (REFRESH_VIEW_HEIGHT * dm.density);
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOrientation(LinearLayout.VERTICAL);

        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);
        // Collapses the container to 1 x 1 px, the IDLE look; 1 differs from the starting 60, so
        // the call is not skipped.
        setRefreshViewHeight(1);
        TextView tv = new TextView(context);
        tv.setText("Default refresh header.");
        setRefreshHeader(tv);

        setList(new ListView(context));
    }

    /**
     * 滑动控制:
     * 1,下拉超过RefreshView高度的四分之一,提示下拉刷新
     * 2,下拉至RefreshView高度,提示松开刷新
     * 3,下拉大于RefreshView的高度,RefreshView跟随手指,但是会有一个阻力效果.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The previous Y is saved before the field is overwritten, even while loading, so the next
        // comparison uses the latest position.
        float lastInterceptY = mInterceptY;
        mInterceptY = ev.getY();
        // While loading, every event goes straight to the children, so no drag or lift changes the
        // state until completeRefresh.
        if(mState == STATE_LOADING){
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = (int) ev.getY();
            mScrollingList = true;
            return super.dispatchTouchEvent(ev);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a lift in RELEASE starts loading and keeps the header at full height; a lift in
            // any other state collapses it to 1 px.
            if(mState == STATE_RELEASE){
                refresh();
            }else{
                changeState(STATE_IDLE);
            }
            // If the header took the gesture, the lift is consumed so the list sees no UP for a
            // drag it never received.
            if(mScrollingList){
                return super.dispatchTouchEvent(ev);
            }else{
                return true;
            }
        case MotionEvent.ACTION_MOVE:
            // The header may grow only when the first row is shown with its top at the container's
            // top, or when the list is empty.
            if(mList.getFirstVisiblePosition() == 0){
                if(mList.getChildCount() == 0 || mList.getChildAt(0).getTop() == 0){
                    // A move counts as a pull when Y grew by more than 5 px since the last event
                    // (e.g. 100 to 106); once in PULL or RELEASE, every move resizes the header,
                    // including moves back up.
                    if (mInterceptY - lastInterceptY > 5 || mState == STATE_PULL || mState == STATE_RELEASE) {
                        mScrollingList = false;
                        applyHeaderHeight(ev);
                        return true;
                    }else{
                        mScrollingList = true;
                        return super.dispatchTouchEvent(ev);
                    }
                }else{
                    if(mScrollingList){
                        return super.dispatchTouchEvent(ev);
                    }else{
                        return super.dispatchTouchEvent(ev);
                    }
                }
            }else{
                if(mScrollingList){
                    return super.dispatchTouchEvent(ev);
                }else{
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A move event can batch several samples; each historical Y is applied oldest first, so the
     * thresholds see the steps in between, and with no history the event's own Y is used.
     */
    private void applyHeaderHeight(MotionEvent ev) {
        int historySize = ev.getHistorySize();
        if(historySize > 0){
            for(int i=0; i<historySize; i++){
                updateRefreshView((int) ev.getHistoricalY(i) - mLastMotionY);
            }
        }else{
            updateRefreshView((int) ev.getY() - mLastMotionY);
        }
    }

    private void updateRefreshView(int newHeight) {
        // Heights of zero or less, with the finger at or above its start point, leave the header
        // as it is.
        if(newHeight <= 0){
            return;
        }
        // The state is chosen from the height before this resize. With a 120 px full height, 30 to
        // 119 gives PULL and 120 or more gives RELEASE, until a move shrinks the header below 120
        // again, which goes back to PULL so that lifting the finger then starts no refresh.
        if(REFRESH_VIEW_HEIGHT/4 <= mCurRefreshViewHeight && mCurRefreshViewHeight < REFRESH_VIEW_HEIGHT){
            setRefreshViewHeight(newHeight);
            changeState(STATE_PULL);
        }else if(mCurRefreshViewHeight >= REFRESH_VIEW_HEIGHT){
            if(newHeight > REFRESH_VIEW_HEIGHT){
                // The extra drag is damped as H + (n - H) * H / n: with H = 120, n = 240 gives 180
                // and n = 360 gives 200, and the result stays below 2H.
                float blance = (newHeight - REFRESH_VIEW_HEIGHT) * REFRESH_VIEW_HEIGHT*1f/newHeight;
                newHeight = (int) (REFRESH_VIEW_HEIGHT + blance);
            }
            setRefreshViewHeight(newHeight);
            changeState(newHeight >= REFRESH_VIEW_HEIGHT ? STATE_RELEASE : STATE_PULL);
        }else{
            // Below a quarter, e.g. the 1 px IDLE header, the height follows the finger with no
            // state change until a later move sees the larger height.
            setRefreshViewHeight(newHeight);
        }
    }

    private void setRefreshViewHeight(int newHeight) {
        // An equal height skips setting fresh layout params, which would request a new layout on
        // every move.
        if(mCurRefreshViewHeight == newHeight){
            return;
        }
        // Height 1 also gets width 1, the collapsed IDLE form; any other height spans the full
        // width.
        if(newHeight == 1){
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1,1));
        }else{
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight));
        }
        mCurRefreshViewHeight = newHeight;
    }

    /**
     * 修改状态
     */
    private void changeState(int state) {
        switch (state) {
        case STATE_IDLE:
            setRefreshViewHeight(1);
            break;
        case STATE_LOADING:
            setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
            break;
        default:
            break;
        }
        mState = state;
        // The listener is called on every changeState call, even when the state is unchanged, so
        // during a drag it hears PULL or RELEASE on many moves.
        notifyStateChanged();
    }

    public void setList(ListView list){
        if(mList != null){
            removeView(mList);
        }
        mList = list;
        // A view can have only one parent, so the new list is detached from any current parent
        // before it is added below the header.
        if(mList.getParent() != null){
            ((ViewGroup)mList.getParent()).removeView(mList);
        }
        mList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mList);
    }

    /**
     * 返回当前的ListView
     */
    public ListView getList() {
        return mList;
    }

    /**
     * 设置刷新Header
     */
    public void setRefreshHeader(View headerView) {
        if(mHeaderView != null){
            mHeaderContainer.removeView(mHeaderView);
        }
        if(headerView == null){
            throw new RuntimeException("Please supply a non-null header container.");
        }
        // The header sits at index 0 of the container; drags resize the container, not this view.
        mHeaderContainer.addView(headerView, 0);
        mHeaderView = headerView;
    }

    /**
     * 主动刷新
     */
    public void refresh(){
        // Shows the header at full height and makes dispatchTouchEvent pass all events through
        // until completeRefresh.
        changeState(STATE_LOADING);
    }

    /**
     * 完成刷新
     */
    public void completeRefresh(){
        changeState(STATE_IDLE);
    }

    private void notifyStateChanged(){
        if(mOnChangeStateListener != null){
            mOnChangeStateListener.onChangeState(this, mState);
        }
    }

    /**
     * 状态回调函数
     */
    public void setOnChangeStateListener(OnChangeStateListener onChangeStateListener){
        this.mOnChangeStateListener = onChangeStateListener;
    }
    public interface OnChangeStateListener{
        void onChangeState(PullRefreshContainerView container, int state);
    }
}
