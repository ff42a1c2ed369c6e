package com.talralor.keywestapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;

/**
 * A flipper whose items come from the subclass through getFlipperItemCount and getFlipperView.
 * Subclasses call mAdapter.refresh() when their data changes. A swipe left shows the next item and
 * a swipe right the previous one; the ends do not wrap around.
 */
public abstract class BaseFlipper extends AdapterViewFlipper {
    protected FlipperAdapter mAdapter;
    /**
     * Left for the subclass to keep; SpecialFlipper stores the position it bound last.
     */
    protected int mCurrentIndex;
    private int mSwipeSlop;
    private float mDownX;
    private float mDownY;

    public BaseFlipper(Context context) {
        super(context);
        setup(context);
    }

    public BaseFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFlipper(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        mSwipeSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // Setting the adapter already asks the subclass for its count, before the subclass's own
        // constructor has run.
        mAdapter = new FlipperAdapter();
        setAdapter(mAdapter);
    }

    public abstract int getFlipperItemCount();

    public abstract View getFlipperView(int pos, View view, ViewGroup viewGroup);

    /**
     * Watches every touch, including the ones a child such as a ScrollView or ListView consumes.
     * A mostly horizontal move longer than the paging slop flips; a cancel, such as a parent taking
     * over a vertical scroll, does not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // Claiming the down event keeps the rest of the gesture coming here even when no
                // child wants it.
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                float dx = x - mDownX;
                if (Math.abs(dx) > mSwipeSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
                    if (dx < 0) {
                        showNext();
                    } else {
                        showPrevious();
                    }
                }
                break;
        }
        return handled;
    }

    protected class FlipperAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getFlipperItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getFlipperView(position, convertView, parent);
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
