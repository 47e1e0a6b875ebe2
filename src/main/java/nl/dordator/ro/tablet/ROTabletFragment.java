/*
 * Shows a generic tablet panel whose title, type and URL text come from its arguments. newInstance
 * fills those arguments from a MenuItem, together with an index and the id of the previous
 * fragment. showPanel places another panel into the container with id ID and then registers it
 * with the StackScrollView that holds this panel's view.
 */
package nl.dordator.ro.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.models.MenuItem;

public class ROTabletFragment extends ROFragment
{
    public final static String TAG = "ROTabletFragment";
    /**
     * Used as the container id in showPanel's replace, and passed along as an id by
     * ROTabletArticleFragment.handleUrl.
     */
    public final static int ID = 273;
    
    /**
     * Argument keys, shared by newInstance and onCreateView.
     */
    public final static String NAME = "name";
    public final static String URL = "url";
    public final static String INDEX = "index";
    public final static String TYPE = "type";
    public final static String PREVIOUS_FRAGMENT_ID = "previous-fragment-id";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        PMKit.log(TAG, "onCreate()");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        PMKit.log(TAG, "onCreateView()");
        
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        View view = inflater.inflate(R.layout.ro_tablet_panel, null);
        
        // A key missing from the arguments gives a null string, and a TextView shows null as empty
        // text.
        String name = getArguments().getString(NAME);
        TextView nameTextView = (TextView) view.findViewById(R.id.PanelTitleTextView);
        nameTextView.setText(name);
        
        String type = getArguments().getString(TYPE);
        TextView typeTextView = (TextView) view.findViewById(R.id.PanelTypeTextView);
        typeTextView.setText(type);
        
        String url = getArguments().getString(URL);
        TextView urlTextView = (TextView) view.findViewById(R.id.PanelUrlTextView);
        urlTextView.setText(url);
        
        return view;
    }
    
    protected void showPanel(ROTabletFragment fragment)
    {
        PMKit.log(TAG, "showPanel()");
        
        // addPanel
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The hierarchy must contain a view whose id equals ID for the replace to have a
        // container.
        transaction.replace(ROTabletFragment.ID, fragment);
        transaction.commit();
        
        // updateHolders: the StackScrollView whose slide panel holds this panel
        StackScrollView panelHolder = (StackScrollView) getView().getParent().getParent().getParent();
        panelHolder.addPanel(fragment, false);
    }
    
    /////////////////////////////////////Methods////////////////////////////////////////////////
    
    public static ROTabletFragment newInstance(int index, MenuItem item, int previousIdFragment)
    {
        ROTabletFragment fragment = new ROTabletFragment();
        
        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        args.putString(NAME, item.getTitle());
        args.putString(URL, item.getUrl());
        args.putString(TYPE, item.getType());
        // The previous fragment's id travels with the other arguments under PREVIOUS_FRAGMENT_ID.
        args.putInt(PREVIOUS_FRAGMENT_ID, previousIdFragment);
        fragment.setArguments(args);
        
        return fragment;
    }
}
