/*
 * Collects a news tip and passes it to a mail app chosen by the user. The tip holds a name, phone,
 * subject, message, attached photos or videos and an optional location. onActivityCreated reads
 * the recipient address from the arguments, restores the pending camera file, and wires the media,
 * GPS and send buttons. It also restores name and phone, which onStop writes to shared
 * preferences. A media button opens MediaTypeDialog, whose choice calls addPhoto or addVideo.
 * These start another activity, and onActivityResult turns its result into a file URI that is
 * stored in mediaItems and shown as a row by addItemToView. Send copies all four fields into
 * members, and processMessage builds the mail from them and the attachments, then clear resets
 * everything except name, phone and location.
 */
package nl.dordator.ro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.models.MenuItem;

/**
 * Views are looked up through the activity rather than the fragment's own view, so many methods
 * first check getActivity() and skip their work when it is null.
 */
public class RONieuwstipFragment extends ROFragment
{
    public static final String TAG = "ROTabletNieuwstipPanelFragment";

    /**
     * Private preferences file that keeps name and phone from one session to the next.
     */
    public static final String PREFS_NAME = "nieuwstip_form";
    public static final String PREFS_FIELD_NAME = "name";
    public static final String PREFS_FIELD_PHONE = "phone";
    /**
     * Argument key: newInstance stores the menu item's URL under it, and onActivityCreated reads
     * that value back as the recipient address.
     */
    public static final String EMAIL = "email";
    /**
     * Argument key that newInstance fills with the menu item's title.
     */
    public static final String TITLE = "title";

    /**
     * Request codes that onActivityResult switches on. Picking a photo and picking a video from
     * the gallery both use code 1.
     */
    private static final int REQUEST_FROM_GALLERY_CODE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int CAPTURE_VIDEO = 3;
    /**
     * Bundle key under which outputUri is saved and restored.
     */
    private static final String OUTPUT_URI = "output-uri";

    private String mEmail;
    /**
     * Created in getLocation. removeLocation and changeLocation unregister the listener through
     * this manager.
     */
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    /**
     * Null means no location is attached. The GPS button toggles on this value, and getMailBody
     * writes coordinates only when it is set.
     */
    private Location mLocation;
    /**
     * Name and phone are refreshed from their fields on send and in onStop; subject and message
     * only on send. clear nulls subject and message.
     */
    private String mName;
    private String mSubject;
    private String mMessage;
    private String mPhone;
    /**
     * File URI strings in the order they were added, one for each row in the media layout.
     * processMessage parses each one into an attachment, and clear replaces the list with an empty
     * one.
     */
    private List<String> mediaItems = new ArrayList<String>();
    /**
     * Set by addPhoto before the camera starts, and kept in the saved state. The TAKE_PICTURE
     * result reads the photo from this file rather than from the returned intent.
     */
    private Uri outputUri = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PMKit.log(TAG, "onCreateView()");

