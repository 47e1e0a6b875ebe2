/*
 * Shows the About web page and fills it in. Once the page finishes loading, javascript: URLs call
 * the page's setInformation with version, build and device strings, and setBreaking with the push
 * state. The page calls back through the object registered as "Android", whose enableBreaking
 * registers or unregisters GCM and shows a toast. The registration ID is read once in
 * onActivityCreated and only feeds the initial setBreaking call.
 */
package nl.dordator.ro.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.MenuItem;

public class ROAboutFragment extends ROWebFragment {
	public final static String TAG = "ROAboutFragment";
	
	private String mRegistrationId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PMKit.log(TAG, "onCreate()");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		PMKit.log(TAG, "onActivityCreated()");
		
		// Read only here, so a later enableBreaking toggle is not reflected in this field.
		mRegistrationId = GCMRegistrar.getRegistrationId(getActivity());
		PMKit.log(TAG, "registrationId: " + mRegistrationId);
		
		setWebViewListener(new WebViewListener() {
			@Override
			public void onPageFinished(WebView view, String url) {
				PMKit.log(TAG, "onPageFinished()");
				
				// Each value is placed inside single quotes of a JavaScript string literal, so the
				// page must define setInformation and setBreaking.
				mWebView.loadUrl("javascript:setInformation('version', '" + getVersion() + "');");
				mWebView.loadUrl("javascript:setInformation('build', '" + getBuild() + "');");
				mWebView.loadUrl("javascript:setInformation('device', '" + getDevice() + "');");
				
				// A null ID sends nothing, an empty ID sends false, and any other ID sends true.
				if (mRegistrationId != null) {
					if (mRegistrationId.equals("")) {
						mWebView.loadUrl("javascript:setBreaking(false);");
					} else {
						mWebView.loadUrl("javascript:setBreaking(true);");
					}
				}
			}
		});
		
		mWebView.addJavascriptInterface(new AboutJavaScriptInterface(), "Android");
	}
	
	/**
	 * Joins versionName, " Tablet" on tablets, and the release_type string when R.bool.is_beta is
	 * set, e.g. "2.1 Tablet" followed by that string. A detached fragment or a
	 * NameNotFoundException gives "unknown".
	 */
	private String getVersion() {
		    PMKit.log(TAG, "getVersion()");
		    
		    try {
		        if (getActivity() != null) {
		            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		            StringBuilder builder = new StringBuilder(version);
		            
		            if (RO.isTabletPlatform(getActivity())) {
		            	builder.append(" ");
		            	builder.append("Tablet");
		            }
		            
		            if (getResources().getBoolean(R.bool.is_beta)) {
		            	builder.append(" ");
		            	builder.append(getString(R.string.release_type));
		            }
		            
		            return builder.toString();
		        }
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
		    
		    return "unknown";
	}

	private String getBuild() {
		PMKit.log(TAG, "getBuild()");
		
	    try {
	        if (getActivity() != null) {
	            return Integer.toString(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    
	    return "unknown";
	}
	
	private String getDevice() {
		PMKit.log(TAG, "getDevice()");
		
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	private void registerGCM() {
		PMKit.log(TAG, "registerGCM");
		
		if (getActivity() != null) {
			String registrationId = GCMRegistrar.getRegistrationId(getActivity());
			PMKit.log(TAG, "registrationId: " + registrationId);

			// Registers only when there is no ID yet, so an existing registration is left alone.
			if (registrationId.equals("")) {
				GCMRegistrar.register(getActivity(), getString(R.string.gcm_sender_id));
			}
		}
	}
	
	private void unregisterGCM() {
		PMKit.log(TAG, "unregisterGCM");
		if (getActivity() != null) {
			GCMRegistrar.unregister(getActivity());
		}
	}
	
	// Class shared with Javascript.
	private class AboutJavaScriptInterface {
		
		public AboutJavaScriptInterface() {
			PMKit.log(TAG, "AboutJavaScriptInterface()");
		}
		
		/**
		 * The annotation exposes this method to page scripts, which call it as
		 * Android.enableBreaking(true) or Android.enableBreaking(false).
		 */
		@JavascriptInterface
		public void enableBreaking(boolean breaking) {
			PMKit.log(TAG, "enableBreaking()");
			PMKit.log(TAG, "Breaking: " + breaking);
			
			String message;
			
			if (breaking) {
				message = getString(R.string.breaking_enabled);
				registerGCM();
			} else {
				message = getString(R.string.breaking_disabled);
				unregisterGCM();
			}
			
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Packs the menu item's title, URL and type, together with the index and the previous fragment
	 * ID, into the arguments bundle. The item must not be null.
	 */
	public static ROAboutFragment newInstance(int index, MenuItem item, int id) {
        ROAboutFragment newFragment = new ROAboutFragment();
        
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("name", item.getTitle());
        args.putString("url", item.getUrl());
        args.putString("type", item.getType());
        args.putInt("previous-fragment-id", id);
        newFragment.setArguments(args);
        
        return newFragment;
    }
}
