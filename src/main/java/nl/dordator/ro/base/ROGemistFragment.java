/*
 * Base panel for the gemist screen: it loads a feed from the URL in the fragment arguments and
 * shows that feed's rotator episodes, title and episode grid, then fetches a list of programs for
 * a popover picker. Loading runs through ROGemistHelper, whose listener fills the views; each
 * successful load then starts ROEpisodeHelper to fill the program list. Picking a program reloads
 * the panel from that program's feed and enables a reset button, which reloads the original URL.
 * The title of the last loaded feed is kept in mTitle and passed along when a subclass's
 * openEpisode handles a tapped episode.
 */
package nl.dordator.ro.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.Gemist;
import nl.dordator.ro.models.GemistProgram;
import nl.dordator.ro.widget.ROEpisodeRotatorView;

import org.json.JSONException;

public abstract class ROGemistFragment extends ROFragment
{

    public static final String TAG = "ROGemistFragment";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String INDEX = "index";
    /**
     * Argument key for the feed address. onCreate reads it through getArguments, so the fragment
     * must be created with an arguments bundle.
     */
    public static final String URL = "url";
    public static final String PREVIOUS_FRAGMENT_ID = "previous-fragment-id";

    /**
     * Title of the most recently loaded feed, set by setGemistTitle and passed to openEpisode from
     * both the rotator and the grid.
     */
    protected String mTitle;

    /**
     * Feed address from the arguments; the reset button reloads it after a program has been
     * picked.
     */
    private String originalURL;

    /***
     * Override(Super) Lifecyle
     ***/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PMKit.log(TAG, "onCreate()");

