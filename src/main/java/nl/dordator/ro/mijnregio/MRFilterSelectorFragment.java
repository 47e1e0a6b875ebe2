/*
 * Lets the user name a filter and pick its type from the filters_array string array. When the view
 * is created, it fills in a suggested name. If the host activity flags a new filter, it also opens
 * a list dialog. Picking an item labels the selector button, stores the chosen index in the
 * button's tag and tells the listener; cancelling the dialog finishes the activity. getFilterType
 * reads that index back from the tag, so the button itself holds the selection state.
 */
package nl.dordator.ro.mijnregio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;

public class MRFilterSelectorFragment extends ROFragment {
	public static final String TAG = "MRFilterSelectorFragment";
	private OnSelectionChangeListener mListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_filter_selector, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The name field is filled before the dialog opens, so it already holds a suggestion while
		// the type is chosen. The host must be an MRPhoneFilterFragmentActivity, because it is
		// cast to that class below.
		setFilterName(MRFilterHelper.getNewFilterName(getActivity()));

		// If needed, open a dialog to select a filter type.
		if (((MRPhoneFilterFragmentActivity) getActivity()).mIsNewFilter) {
			openDialog();
		}
	}

	public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
		mListener = listener;
	}

	private void openDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.filter_selector_dialog_title);
		b.setItems(R.array.filters_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setSelection(which);
				// setOnSelectionChangeListener must have been called before the user picks an
				// item, because the listener is called unconditionally.
				mListener.onSelectionChanged(which);
			}
		});

		/*
		 * Close activity when user cancels filter type selection.
		 */
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissView();
			}
		});


		b.show();
	}

	/**
	 * which is a position in filters_array, and the view must already exist because it is looked
	 * up through getView.
	 */
	public void setSelection(int which) {
		Button selector = (Button) getView().findViewById(R.id.FilterSelectorButton);
		selector.setText(getResources().getStringArray(R.array.filters_array)[which]);
		// The tag holds the index as an Integer, and getFilterType uses it as the only record of
		// the chosen type.
		selector.setTag(which);
	}

	public String getFilterName() {
		EditText text = (EditText) getView().findViewById(R.id.FilterSelectorEditText);
		return text.getEditableText().toString();
	}

	public void setFilterName(String name) {
		EditText text = (EditText) getView().findViewById(R.id.FilterSelectorEditText);
		text.setText(name);
	}

	/**
	 * Returns -1 until setSelection has run, for example when the type dialog was never shown
	 * because the filter is not new.
	 */
	public int getFilterType() {
		Button selector = (Button) getView().findViewById(R.id.FilterSelectorButton);
		
		Object tag = selector.getTag();
		if (tag != null) {
			return (Integer) selector.getTag();
		}
		else {
			return -1;
		}		
	}

	private void dismissView() {
		PMKit.log(TAG, "dismissView()");
		getActivity().finish();
	}

	public static abstract class OnSelectionChangeListener {
		public abstract void onSelectionChanged(int which);
	}
}
