/*
 * Edits the radius of the default location filter with a spinner. When the view is created, it
 * loads the filter stored under the default name and selects the spinner position for its radius.
 * getFilter builds a new City filter with location use on and the radius for the current position.
 * save stores that filter under the same name. Positions 0 to 3 stand for radii 5, 10, 20 and 50,
 * and both mappings default to 20 / position 2.
 */
package nl.dordator.ro.mijnregio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;

public class MRMyLocationFilterFragment extends ROFragment {
    public static final String TAG = "MRMyLocationFilterFragment";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_filter_my_location, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateView();
    }

    private void populateView() {
        Filter filter = MRFilterHelper.getFilter(getActivity(), getString(R.string.mijn_regio_default_filter_name));
        // When no filter is stored under that name, the spinner keeps its layout default.
        if (filter != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.spinner);
            // A stored radius not among 5, 10, 20 and 50, such as 15, selects position 2, which
            // stands for 20.
            int selection = 2;
            switch (filter.getRadius(getActivity())) {
                case 5:
                    selection = 0;
                    break;
                case 10:
                    selection = 1;
                    break;
                case 20:
                    selection = 2;
                    break;
                case 50:
                    selection = 3;
                    break;
            }
            spinner.setSelection(selection);
        }
    }

    private int getRadius() {
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner);
        // Position 2, or any position not listed below, gives 20.
        int radius = 20;
        switch (spinner.getSelectedItemPosition()) {
            case 0:
                radius = 5;
                break;
            case 1:
                radius = 10;
                break;
            case 3:
                radius = 50;
                break;
        }
        return radius;
    }

    public Filter getFilter() {
        // A fresh Filter is built each time, so fields other than the four set here keep whatever
        // the Filter constructor gives them.
        Filter filter = new Filter();
        filter.setName(getString(R.string.mijn_regio_default_filter_name));
        filter.setUseLocation(true);
        filter.setRadius(getRadius());
        filter.setType(FilterType.City);
        return filter;
    }

    public boolean save() {
        Filter filter = getFilter();
        // The filter is matched by the default name, and updateFilter's result is returned
        // unchanged.
        return MRFilterHelper.updateFilter(getActivity(), filter.getName(), filter);
    }
}
