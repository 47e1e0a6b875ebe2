/*
 * Tests the area picker fragment on its own. Each test attaches an MRAreaPickerFragment of a
 * filter type to a bare Robolectric activity, waits until its list of all areas holds the expected
 * count, then drives it with clicks and reads back the row names or the shared MRAreaStorage.
 * Before each test, setUp initializes ROHelper with the activity, starts the content server and
 * resets the storage, so one test's choices don't reach the next. The server is stopped once,
 * after all tests.
 */
package nl.dordator.ro.mijnregio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.server.ContentServer;

/** The area picker of a filter being edited. */
@RunWith(RobolectricTestRunner.class)
public class MRAreaEditTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    @Before
    public void setUp() throws Exception {
        ROHelper.initialize(activity);
        ContentServer.start();
        MRAreaStorage.reset();
    }

    @AfterClass
    public static void tearDown() {
        ContentServer.stop();
    }

    private View attach(ROFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The commit runs at once here, so the fragment's view exists and getView returns it
        // instead of null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    /** A picker of the type, once it lists the given number of areas. */
    private View picker(FilterType type, int areas) throws Exception {
        MRAreaPickerFragment picker = new MRAreaPickerFragment();
        picker.setType(type);
        View view = attach(picker);
        ListView all = (ListView) view.findViewById(R.id.AreaPickerAllListView);
        // The list fills only as the looper runs. idleUntil returns false if the count is never
        // reached, and that fails the assertion instead of letting the test continue with a short
        // list.
        assertTrue(Looper.idleUntil(() -> all.getAdapter().getCount() == areas));
        return view;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Area, so the all list must hold Area rows.
            names.add(((Area) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theRemoveButtonTakesTheTappedChosenAreaOut() throws Exception {
        View view = picker(FilterType.City, 8);
        ListView all = (ListView) view.findViewById(R.id.AreaPickerAllListView);
        ListView selected = (ListView) view.findViewById(R.id.AreaPickerSelectedListView);
        // Each area is chosen by tapping the add button and then a row of the all list. Here the
        // rows are position 1 with id 2 and position 3 with id 4, and the chosen list keeps the
        // order of the taps.
        view.findViewById(R.id.AreaPickerAddButton).performClick();
        all.performItemClick(null, 1, 2);
        view.findViewById(R.id.AreaPickerAddButton).performClick();
        all.performItemClick(null, 3, 4);
        assertEquals("[Zwijndrecht, Papendrecht]", names(selected).toString());

        Button remove = (Button) view.findViewById(R.id.AreaPickerRemoveButton);
        // With no chosen row tapped yet, the remove button starts disabled.
        assertFalse(remove.isEnabled());
        // Tapping the first chosen row, Zwijndrecht, enables the button and gives it the city
        // label.
        selected.performItemClick(null, 0, 2);
        assertEquals("Verwijder plaats", remove.getText().toString());
        remove.performClick();
        // Only the area picked with id 4 is left, so the removal reached the shared storage and
        // not just the list.
        assertEquals(4, MRAreaStorage.sharedStorage().getSelectedAreas().get(0).getId());
        assertEquals(1, MRAreaStorage.sharedStorage().getSelectedAreas().size());
    }

    @Test
    public void regionPickerListsTheRegionsOfTheProvincesWithTheirMap() throws Exception {
        // The region type lists three areas instead of the city type's eight.
        View view = picker(FilterType.Region, 3);
        ListView all = (ListView) view.findViewById(R.id.AreaPickerAllListView);
        assertEquals("[Drechtsteden, Hoeksche Waard, Land van Heusden en Altena]", names(all).toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.AreaPickerMapImageView).getVisibility());
    }
}
