/*
 * Shows the twelve plan names in a list and, on a tap, creates the plan class for that row and
 * calls its runIntent with this activity.
 */
package com.nordelor.woodworking.projects;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the project plans in number order; tapping one opens its PDF.
 */
public class MainActivity extends ListActivity {

    /**
     * Row i shows the string at PDFS[i] and a tap on row i runs case i in onListItemClick, so a
     * plan added, removed or moved here must change the switch in the same way.
     */
    private static final int[] PDFS = {
            R.string.Pdf51255_pdf, R.string.Pdf51256_pdf, R.string.Pdf51257_pdf,
            R.string.Pdf51258_pdf, R.string.Pdf51259_pdf, R.string.Pdf51260_pdf,
            R.string.Pdf51261_pdf, R.string.Pdf51262_pdf, R.string.Pdf51263_pdf,
            R.string.Pdf51264_pdf, R.string.Pdf51265_pdf, R.string.Pdf52859_pdf};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels come from string resources at creation time, so the list shows whatever those
        // resources hold for the current locale.
        String[] labels = new String[PDFS.length];
        for (int i = 0; i < PDFS.length; i++) {
            labels[i] = getString(PDFS[i]);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions outside 0 to 11 match no case and do nothing.
        switch (position) {
            case 0: new Pdf51255().runIntent(this); break;
            case 1: new Pdf51256().runIntent(this); break;
            case 2: new Pdf51257().runIntent(this); break;
            case 3: new Pdf51258().runIntent(this); break;
            case 4: new Pdf51259().runIntent(this); break;
            case 5: new Pdf51260().runIntent(this); break;
            case 6: new Pdf51261().runIntent(this); break;
            case 7: new Pdf51262().runIntent(this); break;
            case 8: new Pdf51263().runIntent(this); break;
            case 9: new Pdf51264().runIntent(this); break;
            case 10: new Pdf51265().runIntent(this); break;
            case 11: new Pdf52859().runIntent(this); break;
        }
    }
}
