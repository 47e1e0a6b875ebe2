/*
 * Hosts ROPhoneVideoFragment: it titles the action bar from the "name" extra when present and
 * passes the "url" extra on as the fragment's argument.
 */
package nl.dordator.ro.phone;

import android.os.Bundle;

import nl.dordator.ro.R;

public class ROPhoneVideoFragmentActivity extends ROPhoneBaseFragmentActivity 
{
    public final static String TAG = "ROPhoneVideoFragmentActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        String name = getIntent().getStringExtra("name");
        if (name != null)
        	getSherlock().getActionBar().setTitle(name);
        
        String url = getIntent().getStringExtra("url");
        
        // The fragment is built on every creation, but it is added to R.id.Container only when
        // there is no saved state.
        ROPhoneVideoFragment fragment = new ROPhoneVideoFragment();
        
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
                
        // A screen made anew from its saved state has its fragment back already.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.Container, fragment).commit();
    }
}
