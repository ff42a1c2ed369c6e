// Stand-in for the kankan wheel's ArrayWheelAdapter: the items of an array, each shown as a line of
// text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context mContext;
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        view.setText(getItemText(index));
        return view;
    }

    public CharSequence getItemText(int index) {
        // An index out of range throws here, whereas the kankan adapter returns null.
        T item = mItems[index];
        return item == null ? "" : item.toString();
    }
}
