// Stand-in for the kankan wheel's WheelView: a small picker showing the adapter's item views in
// rows around the current item, which is marked. Dragging up or down moves the current item a row
// per row height; tapping a row makes its item current.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;
    private static final int CURRENT_ROW = VISIBLE_ITEMS / 2;
    private static final int CURRENT_ITEM_MARK = 0x33000000;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private float mLastY;
    private boolean mDragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The current item is kept, within the new adapter's range. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem, false);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index out of range moves to the nearest end. There is no animation. */
    public void setCurrentItem(int index, boolean animated) {
        mCurrentItem = Math.max(0, Math.min(index, itemsCount() - 1));
        showRows();
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Rebuilds the rows around the current item, offering each old row back to the adapter. Rows
     * past either end keep a row's height and show nothing.
     */
    private void showRows() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (itemsCount() == 0) {
            return;
        }
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = mCurrentItem - CURRENT_ROW + row;
            boolean inRange = index >= 0 && index < itemsCount();
            View v = mAdapter.getItem(inRange ? index : mCurrentItem, row < old.length ? old[row] : null, this);
            v.setVisibility(inRange ? VISIBLE : INVISIBLE);
            v.setAlpha(row == CURRENT_ROW ? 1f : 0.4f);
            v.setBackgroundColor(row == CURRENT_ROW ? CURRENT_ITEM_MARK : 0);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return false;
        }
        int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int rows = (int) ((event.getY() - mLastY) / rowHeight);
                if (rows != 0) {
                    // Dragging down brings earlier items to the middle, as turning a wheel would.
                    setCurrentItem(mCurrentItem - rows, false);
                    mLastY += rows * rowHeight;
                    mDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    int index = mCurrentItem - CURRENT_ROW + (int) (event.getY() / rowHeight);
                    if (index >= 0 && index < itemsCount()) {
                        setCurrentItem(index, false);
                    }
                }
                break;
        }
        return true;
    }
}
