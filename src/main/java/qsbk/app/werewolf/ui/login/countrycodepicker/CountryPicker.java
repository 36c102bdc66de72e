/*
 * Shows a dialog with a search box over the countries from CountryTable, refiltering on every
 * edit. A tap hands the country's name, ISO code and dial code to the listener. mShown holds the
 * entries in the same order as the adapter's labels, so a tapped row position indexes straight
 * into it. The title comes from the arguments and the search hint from the fragment's tag.
 */
package qsbk.app.werewolf.ui.login.countrycodepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A searchable list of countries with their dial codes.
 */
public class CountryPicker extends DialogFragment {

    private static final String KEY_TITLE = "title";

    private CountryPickerListener mListener;
    /**
     * Kept parallel to the adapter's labels; both are rebuilt together by filter.
     */
    private final List<String[]> mShown = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            // getDialog is null when the fragment is shown embedded rather than as a dialog, and
            // then no title is set.
            getDialog().setTitle(getArguments().getString(KEY_TITLE));
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getActivity());
        search.setSingleLine(true);
        if (getTag() != null) {
            // The tag given when the picker is shown also serves as the search hint.
            search.setHint(getTag());
        }
        root.addView(search);
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (360 * getResources().getDisplayMetrics().density)));
        // Must run after mAdapter is created; the empty query lists every country.
        filter("");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = mShown.get(position);
                if (mListener != null) {
                    // Without a listener a tap does nothing, and the dialog is not dismissed here
                    // either way.
                    mListener.onSelectCountry(country[0], country[1], country[2]);
                }
            }
        });
        return root;
    }

    /**
     * Matches the name, the ISO code or the dial code.
     */
    private void filter(String query) {
        String q = query.trim().toLowerCase(Locale.US);
        mShown.clear();
        List<String> labels = new ArrayList<>();
        for (String[] country : CountryTable.getCountries()) {
            // The ISO code is matched case-insensitively and the dial code by prefix after
            // dropping "+". For example "+85" becomes "85" and matches 850, 852, 853, 855 and 856.
            if (q.isEmpty() || country[0].contains(q) || country[1].toLowerCase(Locale.US).contains(q) || country[2].startsWith(q.replace("+", ""))) {
                mShown.add(country);
                // Shows the name followed by the dial code, e.g. name then "  +86".
                labels.add(country[0] + "  +" + country[2]);
            }
        }
        // clear and addAll each notify the list, so it updates immediately.
        mAdapter.clear();
        mAdapter.addAll(labels);
    }
}
