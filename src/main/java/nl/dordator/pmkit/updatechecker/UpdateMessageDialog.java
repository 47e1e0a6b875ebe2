/*
 * Bottom-aligned, untitled dialog that shows an update message and, when a URL is given, a button
 * that downloads and installs the APK. A click runs UpdateTask, whose hooks move the button
 * through the downloading, installing and retry states via setButtonState. A downloaded file path
 * is handed to the system package installer, and a null path marks the update as failed.
 */
package nl.dordator.pmkit.updatechecker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import nl.dordator.pmkit.R;

public class UpdateMessageDialog extends Dialog {
    public static final String TAG = "PMKit-UpdateMessageDialog";
    
    private FrameLayout mContent;
    private String mMessage;
    private String mUpdateUrl;
    
    public UpdateMessageDialog(Context context, String message, String updateUrl) {
        super(context);
        
        mMessage = message;
        mUpdateUrl = updateUrl;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before any content is added, which is why this
        // precedes addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        
        // A FrameLayout hosts the inflated layout; setButtonState later finds the button through
        // it.
        mContent = new FrameLayout(getContext());
        addContentView(
                mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        setupDialog();
    }
    
    private void setupDialog() {
        View layout = getLayoutInflater()
                .inflate(
                        R.layout.pmkit_updatemessage_dialog,
                        (ViewGroup) findViewById(R.id.PMKitUpdateMessageDialogRootLinearLayout));
        
        TextView message = (TextView) layout.findViewById(R.id.PMKitUpdateMessageDialogMessageTextView);
        message.setText(mMessage);
        
        Button button = (Button) layout.findViewById(R.id.PMKitUpdateMessageDialogButton);
        // Without a URL the button is removed from the layout, so the dialog only shows the
        // message and no download can start.
        if (mUpdateUrl != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    installUpdate();
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        
        mContent.addView(layout);
    }
    
    private void installUpdate() {
        // Each click starts a new task; the button is disabled as soon as onPreExecute sets the
        // downloading state.
        new UpdateTask().execute(mUpdateUrl);
    }
    
    /**
     * Opens the downloaded file with the APK MIME type so the system installer takes over, then
     * schedules the button to return to its retry state.
     */
    private void install(String filePath) {
        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                              "application/vnd.android.package-archive");
        getContext().startActivity(intent);
        
        resetState();
    }
    
    private void resetState() {
        // Re-enable the button shortly after the installer has been started.
        Handler handler = new Handler();
        // The Handler is created on the UI thread, since this runs from onPostExecute, so the
        // delayed change also runs there after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFailed();
            }
        }, 1000);
    }
    
    private void updateFailed() {
        setButtonState(getContext().getString(R.string.pmkit_update_button_failed));
    }
    
    /**
     * Sets the button text to the given state. The failed text is swapped at once for the retry
     * text and is the only state that enables the button. Every other state disables it, so a
     * second download cannot start part-way through.
     */
    private void setButtonState(String state) {
        Button button = (Button) mContent.findViewById(R.id.PMKitUpdateMessageDialogButton);
        button.setText(state);
        if (state.equals(getContext().getString(R.string.pmkit_update_button_failed))) {
            button.setText(R.string.pmkit_update_button_retry);
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }
    
    private class UpdateTask extends AsyncTask<String, Integer, String> {
        
        @Override
        protected String doInBackground(String... params) {
            DownloadManager manager = new DownloadManager();
            String filePath = manager.downloadUpdate(params[0]);
            return filePath;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Installing is set first in both branches, which disables the button; on a null path
            // updateFailed re-enables it straight away with the retry text.
            setButtonState(getContext().getString(R.string.pmkit_update_button_installing));
            if (result != null) {
                install(result);
            } else {
                updateFailed();
            }
            super.onPostExecute(result);
        }
        
        @Override
        protected void onPreExecute() {
            setButtonState(getContext().getString(R.string.pmkit_update_button_downloading));
            super.onPreExecute();
        }
    }
}
