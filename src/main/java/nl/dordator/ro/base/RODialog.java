package nl.dordator.ro.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import nl.dordator.pmkit.dialog.PMKitDialog;
import nl.dordator.ro.R;

/**
 * Custom Regio Ons dialog with a back button to dismiss the dialog and 
 * a debug button to send debug info to us.
 * 
 */
public class RODialog extends PMKitDialog {

	/**
	 * Kept for setException and sendDebugInfo, which need resources and startActivity.
	 */
	private Context context;

	public RODialog(Context context) {
		this(context, true, null);
	}

	/**
	 * Replaces the default R.string.error message set by the main constructor.
	 */
	public RODialog(Context context, String message) {
		this(context, true, null);
		this.setMessage(message);
	}

	public RODialog(final Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		this.context = context;

		// set layout values
		this.setTitle(context.getString(R.string.app_name));
		this.setMessage(context.getString(R.string.error));

		this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_button_back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The debug button is added only in beta or debug-info builds and only when ex is non-null.
	 * Otherwise the dialog is unchanged.
	 */
	public void setException(final Exception ex, final String url) {
		
		// check if app is beta or debug
		if ((this.context.getResources().getBoolean(R.bool.is_beta) || this.context.getResources().getBoolean(R.bool.enabled_debug_info)) && ex != null) {
			
			// add debug button
			this.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.dialog_button_debug), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendDebugInfo(ex, url);
				}
			});
		}
	}

	/**
	 * Compose email intent with debug info and start email activity.
	 */
	private void sendDebugInfo(Exception ex, String url) {
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		// get stacktrace
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The trace, including causes, goes into writer, so writer.toString() below holds all of
		// it.
		ex.printStackTrace(printWriter);

		// compose message
		String appInfo = "App info: " + context.getString(R.string.app_name);
		String urlInfo = "URL: " + url;
		String exceptionInfo = "Exception: " + writer.toString();

		// fill intent with data
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedprobleem " + context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, appInfo + "\n" + urlInfo + "\n" + exceptionInfo + "\n");

		// open email intent
		context.startActivity(Intent.createChooser(intent, "Email"));
	}

}