        originalURL = getArguments().getString(URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PMKit.log(TAG, "onCreateView()");

        return inflater.inflate(R.layout.ro_tablet_gemist_panel, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        PMKit.log(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // All of the setup below looks up views through the activity, so it runs here, after
        // onCreateView, and is skipped when no activity is attached.
        if (getActivity() != null) {
            loadGemist(originalURL);

            setNavigationBar();

            prepareProgramsListView();
        }

    }

    /**
     * Does nothing for a null URL. Otherwise it shows the progress bar and starts a load with a
     * new helper and listener on each call, and the listener hides the bar when a result arrives.
     */
    public void loadGemist(final String url) {

        PMKit.log(TAG, "loadGemist()");

        if (url != null) {

            ROGemistHelper helper = new ROGemistHelper();
            helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

                @Override
                public void onHelperResult(Object object) {

                    PMKit.log(TAG, "onHelperResult() Programs.");

                    showProgressBar(false);

                    // Every result scrolls the panel back to its top, so a reload does not leave
                    // the view where the previous feed had been scrolled.
                    setFocusTop();

                    if (object instanceof Gemist) {

                        Gemist gemist = (Gemist) object;

                        List<Episode> rotatorEpisodesList = gemist.getRotator();
                        if (rotatorEpisodesList != null) {
                            setRotatorView(rotatorEpisodesList);
                        }

                        String title = gemist.getTitle();
                        setGemistTitle(title);

                        List<Episode> restEpisodesList = gemist.getEpisodes();
                        if (restEpisodesList != null) {
                            setEpisodesGrid(restEpisodesList);
                        }

                        // The program list is fetched again after every successful feed load, not
                        // only after the first one.
                        setPrograms();
                    } else if (object instanceof Exception) {

                        Exception e = (Exception) object;
                        PMKit.printStackTrace(e);

                        // Only parse errors reach the user as a dialog, unless the screen was left
                        // meanwhile. Other exceptions are just logged.
                        if (e instanceof JSONException && getActivity() != null) {
                            RODialog dialog = new RODialog(getActivity());
                            dialog.setMessage(getString(R.string.parse_error));
                            // The dialog carries the failing feed URL along with the exception.
                            dialog.setException(e, url);
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onHelperException(Exception exception) {

                    PMKit.log(TAG, "onHelperException()");

                    PMKit.printStackTrace(exception);
                }
            });

            showProgressBar(true);

            helper.loadGemist(url);
        }
    }

    /**
     * Touching anywhere in the scroll view closes the program popover. Returning false leaves the
     * touch to the scroll view, so scrolling still works.
     */
    private void prepareProgramsListView() {

        final FragmentActivity fa = getActivity();
        if (fa != null) {

            View scrollview = fa.findViewById(R.id.GemistScrollView);
            scrollview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    hideProgramsPopover();

                    return false;
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty list or when no activity is attached. The rotator's
     * updateSource and trackView hooks are left empty here.
     */
    private void setRotatorView(final List<Episode> rotatorEpisodeList) {

        final FragmentActivity fa = getActivity();

        if (rotatorEpisodeList != null && rotatorEpisodeList.size() > 0 && fa != null) {

            FrameLayout gemistRotatorLayout = (FrameLayout) fa.findViewById(R.id.GemistRotatorFrameLayout);
            if (gemistRotatorLayout != null) {

                ROEpisodeRotatorView rotatorView = new ROEpisodeRotatorView(fa, rotatorEpisodeList) {

                    @Override
                    public void updateSource(Episode episode) {

                    }

                    @Override
                    public void onOpenRotatorItem(int index, Episode episode) {

                        // Opens the episode at the reported index in this fragment's own list,
                        // rather than the episode passed in, together with the current feed title.
                        Episode rotatorEpisode = rotatorEpisodeList.get(index);
                        openEpisode(index, rotatorEpisode, mTitle);
                    }

                    @Override
                    public void trackView() {
                    }
                };

                // A reload replaces the rotator: the old one's timer stops and its view goes.
                for (int i = 0; i < gemistRotatorLayout.getChildCount(); i++) {
                    ((ROEpisodeRotatorView) gemistRotatorLayout.getChildAt(i)).onPause();
                }
                gemistRotatorLayout.removeAllViews();
                gemistRotatorLayout.addView(rotatorView);
                // Touches on the rotator area also close the popover without consuming the event.
                gemistRotatorLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        hideProgramsPopover();

                        return false;
                    }
                });
            }
        }
    }

    /**
     * Fills the popover list with the programs; ArrayAdapter shows each entry through its toString
     * in the ro_gemist_program_item layout.
     */
    private void setProgramListView(final List<GemistProgram> gemistProgramList) {

        final FragmentActivity fa = getActivity();

        if (gemistProgramList != null && fa != null) {

            ListView programsListView = (ListView) fa.findViewById(R.id.GemistProgramsListView);
            if (programsListView != null) {

                programsListView.requestDisallowInterceptTouchEvent(true);
                ArrayAdapter<GemistProgram> programAdapter = new ArrayAdapter<GemistProgram>(fa, R.layout.ro_gemist_program_item, gemistProgramList);
                programsListView.setAdapter(programAdapter);

                programsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GemistProgram prog = (GemistProgram) parent.getItemAtPosition(position);

                        // A pick loads that program's feed in place of the current one, records an
                        // analytics view, closes the popover, enables the reset button and empties
                        // the grid so the previous episodes disappear at once.
                        loadGemist(prog.getFeedURL());
                        trackView(prog.getTitle());
                        hideProgramsPopover();

                        setProgramResetButtonState(true);
                        clearGridView();
                    }

                });

                programsListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Disallow the touch request for parent scroll on touch of child view
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                // Draws the list above its siblings so the popover covers the rotator and the
                // grid.
                programsListView.bringToFront();
            }
        }
    }

    private void clearGridView() {

        FragmentActivity fa = getActivity();
        if (fa != null) {
            // The grid has a ROGridViewImageAdapter once setEpisodesGrid has run; before that (a
            // first feed without episodes) there is nothing to clear.
            GridView gv = (GridView) fa.findViewById(R.id.EpisodeGridView);
            if (gv.getAdapter() != null)
                ((ROGridViewImageAdapter) gv.getAdapter()).clear();
        }
    }

    /**
     * INVISIBLE keeps the list's layout space, the same state that the picker button's toggle
     * uses.
     */
    private void hideProgramsPopover() {

        FragmentActivity fa = getActivity();
        if (fa != null) {

            ListView programsPopoverLayout = (ListView) fa.findViewById(R.id.GemistProgramsListView);
            if (programsPopoverLayout.getVisibility() == View.VISIBLE) {
                programsPopoverLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the programs with the tv_gemist_programs string, which the error dialog below also
     * reports as the source of a parse failure.
     */
    private void setPrograms() {

        final FragmentActivity fa = getActivity();

        if (fa != null) {

            ROEpisodeHelper helper = new ROEpisodeHelper();
            helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

                @Override
                public void onHelperResult(Object object) {

                    PMKit.log(TAG, "onHelperResult() Gemist panel.");

                    // Any List result is cast to a list of GemistProgram without its elements
                    // being checked.
                    if (object != null && object instanceof List<?>) {

                        @SuppressWarnings("unchecked")
                        List<GemistProgram> programList = (List<GemistProgram>) object;

                        setProgramListView(programList);
                    } else if (object instanceof Exception) {

                        Exception e = (Exception) object;
                        PMKit.printStackTrace(e);

                        if (e instanceof JSONException && getActivity() != null) {
                            RODialog dialog = new RODialog(getActivity());
                            dialog.setMessage(getString(R.string.parse_error));
                            dialog.setException(e, getString(R.string.tv_gemist_programs));
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onHelperException(Exception exception) {

                    PMKit.log(TAG, "onHelperException()");

                    PMKit.printStackTrace(exception);
                }
            });

            helper.loadPrograms(getString(R.string.tv_gemist_programs));
        }
    }

    /**
     * true enables the reset button and false disables it. The text colors are swapped before
     * Honeycomb, black when enabled and white when disabled; from Honeycomb on they are white when
     * enabled and #555555 when disabled.
     */
    public void setProgramResetButtonState(boolean state) {

        FragmentActivity fa = getActivity();
        if (fa != null) {
            // Enable/Disable program reset button
            Button currentButton = (Button) fa.findViewById(R.id.CurrentProgramsPicker);
            currentButton.setEnabled(state);
            if (state) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    currentButton.setTextColor(Color.parseColor("#000000"));
                } else {
                    currentButton.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    currentButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    currentButton.setTextColor(Color.parseColor("#555555"));
                }
            }
        }
    }

    private void setNavigationBar() {

        final FragmentActivity fa = getActivity();
        if (fa != null) {

            Button pickerButton = (Button) fa.findViewById(R.id.ProgramPickerButton);
            // The picker's text uses the same color as an enabled reset button on each platform
            // version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                pickerButton.setTextColor(Color.parseColor("#000000"));
            } else {
                pickerButton.setTextColor(Color.parseColor("#ffffff"));
            }

            // Setup the programs list
            pickerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ListView programsPopoverLayout = (ListView) fa.findViewById(R.id.GemistProgramsListView);

                    // Toggle visibility
                    if (programsPopoverLayout.getVisibility() == View.VISIBLE) {
                        programsPopoverLayout.setVisibility(View.INVISIBLE);
                    } else {
                        programsPopoverLayout.setVisibility(View.VISIBLE);
                    }
                }

            });

            // Current rotator / program picker
            Button currentButton = (Button) fa.findViewById(R.id.CurrentProgramsPicker);
            currentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Go back to rotator content
                    loadGemist(originalURL);
                    // Back on the original feed, the reset button is disabled again, and the grid
                    // and popover are cleared as after a program pick.
                    setProgramResetButtonState(false);
                    clearGridView();

                    View programsPopoverLayout = fa.findViewById(R.id.GemistProgramsListView);
                    programsPopoverLayout.setVisibility(View.INVISIBLE);
                }

            });
        }
    }

    /**
     * The title is stored even when null, so openEpisode may receive null; the title view is
     * hidden in that case instead of showing empty text.
     */
    private void setGemistTitle(String title) {

        mTitle = title;

        FragmentActivity fa = this.getActivity();
        if (fa != null) {

            TextView gemistTitleTextView = (TextView) fa.findViewById(R.id.GemistTitleTextView);
            if (gemistTitleTextView != null) {

                if (title != null) {
                    gemistTitleTextView.setText(title);
                    gemistTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    gemistTitleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the grid's height from its row count so that every episode shows at once inside the
     * scroll view.
     */
    private void setEpisodesGrid(final List<Episode> restEpisodesList) {

        final FragmentActivity fa = getActivity();

        if (fa != null) {

            GridView episodeGridView = (GridView) fa.findViewById(R.id.EpisodeGridView);

            if (episodeGridView != null) {

                // Set adapters
                ROGridViewImageAdapter imageAdapter = new ROGridViewImageAdapter(fa, restEpisodesList);
                episodeGridView.setAdapter(imageAdapter);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) episodeGridView.getLayoutParams();
                // Places the grid below the title view; the cast requires the grid's parent to be
                // a RelativeLayout.
                params.addRule(RelativeLayout.BELOW, R.id.GemistTitleTextView);

                int size = restEpisodesList.size();
                int numColumns = 2;

                // Phones always use 2 columns; tablets use the grid's own column count.
                if (RO.isTabletPlatform(getActivity())) {
                    numColumns = episodeGridView.getNumColumns();
                }

                int offset = 0;
                // Rows round up. For example, 5 episodes in 2 columns give 5 / 2 = 2, plus 1 for
                // the leftover, so 3 rows; with an item height of 100 and a density of 1.5 the
                // height is 100 × 1.5 × 3 = 450 pixels. An empty list gives a height of 0.
                if ((size % numColumns) > 0) {
                    offset = 1;
                }

                int rows = (size / numColumns) + offset;
                int gemistItemHeight = getResources().getInteger(R.integer.gemist_item_height);

                params.height = (int) (gemistItemHeight * PMKit.getDensity(getActivity()) * rows);

                episodeGridView.setLayoutParams(params);

                episodeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        hideProgramsPopover();

                        Episode episode = (Episode) parent.getItemAtPosition(position);
                        openEpisode(position, episode, mTitle);
                    }
                });
            }
        }
    }

    /**
     * Scrolls after a 100 ms delay and checks the activity again at that point, because the
     * fragment may have been detached in the meantime.
     */
    private void setFocusTop() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Scroll to top
                if (getActivity() != null) {

                    ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.GemistScrollView);
                    if (scrollView != null) {
                        scrollView.scrollTo(0, 0);
                    }
                }
            }
        }, 100);
    }

    /**
     * Subclasses decide how to open a tapped episode. position is its index in the rotator list or
     * the grid, and title is the current feed title, which may be null.
     */
    protected abstract void openEpisode(int position, Episode episode, String title);

    /**
     * Create page view analytics trace
     */
    protected void trackView(String title) {

        PMKit.log(TAG, "trackView()");
        ROAnalytics tracker = ROAnalytics.getInstance(getActivity());

        // Only a non-null title is recorded; a program pick passes that program's title here.
        if (title != null) {
            tracker.gemistView(title);
        }
    }
}
