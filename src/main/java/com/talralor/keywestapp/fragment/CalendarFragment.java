/*
 * Lists the events stored in the local database, sorted by month, with image, venue, city and
 * distance from the user. loadEvents reads all rows once, prepares each event, sorts the list and
 * hands it to the adapter through the shared mEvents list. A row tap opens ResultFragment_ for
 * that event and adds it to the back stack. Distances come from the host activity, which must be a
 * MainActivity.
 */
package com.talralor.keywestapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.EventDescr;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.view.ResultsListView;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Injected shared singleton helper, so this fragment reads the same database the rest of the
     * app writes.
     */
    @Bean
    DatabaseHelper dbHelper;
    private CalendarListAdapter mAdapter;
    /**
     * The adapter reads this field directly, so replacing the list and then notifying is enough to
     * refresh the rows.
     */
    private List<EventDescr> mEvents = new ArrayList<EventDescr>();
    /**
     * Set only after a non-empty load. The view is rebuilt when the user returns from the back
     * stack, and this flag keeps that from querying again.
     */
    private boolean mDataLoaded = false;
    private ListView mListView;
    private DisplayImageOptions mEventDisplayOptions;
    private ResultsListView.GrabLocationInterface mGrabLocationInterface;
    private int mPhoneColor;
    private ImageView lblNoEvents;

    /**
     * Holds the first event of each month after sorting, rebuilt on every grouping.
     */
    private List<EventDescr> mFirstEventsInMonth = new ArrayList<EventDescr>();

    private OnResultClickListener mOnResultClickListener = new OnResultClickListener();

    public CalendarFragment() {
        this.layoutResId = R.layout.fragment_calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Event images are cached in memory and on disk, drawn with 8dp rounded corners, and
        // replaced by the placeholder while loading, on failure or when there is no URL.
        mEventDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(Util.dpToPx(getActivity(), 8)))
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder).build();
        // The cast requires the host to be a MainActivity. It supplies the distance lookup the
        // adapter uses.
        mGrabLocationInterface = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter must exist before loadEvents, because a successful load calls
        // notifyDataSetChanged on it.
        mAdapter = new CalendarListAdapter(getActivity());
        if (v != null) {
            mListView = (ListView) v.findViewById(R.id.listView);
            mListView.setAdapter(mAdapter);
            lblNoEvents = (ImageView)v.findViewById(R.id.lblnoEvents);

            mListView.setOnItemClickListener(mOnResultClickListener);

        }

        // Runs after lblNoEvents is found, because loadEvents toggles its visibility.
        loadEvents();

        mPhoneColor = getActivity().getResources().getColor(R.color.phone_color);
        return v;
    }

    /**
     * On a null result (query failed) or an empty result, it shows the no-events image and leaves
     * mDataLoaded false, so the next view creation tries again.
     */
    private void loadEvents() {
        if (!mDataLoaded) {
            List<EventDescr> events = getEventsFromDB();
            if (events != null && events.size() > 0) {
                for (EventDescr e : events) {
                    // Each event is prepared before groupEvents, which sorts by getMonthNumber.
                    e.fillFlyerImages();
                    e.obtainMonth();
                }
                mEvents = groupEvents(events);
                mAdapter.notifyDataSetChanged();
                mDataLoaded = true;
                lblNoEvents.setVisibility(View.GONE);
            } else {
                lblNoEvents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns every stored event, or null if the query throws.
     */
    protected List<EventDescr> getEventsFromDB() {
        List<EventDescr> list;
        try {
            Dao<EventDescr, Integer> eventDescrDao = dbHelper.getEventDescrDao();
            list = eventDescrDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Sorts the given list in place and returns that same list. Collections.sort is stable, so
     * events in the same month keep their database order; months 3,1,3,2 come out as 1,2,3,3.
     */
    private List<EventDescr> groupEvents(List<EventDescr> events) {
        Collections.sort(events, new EventDescrComparator());
        getFirstEventsInMonth(events);
        return events;
    }

    /**
     * Because the list is sorted, the first event seen for each month number is the earliest one
     * in that month. For example, sorted months 1,2,3,3 give three entries.
     */
    private void getFirstEventsInMonth(List<EventDescr> events) {
        mFirstEventsInMonth.clear();
        Set<Integer> allMonths = new HashSet<Integer>();
        for (EventDescr e : events) {
            int month = e.getMonthNumber();
            if (!allMonths.contains(month)) {
                allMonths.add(month);
                mFirstEventsInMonth.add(e);
            }
        }
    }

    /**
     * The phone number is read from the clicked view's tag; a view with no tag does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.phone:
                String phone = (String)view.getTag();
                if(phone != null){
                    makeCall(phone);
                }
                break;

        }

    }

    private void makeCall(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone ));
        if(Util.intentCanBeHandled(getActivity(), intent))startActivity(intent);
        else Toast.makeText(getActivity(), R.string.device_cannot_dial_error, Toast.LENGTH_LONG).show();
    }

    private class CalendarListAdapter extends BaseAdapter {

        private Context mContext;

        public CalendarListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row = view;
            if (row == null) {
                row = LayoutInflater.from(mContext).inflate(R.layout.place_list_row, viewGroup, false);
            }
            ImageView imageView = (ImageView) row.findViewById(R.id.image);

            EventDescr event = mEvents.get(i);
            ((TextView) row.findViewById(R.id.title)).setText(event.getName());
            ((TextView) row.findViewById(R.id.address)).setText(event.getWhere() + "\n" + event.getCity());

            if (event.getFullImage() != null) {
                try {
                    String fullImage = event.getFullImage();
                    // Relative image paths are served by the app's backend
                    if (fullImage != null && fullImage.startsWith("/"))
                        fullImage = "http://images.example" + fullImage;

                    ImageLoader.getInstance().displayImage(fullImage, imageView, mEventDisplayOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.setImageBitmap(null);
                }
            } else {
                imageView.setImageBitmap(null);
            }
            // The shared row layout has icons that events don't use, so they are hidden every
            // time.
            row.findViewById(R.id.menuIcon).setVisibility(View.GONE);
            row.findViewById(R.id.deliverIcon).setVisibility(View.GONE);


            TextView distanceField = (TextView) row.findViewById(R.id.distance);
            if (mGrabLocationInterface != null) {
                float distance = mGrabLocationInterface.getDistanceTo(event.getLatitude(), event.getLongitude());
                // -1 means no distance is available, and the field is blanked. Otherwise the value
                // is in metres: 2414 / 1609.34 = 1.5 miles, shown as "1.5" above the miles label.
                if (distance != -1) {
                    float distanceInMiles = distance / 1609.34f;
                    String milesText = getActivity().getString(R.string.miles);
                    String distanceText;
                    if (distanceInMiles > 1000f) {
                        // Distances over 1000 miles show a fixed "> 1000" instead of the number.
                        distanceText = String.format(Locale.ENGLISH, "> 1000\n" + milesText, distanceInMiles);
                    } else {
                        // Locale.ENGLISH keeps the decimal point a period whatever the device
                        // locale.
                        distanceText = String.format(Locale.ENGLISH, "%.1f\n" + milesText, distanceInMiles);
                    }
                    distanceField.setText(distanceText);

                } else {
                    distanceField.setText("");
                }
            } else {
                distanceField.setText("");
            }

            row.findViewById(R.id.btnDelete).setVisibility(View.GONE);


            return row;
        }
    }

    private class EventDescrComparator implements Comparator<EventDescr> {

        @Override
        public int compare(EventDescr e1, EventDescr e2) {
            // Subtraction gives the sign of the comparison, ordering events by ascending month
            // number.
            return e1.getMonthNumber() - e2.getMonthNumber();
        }
    }

    private class OnResultClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row position indexes mEvents directly, which works because the adapter draws
            // rows from mEvents in the same order.
            EventDescr event = mEvents.get(i);
            Bundle args = new Bundle();
            args.putInt("place_id", event.getId());
            args.putString("type", "event");

            ResultFragment f = new ResultFragment_();
            f.setArguments(args);
            // Adding to the back stack lets Back return to this list, and mDataLoaded then skips
            // the reload.
            getFragmentManager().beginTransaction().replace(R.id.realTabContent, f).addToBackStack(null).commit();
        }
    }

}
