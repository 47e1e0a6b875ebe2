/*
 * End-to-end tests of the filter screen, run with the MijnRegio shadow so the flavour flag reads
 * true. Each test reaches the editor through the drawer or menu panel with open and taps action
 * bar items with Phone.tap. It reads each validation message with dialog(), which also closes it,
 * and checks the screen that follows with news(), which joins the news list's header text and
 * article ids. Filters made with save go into the app's filter storage before Device.start, and
 * Device.leave runs after every test.
 */
package nl.dordator.ro.mijnregio;

import static nl.dordator.ro.mijnregio.MijnRegio.dialog;
import static nl.dordator.ro.mijnregio.MijnRegio.menu;
import static nl.dordator.ro.mijnregio.MijnRegio.news;
import static nl.dordator.ro.mijnregio.MijnRegio.open;
import static nl.dordator.ro.mijnregio.MijnRegio.save;
import static nl.dordator.ro.phone.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.start.Device;

/** The filter screen: a new filter, an edited one, a removed one, and the default filter's radius. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MijnRegio.class)
public class MRFilterEditTest {

    @After
    public void leave() {
        Device.leave();
    }

    @Test
    public void aNewCityFilterIsCheckedSavedAndOpensItsNews() throws Exception {
        // The "Filter maken" row first asks for the filter's type in a list dialog. Row 0 is
        // picked, and the city ids in the later feed URL show that row 0 leads to a city filter.
        Activity edit = open(Device.start(), "Filter maken");
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Soort filter", shadowOf(types).getTitle());
        types.getListView().performItemClick(null, 0, 0);

        // The accept check reports one rule at a time, in order: no area chosen, an empty name, a
        // name already taken (the default filter's), and a name too long. "Langs de Merwede en
        // Maas" has 24 characters, 4 over the limit of 20.
        tap(edit, R.id.menu_filter_accept);
        assertEquals("Kies eerst een of meer Plaatsen.", dialog());
        EditText name = (EditText) edit.findViewById(R.id.FilterSelectorEditText);
        // A new filter is offered a numbered name, so the name check is reached only after the
        // field is cleared.
        assertEquals("Filter 1", name.getText().toString());
        name.setText("");
        tap(edit, R.id.menu_filter_accept);
        assertEquals("Geef het filter een naam.", dialog());
        name.setText("Mijn locatie");
        tap(edit, R.id.menu_filter_accept);
        assertEquals("Er is al een filter met deze naam.", dialog());
        name.setText("Langs de Merwede en Maas");
        tap(edit, R.id.menu_filter_accept);
        assertEquals("De naam is één regel van hoogstens 20 tekens.", dialog());

        name.setText("Werk");
        edit.findViewById(R.id.AreaPickerAddButton).performClick();
        ((EditText) edit.findViewById(R.id.AreaPickerSearchEditText)).setText("papen");
        final ListView all = (ListView) edit.findViewById(R.id.AreaPickerAllListView);
        // Searching "papen" narrows the all list to the one row, Papendrecht.
        assertTrue(Looper.idleUntil(() -> all.getCount() == 1));
        // On the phone's screen the result shows whole, and a chosen area would have a row as high.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View result = all.getChildAt(0);
        // The result row must end within the list's height and be no taller than the chosen list,
        // which keeps room for a row as high.
        assertTrue(result.getBottom() <= all.getHeight()
                && result.getHeight() <= edit.findViewById(R.id.AreaPickerSelectedListView).getHeight());
        // Picking the single result chooses Papendrecht, which the URL below shows as city id 4.
        all.performItemClick(null, 0, 0);
        ((Spinner) edit.findViewById(R.id.AreaSettingsCityRadiusSpinner)).setSelection(1);
        ((CheckBox) edit.findViewById(R.id.AreaSettingsUseLocationCheckBox)).setChecked(true);
        tap(edit, R.id.menu_filter_accept);

        Activity news = Device.next();
        // The spinner's second entry becomes city_radius=5. The empty lat and long and radius=20
        // are sent with it.
        assertEquals(news.getString(R.string.base_url) + "feed/?city_ids=4&city_radius=5&lat=&long=&radius=20",
                news.getIntent().getStringExtra("url"));
        // The header joins the filter's name with its area and province, and the article ids
        // follow.
        assertEquals("Werk: Papendrecht, Zuid-Holland 104 110 106 108 101 102 103 105 107 109", news(news));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aFilterEditedFromItsPanelIsSavedUnderItsNewName() throws Exception {
        // Saves the region filter "Eilanden" with area 2 beside the default filter before the app
        // starts.
        save("Eilanden", FilterType.Region, 2, "Hoeksche Waard");
        FragmentActivity main = (FragmentActivity) Device.start();
        open(main, "Eilanden");
        // A one-element array lets the lambda below keep the panel it finds.
        final MRNewsFragment[] panel = new MRNewsFragment[1];
        // Polls the fragments until an MRNewsFragment for "Eilanden" has its view. When several
        // news fragments are present, the last one listed wins.
        assertTrue(Looper.idleUntil(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                panel[0] = fragment instanceof MRNewsFragment ? (MRNewsFragment) fragment : panel[0];
            }
            return panel[0].getArguments().getString("name").equals("Eilanden") && panel[0].getView() != null;
        }));
        panel[0].getView().findViewById(R.id.NewsPanelActionBarEditImageButton).performClick();
        Activity edit = Device.next();

        EditText name = (EditText) edit.findViewById(R.id.FilterSelectorEditText);
        assertEquals("Eilanden", name.getText().toString());
        assertEquals("Hoeksche Waard", ((Area) ((ListView) edit.findViewById(R.id.AreaPickerSelectedListView))
                .getItemAtPosition(0)).getName());
        name.setText("Waard");
        tap(edit, R.id.menu_filter_accept);

        // Accepting starts the tablet's main screen anew, showing the renamed filter's panel.
        Activity tablet = Device.next();
        assertEquals("Waard", ((TextView) tablet.findViewById(R.id.NewsPanelActionBarTitleTextView)).getText());
        assertEquals("Hoeksche Waard 108 107", news(tablet));
        // The renamed filter's row is checked at position 1, after the default filter at 0.
        assertEquals(1, menu(tablet).getCheckedItemPosition());
        // The old name no longer finds a filter, so the rename replaced the saved filter instead
        // of adding a second one.
        assertNull(MRFilterHelper.getFilter(tablet, "Eilanden"));
    }

    @Test
    public void aRemovedFilterIsGoneAndTheDefaultFiltersNewsShows() throws Exception {
        save("Eilanden", FilterType.Region, 2, "Hoeksche Waard");
        Activity news = open(Device.start(), "Eilanden");
        // On the phone the news screen's own edit item opens the filter screen, and the remove
        // item deletes the filter.
        tap(news, MRPhoneNewsFragmentActivity.EDIT_FILTER);
        tap(Device.next(), R.id.menu_filter_remove);

        Activity after = Device.next();
        // With the filter gone, the next screen shows the default filter's news.
        assertEquals("Mijn locatie: Zuid-Holland 104 110 106 108 101 102 103 105 107 109", news(after));
        assertNull(MRFilterHelper.getFilter(after, "Eilanden"));
    }

    @Test
    public void theDefaultFiltersRadiusIsEditedAndItsNewsIsWithinIt() throws Exception {
        // Reordered before: the default filter comes after Eilanden, and stays there.
        save("Eilanden", FilterType.Region, 2, "Hoeksche Waard");
        Context context = RuntimeEnvironment.getApplication();
        Filter mine = MRFilterHelper.getFilter(context, "Mijn locatie");
        // The default filter is moved to order 2, after Eilanden's order 1 set by save.
        mine.setOrder(2);
        MRFilterHelper.saveFilter(context, mine, false);
        tap(open(Device.start(), "Mijn locatie"), MRPhoneNewsFragmentActivity.EDIT_FILTER);
        Activity radius = Device.next();
        Spinner spinner = (Spinner) radius.findViewById(R.id.spinner);
        // The radius screen opens at 20 km. Choosing entry 0 shrinks the area, and the news then
        // lacks articles 108, 105, 107 and 109.
        assertEquals("20 km", spinner.getSelectedItem());
        spinner.setSelection(0);
        tap(radius, R.id.menu_filter_accept);

        assertEquals("Mijn locatie: Zuid-Holland 104 110 106 101 102 103", news(Device.next()));
        // Saving a new radius keeps the order the filter had.
        assertEquals(2, MRFilterHelper.getFilter(context, "Mijn locatie").getOrder());
    }
}
