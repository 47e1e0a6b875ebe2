package nl.dordator.ro.phone;

import static nl.dordator.ro.phone.Phone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import nl.dordator.ro.R;
import nl.dordator.start.Device;

/** The feedback and news-tip forms hand what the user gave to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class ROPhoneFormsTest {

    @After
    public void leave() {
        // Runs after every test, so each test's Device.start begins afresh.
        Device.leave();
    }

    private static Activity form(String title) throws Exception {
        return Phone.open(Device.start(), title);
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The e-mail inside the chooser the app started, sent with the action. */
    private static Intent mail(String action) {
        // Fails unless the last started intent is a chooser. The inner intent must carry the given
        // action and the message/rfc2822 type, and it is returned for the caller's own checks.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, mail.getAction());
        assertEquals("message/rfc2822", mail.getType());
        return mail;
    }

    @Test
    public void feedbackMailsTheMessageAndRefusesAnEmptyOne() throws Exception {
        Activity form = form("Feedback");
        type(form, R.id.FeedbackNameEditText, "Anja");
        // With a name but an empty message, the send is refused and nothing is started.
        form.findViewById(R.id.FeedbackSendButton).performClick();
        assertNull(started());

        type(form, R.id.FeedbackMessageEditText, "Graag meer sport.");
        form.findViewById(R.id.FeedbackSendButton).performClick();
        Intent mail = mail(Intent.ACTION_SEND);
        assertEquals("feedback@dordator.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback " + form.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each field appears as a line ending in ": value" and a newline. After a successful send
        // the message field is emptied.
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(": Anja\n") && text.contains(": Graag meer sport.\n"));
        assertEquals("", ((EditText) form.findViewById(R.id.FeedbackMessageEditText)).getText().toString());
    }

    /** The device's media store: the files it scanned or recorded, as content://media/external/file/<index>. */
    private static List<String> mediaStore() {
        // This list is shared by call and query and is returned to the caller, so the test sees
        // and extends the same list. The number at the end of a content URI is an index into it.
        final List<String> files = new ArrayList<String>();
        ContentProvider store = new ContentProvider() {
            @Override
            public Bundle call(String method, String path, Bundle extras) {
                // The first call records index 0 and returns file/0, the second returns file/1,
                // and so on.
                files.add(path);
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
                return scanned;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
                // Returns one row whose DATA column holds the path at the URI's index. That path
                // is null where null was stored. A last segment that is not a number, or an index
                // past the end, throws.
                cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()))});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // The provider is attached and registered under MediaStore.AUTHORITY, so content resolver
        // calls for that authority reach this list.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return files;
    }

    @Test
    public void theNewsTipMailsItsFieldsPhotoVideoAndLocation() throws Exception {
        final List<String> files = mediaStore();

        Activity form = form("Nieuwstip");
        type(form, R.id.EditTextNieuwsTipName, "Kees");
        type(form, R.id.EditTextNieuwsTipPhone, "078-1234567");
        type(form, R.id.EditTextNieuwsTipSubject, "Brand");
        type(form, R.id.EditTextNieuwsTipMessage, "Brand aan de Voorstraat.");

        // The camera takes a photo into the file the app names.
        form.findViewById(R.id.NieuwstipCameraImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 starts an image capture for a result. By then the app has registered the photo's
        // path through call, so that path sits at index 0, and the test creates the file the
        // camera would have written.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(files.get(0));
        new FileOutputStream(photo).close();
        // A null result intent is enough for a photo, because the app already holds the file it
        // named.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        // The camera records a video into the media store; a recorder that answers without its result adds nothing.
        form.findViewById(R.id.NieuwstipCameraImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent recorder = shadowOf(form).getNextStartedActivityForResult().intent;
        // This first result carries no data and must add no attachment; the final count of 3 holds
        // the test to that.
        shadowOf(form).receiveResult(recorder, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File video = new File(form.getCacheDir(), "brand.mp4");
        new FileOutputStream(video).close();
        // Appending the path by hand puts it at index 1, the index that the second result names.
        files.add(video.getPath());
        shadowOf(form).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/file/1")));

        // From the gallery: a photo whose path has spaces, and an item without a path, which adds nothing.
        File picked = new File(form.getCacheDir(), "foto van de brand.jpg");
        new FileOutputStream(picked).close();
        // Index 2 holds the picked photo's path with spaces, and index 3 holds null, the gallery
        // item without a path.
        files.add(picked.getPath());
        files.add(null);
        // Each round opens the gallery dialog, takes its first item, and answers with file/2 and
        // then file/3.
        for (int item = 2; item < 4; item++) {
            form.findViewById(R.id.NieuwstipGalleryImageButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/file/" + item)));
        }

        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the network provider lets the GPS button ask for a fix. Idling the main looper
        // delivers the simulated location to the form before sending.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        form.findViewById(R.id.NieuwstipGPSImageButton).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.81);
        here.setLongitude(4.67);
        shadowOf(locations).simulateLocation(here);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        form.findViewById(R.id.ButtonNieuwsTipSend).performClick();
        Intent mail = mail(Intent.ACTION_SEND_MULTIPLE);
        assertEquals("nieuwstip@dordator.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Attachments arrive in the order they were added: photo, video, gallery photo. There are
        // exactly three, so the pathless item and the video result without data added nothing.
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(photo), attached.get(0));
        assertEquals(Uri.fromFile(video), attached.get(1));
        assertEquals(Uri.fromFile(picked), attached.get(2));
        assertEquals(3, attached.size());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The location line holds latitude and longitude joined by a comma, followed by a map link
        // built from the same pair.
        for (String given : new String[] {": Kees\n", ": 078-1234567\n", ": Brand\n",
                ": 51.81,4.67(http://maps.google.com/?q=51.81,4.67)\n", "Brand aan de Voorstraat."}) {
            assertTrue(text, text.contains(given));
        }
    }

    @Test
    public void aPhotoTakenWhileTheNewsTipScreenWasRecreatedJoinsTheTip() throws Exception {
        // The fake store is needed because taking a photo registers its path through it.
        mediaStore();
        Device.start();
        // Built through a controller so the test can recreate the screen while the camera is out.
        ActivityController<ROPhoneNieuwstipFragmentActivity> screen = Robolectric.buildActivity(
                ROPhoneNieuwstipFragmentActivity.class, new Intent().putExtra("url", "nieuwstip@dordator.nl")).setup();
        screen.get().findViewById(R.id.NieuwstipCameraImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The system ends the screen in the background while the camera is open, and recreates it.
        screen.recreate();
        // The result reaches the new instance, which must still know the photo it asked for, so
        // exactly one media item row appears.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.NieuwstipMediaItemsLinearLayout)).getChildCount());
        screen.pause().stop().destroy();
    }
}
