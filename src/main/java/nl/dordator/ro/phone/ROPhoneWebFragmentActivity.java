/*
 * Hosts an ROWebFragment for the "url" extra and adds an always-visible action bar item that opens
 * the same URL outside the app through ACTION_VIEW. The URL read in onCreate is kept in mUrl,
 * where both the fragment arguments and the open action use it. onPrepareOptionsMenu adds the item
 * once, and onOptionsItemSelected claims every item in its group.
 */
package nl.dordator.ro.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROWebFragment;

public class ROPhoneWebFragmentActivity extends ROPhoneBaseFragmentActivity 
{
    public final static String TAG = "ROPhoneWebFragmentActivity";
    
    /**
     * Items are recognised by this group id first, and only then by item id.
     */
    protected static final int WEB_MENU_GROUP = 600;
    protected static final int WEB_MENU_OPEN = 601;
    
    /**
     * Null when the launching intent has no "url" extra.
     */
    private String mUrl;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mUrl = getIntent().getStringExtra("url");
        
        ROWebFragment fragment = new ROWebFragment();
        
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        fragment.setArguments(args);
                
        // A screen made anew from its saved state has its fragment back already.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.Container, fragment).commit();
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        PMKit.log(TAG, "onPrepareOptionsMenu()");
        
        // This method runs each time the menu is prepared, so the lookup keeps the open item from
        // being added twice.
        if (menu.findItem(WEB_MENU_OPEN) == null)
        {
            MenuItem openItem = menu.add(WEB_MENU_GROUP, WEB_MENU_OPEN, 1, getString(R.string.actionbar_open_title));
            openItem.setIcon(R.drawable.ic_actionbar_open);
            openItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
     	PMKit.log(TAG, "onOptionsItemSelected()");
     	
        boolean handled = false;
        
        if (item.getGroupId() == WEB_MENU_GROUP)
        {
            switch (item.getItemId()) 
            {
                case WEB_MENU_OPEN:
                    open();
                    break;
            }
            
            // Any item in the web group counts as handled, even one whose id matches no case.
            handled = true;
        }
        else
        	handled = super.onOptionsItemSelected(item);
         
        return handled;
    }
    
    private void open()
    {
        // Without a URL, choosing the item does nothing.
        if (mUrl != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            startActivity(intent);
        }
    }
}
