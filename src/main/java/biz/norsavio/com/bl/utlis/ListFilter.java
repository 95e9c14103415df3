/*
 * Passes each finished edit of a text field to the filter of a ListView's adapter, and leaves the
 * other two TextWatcher callbacks empty.
 */
package biz.norsavio.com.bl.utlis;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;
import android.widget.ListView;

/**
 * Filters a ListView's adapter by the text typed into a search box.
 */
public class ListFilter implements TextWatcher {

    private final ListView listView;

    public ListFilter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter must implement Filterable; while the adapter is still null, typing filters
        // nothing.
        if (listView.getAdapter() != null) {
            ((Filterable) listView.getAdapter()).getFilter().filter(s);
        }
    }
}
