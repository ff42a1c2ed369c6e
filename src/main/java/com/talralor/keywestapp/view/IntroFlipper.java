package com.talralor.keywestapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talralor.keywestapp.R;

/**
 * The three intro pages of the registration dialog. The last page holds the preference list,
 * handed to the CreateListCallback each time the page is built.
 */
public class IntroFlipper extends BaseFlipper {
    private static final int[] PAGES = {R.layout.intro_1, R.layout.intro_2, R.layout.intro_3};
    private CreateListCallback mCreateListCallback;
    private CurrentIndexChangedCallback mCurrentIndexChangedCallback;

    public IntroFlipper(Context context) {
        super(context);
    }

    public IntroFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IntroFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IntroFlipper(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
    }

    @Override
    public int getFlipperItemCount() {
        return PAGES.length;
    }

    @Override
    public View getFlipperView(int pos, View view, ViewGroup viewGroup) {
        // Each position is a different layout, so a passed-in view is never reused.
        view = LayoutInflater.from(getContext()).inflate(PAGES[pos], viewGroup, false);
        if (pos == PAGES.length - 1 && mCreateListCallback != null) {
            mCreateListCallback.onListCreated((ListView) view.findViewById(R.id.listView));
        }
        return view;
    }

    /**
     * Every flip, by Next or by a swipe, ends here and reports the new page.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (mCurrentIndexChangedCallback != null) {
            mCurrentIndexChangedCallback.onCurrentIndexChanged(getDisplayedChild());
        }
    }

    public void flipToNext() {
        showNext();
    }

    public void setCreateListCallback(CreateListCallback callback) {
        mCreateListCallback = callback;
    }

    public void setCurrentIndexChangedCallback(CurrentIndexChangedCallback callback) {
        mCurrentIndexChangedCallback = callback;
    }

    public interface CreateListCallback {
        void onListCreated(ListView list);
    }

    public interface CurrentIndexChangedCallback {
        void onCurrentIndexChanged(int index);
    }
}