        // Inflated without a parent. Later lookups go through the activity and rely on this view
        // having been attached to it.
        return inflater.inflate(R.layout.ro_tablet_nieuwstip_panel, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        PMKit.log(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // Requires arguments to be set, as newInstance does. Without them getArguments() returns
        // null and this call throws.
        mEmail = getArguments().getString(EMAIL);
        // A screen recreated while the camera was open still knows the file it asked for.
        if (savedInstanceState != null)
        {
            outputUri = savedInstanceState.getParcelable(OUTPUT_URI);
        }

        // All three look up views through the activity, which works at this point because the
        // fragment's view has already been created.
        setMediaButtons();
        getSharedPreferences();
        setSendButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // outputUri stays null until a camera capture has been started, so null is saved and
        // restored in that case.
        outState.putParcelable(OUTPUT_URI, outputUri);
    }

    /**
     * Restores name and phone saved in onStop. An empty stored value leaves both the field and the
     * member untouched.
     */
    private void getSharedPreferences()
    {
        if (getActivity() != null)
        {
            SharedPreferences settings = getActivity().
                    getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // An absent key defaults to "", so a missing value is treated the same as an empty
            // one.
            String name = settings.getString(PREFS_FIELD_NAME, "");
            if (name.length() > 0)
            {
                mName = name;
                ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipName)).setText(name);
            }
            String phone = settings.getString(PREFS_FIELD_PHONE, "");
            if (phone.length() > 0)
            {
                mPhone = phone;
                ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipPhone)).setText(phone);
            }
        }
    }

    /**
     * Tapping send copies the current text of all four fields into the members before
     * processMessage runs. The mail body then matches what is on screen, not values left over from
     * onStop or a restore.
     */
    private void setSendButton()
    {
        if (getActivity() != null)
        {
            Button sendButton = ((Button) getActivity().findViewById(R.id.ButtonNieuwsTipSend));
            sendButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText nameEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipName));
                    mName = nameEditText.getText().toString();

                    EditText phoneEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipPhone));
                    mPhone = phoneEditText.getText().toString();

                    EditText subjectEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipSubject));
                    mSubject = subjectEditText.getText().toString();

                    EditText messageEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipMessage));
                    mMessage = messageEditText.getText().toString();

                    processMessage();
                }
            });
        }
    }

    /**
     * Saves name and phone so getSharedPreferences can refill them next time. If a field is not
     * found, its member keeps its earlier value, which can still be null.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (getActivity() != null)
        {
            EditText nameEditText = ((EditText) getActivity()
                    .findViewById(R.id.EditTextNieuwsTipName));

            if (nameEditText != null)
            {
                Editable text = nameEditText.getText();
                mName = text.toString();
            }

            EditText phoneEditText = ((EditText) getActivity()
                    .findViewById(R.id.EditTextNieuwsTipPhone));

            if (phoneEditText != null)
            {
                Editable text = phoneEditText.getText();
                mPhone = text.toString();
            }

            SharedPreferences settings = getActivity().
                    getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_FIELD_NAME, mName);
            editor.putString(PREFS_FIELD_PHONE, mPhone);
            // commit writes synchronously, so the values are stored before onStop returns.
            editor.commit();
        }
    }

    /**
     * Each request code becomes a file URI string that is added to mediaItems and shown as a row.
     * Gallery picks and video captures return a content URI, which is resolved to a file path
     * through its data column. A camera photo is read from outputUri instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (getActivity() != null)
        {
            switch (requestCode)
            {
                case REQUEST_FROM_GALLERY_CODE:
                {
                    if (intent != null && resultCode == Activity.RESULT_OK)
                    {
                        Toast.makeText(getActivity(), "Item toegevoegd", Toast.LENGTH_SHORT).show();
                        //add filepath to arraylist
                        Uri photoUri = intent.getData();
                        // The video case below also queries with the Images data column name.
                        String[] proj = { MediaStore.Images.Media.DATA };

                        Cursor actualimagecursor = getActivity().managedQuery(photoUri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(
                                MediaStore.Images.Media.DATA);
                        // Only the first row is read, since the returned URI names a single item.
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor.getString(actual_image_column_index);

                        // A path may hold spaces, which a file URI encodes; an item without a path
                        // is left out.
                        if (img_path != null)
                        {
                            mediaItems.add(Uri.fromFile(new File(img_path)).toString());
                            // The same string is stored in the list and bound to the row, so the
                            // row's delete button can find its entry by equality.
                            addItemToView(Uri.fromFile(new File(img_path)).toString());
                        }
                    }
                    break;
                }
                case TAKE_PICTURE:
                {
                    // The returned intent is not read here because the camera wrote the photo to
                    // outputUri. That value comes from addPhoto, or from the saved state if the
                    // screen was recreated.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        mediaItems.add(outputUri.toString());
                        Toast.makeText(getActivity(), "Item toegevoegd", Toast.LENGTH_SHORT).show();
                        addItemToView(outputUri.toString());
                    }
                    break;
                }
                case CAPTURE_VIDEO:
                {
                    // Video capture returns a content URI in the intent data, resolved the same
                    // way as a gallery pick.
                    if (intent != null && resultCode == Activity.RESULT_OK)
                    {
                        //add filepath to arraylist
                        Uri videoUri = intent.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };

                        Cursor actualimagecursor = getActivity().managedQuery(videoUri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(
                                MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        String video_path = actualimagecursor.getString(actual_image_column_index);

                        if (video_path != null)
                        {
                            mediaItems.add(Uri.fromFile(new File(video_path)).toString());
                            addItemToView(Uri.fromFile(new File(video_path)).toString());
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds one row with a thumbnail, a shortened file name, a size and a delete button bound to
     * this uri. The string must be a file: URI, because File(URI) accepts no other scheme.
     */
    private void addItemToView(final String uri)
    {
        if (getActivity() != null)
        {
            RelativeLayout item = (RelativeLayout) getActivity().
                    getLayoutInflater().inflate(R.layout.nieuwstip_item, null);

            ImageView thumbnail = (ImageView) item.findViewById(R.id.NieuwstipMediaItemImageView);
            thumbnail.setImageBitmap(getThumbnail(uri));

            File file = new File(URI.create(uri));
            long filesize = file.length();

            // The last path segment is the file name as it appears in the URI, so any encoded
            // characters such as %20 are shown as they are.
            String[] parts = uri.split("/");

            TextView filename = (TextView) item.findViewById(R.id.NieuwstipMediaItemTitle);
            // Names longer than 18 characters are cut. For example, holiday_picture_number_one.jpg
            // is shown as holiday_picture_nu...
            if (parts[parts.length -1].length() > 18)
            {
                filename.setText(parts[parts.length -1].subSequence(0, 18) + "...");
            }
            else
            {
                filename.setText(parts[parts.length -1]);
            }


            TextView size = (TextView) item.findViewById(R.id.NieuwstipMediaItemSize);
            // Integer division by 1000: a file of 2,345,678 bytes shows "Size: 2345k", and a file
            // under 1000 bytes shows 0k.
            size.setText("Size: " + filesize / 1000 + "k");

            ImageButton remove = (ImageButton) item.findViewById(R.id.NieuwstipMediaItemDeleteImageButton);
            remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Finds this row's entry in mediaItems, removes it and uses its position as
                    // the child index to remove. This relies on the list order matching the row
                    // order, which both the adders and clear keep in step.
                    int index = 0;
                    for (int i = 0; i < mediaItems.size(); i ++)
                    {
                        if (mediaItems.get(i).equals(uri))
                        {
                            mediaItems.remove(i);
                            index = i;
                        }
                    }

                    LinearLayout layout = ((LinearLayout) getActivity().
                            findViewById(R.id.NieuwstipMediaItemsLinearLayout));
                    layout.removeViewAt(index);
                }
            });

            LinearLayout layout = ((LinearLayout) getActivity().
                    findViewById(R.id.NieuwstipMediaItemsLinearLayout));
            // Rows are appended, matching the order in which their URIs were added to mediaItems.
            layout.addView(item);
        }

    }

    /**
     * The camera and gallery buttons open the same dialog but pass different source types. The
     * dialog's photo or video choice is then carried out with that source.
     */
    private void setMediaButtons()
    {
        if (getActivity() != null)
        {
            //add media from camera
            Button cameraButton = (Button) getActivity().findViewById(R.id.NieuwstipCameraImageButton);
            cameraButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MediaTypeDialog dialog = new MediaTypeDialog();
                    dialog.show(getActivity(), MediaTypeDialog.TYPE_CAMERA);
                }
            });

            //add media from gallery
            Button galleryButton = (Button) getActivity().findViewById(R.id.NieuwstipGalleryImageButton);
            galleryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MediaTypeDialog dialog = new MediaTypeDialog();
                    dialog.show(getActivity(), MediaTypeDialog.TYPE_GALLERY);
                }
            });

            Button gpsButton = (Button) getActivity().findViewById(R.id.NieuwstipGPSImageButton);
            // Below this level the GPS button is hidden and never gets a listener, so no location
            // can be attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            {
                gpsButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                //toggle location
                gpsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // While a request is still pending, mLocation is null, so a second tap
                        // starts another request rather than removing anything.
                        if (mLocation != null)
                        {
                            removeLocation();
                        }
                        else
                        {
                            getLocation();
                        }
                    }
                });
            }
        }
    }

    /**
     * index is not read. The item's URL becomes the recipient address, and id is stored under
     * "previous-fragment-id".
     */
    public static RONieuwstipFragment newInstance(int index, MenuItem item, int id)
    {
        RONieuwstipFragment fragment = new RONieuwstipFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, item.getTitle());
        args.putString(EMAIL, item.getUrl());
        args.putInt("previous-fragment-id", id);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Detaches the location, stops any pending update and resets the button to its plain
     * background.
     */
    private void removeLocation()
    {
        if (getActivity() != null)
        {
            mLocation = null;
            mLocationManager.removeUpdates(mLocationListener);
            ((Button) getActivity().findViewById(R.id.NieuwstipGPSImageButton))
                    .setBackgroundResource(R.drawable.btn_nieuwstip);
            Toast.makeText(getActivity(), "Locatie verwijderd", Toast.LENGTH_SHORT).show();
        }
    }

    // requestSingleUpdate needs API level 9 or higher
    private void getLocation()
    {
        // The button switches to the GPS drawable straight away to show that a fix is pending.
        // When a location arrives, changeLocation stores it. If the provider is disabled, the
        // button is reset and a toast is shown.
        if (getActivity() != null)
        {
            ((Button) getActivity().findViewById(R.id.NieuwstipGPSImageButton))
                    .setBackgroundResource(R.drawable.btn_nieuwstip_gps);

            // Acquire a reference to the system Location Manager
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            mLocationListener = new LocationListener()
            {
                public void onLocationChanged(Location location)
                {
                    // Called when a new location is found by the network location provider.
                    changeLocation(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                public void onProviderEnabled(String provider)
                {
                }

                public void onProviderDisabled(String provider)
                {
                    Toast.makeText(getActivity(), "Locatie bepaling is uitgeschakeld, stel dit eerst in via instellingen", Toast.LENGTH_SHORT).show();
                    ((Button) getActivity().findViewById(R.id.NieuwstipGPSImageButton))
                            .setBackgroundResource(R.drawable.btn_nieuwstip);
                }
            };

            // Register the listener with the Location Manager to receive a single location update
            try
            {
                // With a null looper, the callbacks run on the calling thread's looper, here the
                // main thread.
                mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                        mLocationListener, null);
            }
            catch (IllegalArgumentException e)
            {
                //networkProvider is not available
            }
        }
    }

    /**
     * Stores the location even when no activity is attached. The button and listener are handled
     * only when an activity is present.
     */
    private void changeLocation(Location location)
    {
        mLocation = location;

        if (getActivity() != null)
        {
            Button addGPSButton = ((Button) getActivity().findViewById(R.id.NieuwstipGPSImageButton));
            addGPSButton.setBackgroundResource(R.drawable.btn_nieuwstip_gps);
            addGPSButton.setBackgroundResource(R.drawable.btn_nieuwstip_gps_normal);
            Toast.makeText(getActivity(), "Locatie toegevoegd", Toast.LENGTH_SHORT).show();
            // Stops the single-update request now that a fix has arrived.
            mLocationManager.removeUpdates(mLocationListener);
        }
    }


    /**
     * The message/rfc2822 type steers the chooser toward mail apps. Each entry in mediaItems is
     * parsed back into a Uri for EXTRA_STREAM, and the subject is always the same fixed word.
     */
    private void processMessage()
    {
        ArrayList<Uri> uris = new ArrayList<Uri>();

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc2822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mEmail });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Nieuwstip");

        if (mediaItems != null)
        {
            for (String item : mediaItems)
            {
                uris.add(Uri.parse(item));
            }
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, getMailBody());

        startActivity(Intent.createChooser(intent, "Email:"));

        // startActivity returns without waiting for the mail to be sent, so the form is reset
        // whether or not the user sends it.
        clear();
    }


    /**
     * Name, phone and any attached location are kept. Subject, message, attachments and their rows
     * are reset.
     */
    private void clear()
    {
        if (getActivity() != null)
        {
            mSubject = null;
            mMessage = null;
            mediaItems = new ArrayList<String>();
            EditText subjectEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipSubject));
            subjectEditText.setText(null);
            EditText messageEditText = ((EditText) getActivity().findViewById(R.id.EditTextNieuwsTipMessage));
            messageEditText.setText(null);
            LinearLayout media = ((LinearLayout) getActivity().findViewById(R.id.NieuwstipMediaItemsLinearLayout));
            media.removeAllViews();
        }
    }


    /**
     * Builds labelled lines for name, phone, subject, location and message. A null member is
     * printed as "null" by string concatenation. With a location of 52.1, 5.3 the location line
     * reads "52.1,5.3" followed by a map link in parentheses. Without a location, only the label
     * is written.
     */
    private String getMailBody()
    {
        SpannableStringBuilder message = new SpannableStringBuilder("");

        message.append(getString(R.string.nieuwstip_name) + ": " + mName);
        message.append("\n");
        message.append(getString(R.string.nieuwstip_phone) + ": " + mPhone);
        message.append("\n");
        message.append(getString(R.string.nieuwstip_subject) + ": " + mSubject);
        message.append("\n");
        message.append(getString(R.string.nieuwstip_location) + ": ");

        if (mLocation != null)
        {
            String location = mLocation.getLatitude() + "," + mLocation.getLongitude();

            message.append(location + "(http://maps.google.com/?q=" + location + ")");
        }

        message.append("\n");
        message.append(getString(R.string.nieuwstip_message) + ":\n");
        message.append(mMessage);

        return message.toString();
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * sample size of the larger side divided by 64. For a 3264 by 2448 photo this gives 3264 / 64
     * = 51. Images smaller than 64 get 0, which decodes at full size. If the bounds cannot be
     * read, null is returned and the row shows no thumbnail.
     */
    private Bitmap getThumbnail(String uri)
    {

        File image = new File(URI.create(uri));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);

        Bitmap bitmap = null;
        if (bounds.outWidth != -1 && bounds.outHeight != -1)
        {
            final int maxSize = 64;
            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = originalSize / maxSize;
            bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
        }

        return bitmap;
    }



    /**
     * For the camera, a folder named by app_prefix is made directly under external storage, and
     * the file is named prefix_currentMillis.jpg. outputUri is set before the camera starts so
     * that both the result handler and the saved state know which file to read.
     */
    public void addPhoto(int type)
    {
        if (type == MediaTypeDialog.TYPE_CAMERA)
        {
            File directory = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_prefix) + "/");
            if (!directory.exists())
            {
                directory.mkdir();
            }

            File file = new File(directory, getString(R.string.app_prefix)
                    + "_" + System.currentTimeMillis() + ".jpg");

            outputUri = Uri.fromFile(file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }
        else if (type == MediaTypeDialog.TYPE_GALLERY)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_FROM_GALLERY_CODE);
        }
    }


    /**
     * A quality extra of 1 asks for high quality. A gallery video uses the photo gallery's request
     * code, so its result goes through that same case.
     */
    public void addVideo(int type)
    {
        if (type == MediaTypeDialog.TYPE_CAMERA)
        {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CAPTURE_VIDEO);
        }
        else if (type == MediaTypeDialog.TYPE_GALLERY)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_FROM_GALLERY_CODE);
        }
    }

    /**
     * Shows a list dialog with two rows, photo at position 0 and video at position 1, and passes
     * the source type it was opened with on to addPhoto or addVideo. The type constants are the
     * values those methods compare against.
     */
    private class MediaTypeDialog
    {
        private static final String TITLE = "title";
        private static final String ICON = "icon";
        public static final int TYPE_CAMERA = 1;
        public static final int TYPE_GALLERY = 2;

        private void show(Context context, final int type)
        {
            final CharSequence[] items = { context.getString(R.string.nieuwstip_foto), context.getString(R.string.nieuwstip_video) };
            final int[] itemIcons = { R.drawable.dialog_list_icon_photo, R.drawable.dialog_list_icon_video };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.nieuwstip_voegtoe));

            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < items.length; i ++)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TITLE, (String) items[i]);
                // SimpleAdapter treats a numeric string bound to an ImageView as a drawable
                // resource id, so the icon id is stored as text.
                map.put(ICON, Integer.toString(itemIcons[i]));
                list.add(map);
            }

            final ListAdapter adapter = new SimpleAdapter(
                    context,
                    list,
                    R.layout.dialog_list_item,
                    new String[] { TITLE, ICON },
                    new int[] { R.id.list_item_title, R.id.image });

            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    // The clicked position matches the order of items: 0 is photo, 1 is video.
                    if (item == 0)
                    {
                        addPhoto(type);
                    }
                    else if (item == 1)
                    {
                        addVideo(type);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
