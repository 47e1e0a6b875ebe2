/*
 * Feedback form that builds an email. When the activity is created, it fills in the remark and the
 * device-specific description and wires up the send button. Sending reads the name and message
 * fields, takes the recipient from the EMAIL argument, and opens a mail chooser with a body of
 * name, message, app info and device info. After that the form is cleared. newInstance fills the
 * arguments from a menu item, with the item's URL as the address and its title as the sender name.
 */
package nl.dordator.ro.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.MenuItem;

public class ROFeedbackFragment extends ROFragment {
	public static final String TAG = "ROFeedbackFragment";
	public static final String EMAIL = "email";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PMKit.log(TAG, "onCreateView()");

		return inflater.inflate(R.layout.ro_tablet_feedback_panel, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		PMKit.log(TAG, "onActivityCreated()");

		setRemark();

		setDescriptionForPlatform();

		setSendButton();

		super.onActivityCreated(savedInstanceState);
	}

	private void setDescriptionForPlatform() {
		if (getActivity() != null) {
			TextView descriptionTextView = (TextView) getActivity()
					.findViewById(R.id.FeedbackDescriptionTextView);
			// The description text is formatted with a phone or tablet word chosen from the
			// platform.
			String deviceType = RO.getPlatform(getActivity()) == RO.PLATFORM_PHONE ? getString(R.string.feedback_device_type_phone)
					: getString(R.string.feedback_device_type_tablet);
			descriptionTextView.setText(getString(R.string.feedback_description,
					deviceType));
		}
	}

	private void setRemark() {
		if (getActivity() != null) {
			TextView textView = (TextView) getActivity().findViewById(
					R.id.FeedbackRemarkTextView);
			textView.setText(getString(R.string.feedback_remark,
					getString(R.string.app_name)));

		}
	}

	private void setSendButton() {
		if (getActivity() != null) {
			Button button = (Button) getActivity().findViewById(
					R.id.FeedbackSendButton);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PMKit.log(TAG, "onClick()");
					sendFeedback();
				}
			});
		}
	}

	private String getMessage() {
		String message = null;
		if (getActivity() != null) {
			EditText editText = (EditText) getActivity().findViewById(
					R.id.FeedbackMessageEditText);
			message = editText.getText().toString();
		}
		return message;
	}

	private String getName() {
		String value = null;
		if (getActivity() != null) {
			EditText editText = (EditText) getActivity().findViewById(
					R.id.FeedbackNameEditText);
			value = editText.getText().toString();
		}
		return value;
	}

	/**
	 * Produces the app name, then "Tablet" on tablets, the version name and the version code, each
	 * followed by a space. The result therefore always ends in a space, and a missing version or
	 * build is simply left out.
	 */
	private String getAppInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.app_name));
		builder.append(" ");
		if (RO.isTabletPlatform(getActivity())) {
			builder.append("Tablet");
			builder.append(" ");
		}
		String version = getVersion();
		if (version != null) {
			builder.append(version);
			builder.append(" ");
		}
		String build = getBuild();
		if (build != null) {
			builder.append(build);
			builder.append(" ");
		}

		return builder.toString();
	}

	/**
	 * Manufacturer, model and Android release number, separated by spaces.
	 */
	private String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " "
				+ Build.VERSION.RELEASE;
	}

	private void sendFeedback() {

		PMKit.log(TAG, "sendFeedback()");
		String name = getName();

		String email = getArguments().getString(EMAIL);

		// Without an EMAIL argument, tapping send does nothing and gives no message.
		if (email != null) {
			String fromName = getArguments().getString(NAME);
			// The subject is the menu item's title followed by the app name; string concatenation
			// turns a missing title into the text "null".
			String subject = fromName + " " + getString(R.string.app_name);

			String message = getMessage();
			// An empty message sends nothing and leaves the form untouched.
			if (message != null && message.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc2822 type points the chooser at apps that handle email.
				intent.setType("message/rfc2822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				String emailMessage = getEmailMessage(name, message, true);
				intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
				startActivity(Intent.createChooser(intent, "Email: "));
				// The form is cleared as soon as the chooser opens, even if the user then cancels
				// it.
				clearForm();
			}
		}
	}

	/**
	 * The name line is left out only when name is null. An existing but empty name field still
	 * gives a line with a blank name. sendFeedback always passes true, so device info is always
	 * included.
	 */
	private String getEmailMessage(String name, String feedback,
			boolean enabledDeviceInfo) {
		SpannableStringBuilder message = new SpannableStringBuilder();
		if (name != null) {
			message.append(getString(R.string.feedback_name) + ": " + name);
			message.append("\n");
		}

		message.append(getString(R.string.feedback_message) + ": " + feedback);
		message.append("\n");
		message.append(getString(R.string.feedback_app_info) + ": "
				+ getAppInfo());
		message.append("\n");
		if (enabledDeviceInfo) {
			message.append(getString(R.string.feedback_device_info) + ": "
					+ getDeviceInfo());
			message.append("\n");
		}
		return message.toString();
	}

	/**
	 * Returns the package's versionName, with the release_type string appended when is_beta is
	 * true. It returns null if the fragment is detached or the package lookup fails.
	 */
	private String getVersion() {
		String version;
		try {
			if (getActivity() != null) {
				PackageInfo pInfo = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				version = pInfo.versionName;
				boolean isBeta = getResources().getBoolean(R.bool.is_beta);
				if (isBeta) {
					version += " " + getString(R.string.release_type);
				}
				return version;
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		return null;
	}

	/**
	 * Returns the package's versionCode as text, or null under the same conditions as getVersion.
	 */
	private String getBuild() {
		try {
			if (getActivity() != null) {
				PackageInfo pInfo = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				return Integer.toString(pInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		return null;
	}

	private void clearForm() {
		if (getActivity() != null) {
			clearEditText(R.id.FeedbackNameEditText);
			clearEditText(R.id.FeedbackMessageEditText);
		}
	}

	/**
	 * Setting null empties the field; the caller has already checked that the activity exists.
	 */
	private void clearEditText(int resourceId) {
		((EditText) getActivity().findViewById(resourceId)).setText(null);

	}

	/**
	 * index, the menu item's type and prevFragmentId are stored too; prevFragmentId is read by
	 * ROFragment to number this fragment.
	 */
	public static ROFeedbackFragment newInstance(int index, MenuItem item,
			int prevFragmentId) {
		ROFeedbackFragment f = new ROFeedbackFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		args.putString(NAME, item.getTitle());
		args.putString(EMAIL, item.getUrl());
		args.putString(TYPE, item.getType());

		args.putInt(PREVIOUS_FRAGMENT_ID, prevFragmentId);
		f.setArguments(args);

		return f;
	}

}
