/*
 * Exercises the Search tab's text field against a local backend: only the keyboard's search
 * action, not Done, sends the query; matches fill the list; and a tapped row opens that place's
 * detail screen. After Back, a query matching nothing must empty the list and show the no-results
 * label.
 */
package com.talralor.keywestapp;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

import static org.junit.Assert.assertEquals;

/** The Search tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchActionListsMatchesAndOpensOne() throws Exception {
        Backend backend = Harness.backend();
        Harness.registered();
        MainActivity_ main = Harness.launch().get();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag("search");
        Harness.settle();

        EditText field = (EditText) main.findViewById(R.id.searchView);
        field.setText("reef");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Harness.settle();
        // Done sends nothing: no q=reef request has been made yet.
        assertEquals(0, backend.countRequests("q=reef"));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle();
        // The search action sends the query exactly once.
        assertEquals(1, backend.countRequests("q=reef"));

        ListView list = (ListView) main.findViewById(R.id.listView);
        List<String> rows = new ArrayList<String>();
        // Only the first collected text and membership are checked, so the rows' other texts do
        // not matter.
        Harness.texts(list, rows);
        assertEquals("Reef Fish House", rows.get(0));
        assertEquals(true, rows.contains("Coral Reef Cantina"));
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is Coral Reef Cantina, so the detail screen's name shows that the tapped row
        // is the one opened.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Harness.settle();
        assertEquals("Coral Reef Cantina", ((TextView) main.findViewById(R.id.lblName)).getText().toString());

        // Back, and a search that matches nothing: the earlier results go.
        main.getFragmentManager().popBackStackImmediate();
        // The field is looked up again after the pop rather than reusing the reference taken
        // before the detail screen.
        field = (EditText) main.findViewById(R.id.searchView);
        field.setText("nothing like it");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle();
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblNoResults).getVisibility());
    }
}
