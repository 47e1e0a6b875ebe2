/*
 * A Robolectric shadow of Resources that makes the flavour flag read true, together with static
 * helpers the Mijn Regio tests share. getBoolean answers true for R.bool.mijn_regio and hands
 * every other id to the real method, so all other booleans keep their values. menu, open and title
 * work on whichever list the screen has: the phone's drawer or the tablet's menu panel. news waits
 * for the news list to load and flattens it into one string that a test can compare.
 */
package nl.dordator.ro.mijnregio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import nl.dordator.pmkit.Looper;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RONavigationDrawerItem;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.widget.ROHeaderTextView;
import nl.dordator.start.Device;

/**
 * The Mijn Regio flavour in the default build's tests, and the user's taps on its screens. The
 * flavour's build (mvn -Pmijnregio) sets R.bool.mijn_regio true in a resource overlay; a test class
 * with {@code @Config(shadows = MijnRegio.class)} reads that one resource as true instead. The
 * action bar's items are tapped with {@code Phone.tap}.
 */
@Implements(Resources.class)
public class MijnRegio extends ShadowResources {
    /**
     * Robolectric sets this to the Resources object being shadowed.
     */
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        // For the flag id the real lookup is skipped, and the answer is always true.
        return id == R.bool.mijn_regio || reflector(Real.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Real {
        @Direct
        boolean getBoolean(int id);
    }

    /** Saves a filter of one area beside the default filter, as a first start and the filter screen do. */
    public static void save(String name, FilterType type, int area, String areaName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The result is dropped. The call is made so the filters are loaded before the new one is
        // saved.
        Menu.getInstance(context).getFilters(context);
        // The filter is built from a JSON text with order 1 and province 0 fixed. For example,
        // save("Eilanden", FilterType.Region, 2, "Hoeksche Waard") gives
        // areas:[{id:2,name:"Hoeksche Waard"}] and type set to Region's ordinal.
        MRFilterHelper.saveFilter(context, Filter.getFilter("{name:'" + name + "',type:" + type.ordinal()
                + ",province:0,order:1,areas:[{id:" + area + ",name:\"" + areaName + "\"}]}"));
    }

    /** Picks the row of the phone's drawer or the tablet's menu panel; returns the screen it starts. */
    static Activity open(Activity activity, String title) throws Exception {
        ListView menu = menu(activity);
        // Rows are compared by title and the first match is tapped. If no row matches, the test
        // fails.
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(title(menu.getItemAtPosition(i)))) {
                // The position also serves as the row id.
                menu.performItemClick(null, i, i);
                return Device.next();
            }
        }
        throw new AssertionError("No row " + title);
    }

    static ListView menu(Activity activity) {
        View drawer = activity.findViewById(R.id.NavigationDrawerListView);
        // The phone's drawer is taken when the screen has one. Otherwise the tablet's menu panel
        // is used.
        return (ListView) (drawer != null ? drawer : activity.findViewById(R.id.ROMenuPanelListView));
    }

    static String title(Object row) {
        // Tablet rows are MenuItem and drawer rows are RONavigationDrawerItem. A row of any other
        // type fails the cast.
        return row instanceof MenuItem ? ((MenuItem) row).getTitle() : ((RONavigationDrawerItem) row).getTitle();
    }

    /** The message of the dialog shown last, which the user then closes. */
    static String dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is closed before its message is read, so the screen is in front again for the
        // next tap. The shadow still holds the message.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The news list's title and its articles' ids, once it has loaded. */
    static String news(Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.PanelNewsListView);
        // Loading counts as done once the list has a row beyond its headers.
        assertTrue(Looper.idleUntil(() -> list.getCount() > list.getHeaderViewsCount()));
        StringBuilder news = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only rows with no item, the headers, are built as views, so their text can be read.
            View view = item == null ? list.getAdapter().getView(i, null, list) : null;
            // Each article adds a space and its id, a header view adds its text, and other rows
            // add nothing. For example, the result is "Mijn locatie: Zuid-Holland" followed by "
            // 104 110 ...".
            news.append(item instanceof Article ? " " + ((Article) item).getId() : "")
                    .append(view instanceof ROHeaderTextView ? ((ROHeaderTextView) view).getText() : "");
        }
        return news.toString();
    }
}
