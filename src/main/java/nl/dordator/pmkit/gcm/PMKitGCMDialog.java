/*
 * Dialog that asks the user whether to enable notifications, saves the answer through
 * PMKitSharedPreferences, and on a yes registers the device with GCM using the sender ID given to
 * the constructor. Both buttons send their choice to handleOnClick.
 */
package nl.dordator.pmkit.gcm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import nl.dordator.pmkit.PMKitSharedPreferences;
import nl.dordator.pmkit.R;

public class PMKitGCMDialog extends AlertDialog
{
	private Context mContext;
	/**
	 * Kept until a button is pressed, because registration needs it only then.
	 */
	private String mSenderId;
	
	public PMKitGCMDialog(Context context, String senderId)
	{
		super(context);
		
		mContext = context;
		mSenderId = senderId;
		
		setTitle(context.getString(R.string.app_name));
		setMessage(context.getString(R.string.pmkit_gcm_dialog_message));
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.pmkit_gcm_dialog_positive_button), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				handleOnClick(true);
			}
		});
		
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.pmkit_gcm_dialog_negative_button), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				handleOnClick(false);
			}
		});
	}
	
	/**
	 * The preference is written before registration starts, so it records the choice even when
	 * registering fails.
	 */
	private void handleOnClick(boolean positiveClick)
	{
		PMKitSharedPreferences.setNotificationsEnabled(mContext, positiveClick);
		
		if (positiveClick)
		{
			PMKitGCMHelper.register(mContext, mSenderId);
		}
	}
}
