/*
 * AlertDialog subclass that passes all three constructor forms unchanged to AlertDialog and adds
 * only a log tag.
 */
package nl.dordator.pmkit.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PMKitDialog extends AlertDialog {

	public static final String TAG = "PMKitDialog";

	// =========================================================================
	// Constructors
	// =========================================================================

	public PMKitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PMKitDialog(Context context, int theme) {
		super(context, theme);
	}

	public PMKitDialog(Context context) {
		super(context);
	}
}
