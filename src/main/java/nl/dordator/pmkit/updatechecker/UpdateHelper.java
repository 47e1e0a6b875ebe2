/*
 * Checks a remote version endpoint in the background and tells the user when there is something to
 * show. checkUpdate starts an AsyncTask whose worker asks one UpdateParser, in a fixed order,
 * whether the body is a store URL, a version code newer than the installed one, or a plain
 * message. It builds at most one UpdateMessage from the first of these that applies. Back on the
 * UI thread the result goes to the listener if one is set, otherwise to an UpdateMessageDialog. A
 * null result shows nothing.
 */
package nl.dordator.pmkit.updatechecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;

import nl.dordator.pmkit.R;

public class UpdateHelper {
    public static final String TAG = "PMKit-UpdateHelper";
    
    private Context context;
    private String versionUrl;
    private String downloadUrl;
    /**
     * Read only when the check finishes, so it may still be set after checkUpdate; while it is
     * null the built-in dialog is used.
     */
    private OnUpdateHelperListener listener = null;
    
    public UpdateHelper(Context context, String versionUrl, String downloadUrl) {
        this.context = context;
        this.versionUrl = versionUrl;
        this.downloadUrl = downloadUrl;
    }
    
    public static abstract class OnUpdateHelperListener {
        public abstract void onUpdate(UpdateMessage message);
    }
    
    public void setOnUpdateHelperListener(OnUpdateHelperListener listener) {
        this.listener = listener;
    }
    
    public void checkUpdate() {
        new UpdateHelperTask().execute(versionUrl);
    }
    
    /**
     * Returns 0 when the package lookup fails, so any positive remote version code then counts as
     * newer.
     */
    private int getCurrentVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(),
                                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    private void showUpdateMessageDialog(UpdateMessage message) {
        new UpdateMessageDialog(this.context, message.getMessage(), message.getUrl()).show();
    }
    
    private class UpdateHelperTask extends AsyncTask<String, Void, UpdateMessage> {
        @Override
        protected UpdateMessage doInBackground(String... params) {
            UpdateMessage message = null;
            
            // A single parser is reused because it caches the last body per URL, so the three
            // lookups on versionUrl share one download.
            UpdateParser parser = new UpdateParser();
            String playStoreUrl = parser.getUpdateUrl(versionUrl);
            if (playStoreUrl != null) {
                message = new UpdateMessage(context.getString(R.string.pmkit_update_playstore_message,
                                                              context.getString(R.string.app_name)), playStoreUrl);
            } else {
                int versionCode = parser.getVersionCode(versionUrl);
                // Example: a body of "15" with installed code 12 gives an update message. Its link
                // is scraped from downloadUrl and may be null, which hides the dialog's install
                // button.
                if (versionCode > getCurrentVersionCode()) {
                    message = new UpdateMessage(
                            context.getString(R.string.pmkit_update_message), parser.getAPKUrl(downloadUrl));
                } else {
                    String parsedMessage = parser.getMessage(versionUrl);
                    // Zero means the body was not an integer or the fetch failed, so a text body
                    // is shown as-is without a link. A numeric body not above the installed code
                    // shows nothing.
                    if (versionCode == 0 && parsedMessage != null) {
                        message = new UpdateMessage(parsedMessage);
                    }
                }
            }
            
            return message;
        }
        
        @Override
        protected void onPostExecute(UpdateMessage result) {
            if (result != null) {
                if (listener != null) {
                    listener.onUpdate(result);
                } else {
                    showUpdateMessageDialog(result);
                }
            }
            
            super.onPostExecute(result);
        }
    }
}
