/*
 * Shows one news section as a list with an optional swipeable rotator header, loaded
 * asynchronously from the "url" argument. loadSection hands the url to an ROSectionHelper whose
 * listener fills the rotator through setRotatorView and the list through setListView, picking
 * titles and behaviour by phone, tablet and regional mode. Taps on either go to openArticle on
 * tablets, which checks a list row and adds an article fragment to the main activity. On phones
 * they go to openArticles, which stores the list in RODataHelper under a key and starts the phone
 * article activity. mRotatorView and mAdapter are shared by the load callbacks and the lifecycle
 * methods, which forward pause, resume, destroy and configuration changes to them.
 */
package nl.dordator.ro.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.models.MenuItem;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.Section;
import nl.dordator.ro.phone.ROPhoneArticleFragmentActivity;
import nl.dordator.ro.tablet.ROTabletArticleFragment;
import nl.dordator.ro.tablet.ROTabletMainFragmentActivity;
import nl.dordator.ro.widget.ROHeaderTextView;
import nl.dordator.ro.widget.RONewsRotatorView;

import org.json.JSONException;

public class RONewsFragment extends ROFragment {

    public static final  String TAG        = "RONewsFragment";
    /**
     * Argument key read by openArticle(List, int) to preselect an article on tablets; newInstance
     * does not set it.
     */
    private static final String ARTICLE_ID = "article-id";

    /**
     * Source kinds for openArticle(int, Article, int): LIST also checks the row by its plain
     * index, and only ROTATOR turns into a true rotator flag.
     */
    private static final int ROTATOR = 1;
    private static final int LIST    = 2;

    /**
     * Created once by setRotatorView; later loads replace its items instead of building a second
     * header.
     */
    private RONewsRotatorView mRotatorView;
    /**
     * Replaced on every setListView call; while it is null no list has been built, which also lets
     * a title header be added.
     */
    private RONewsAdapter     mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PMKit.log(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PMKit.log(TAG, "onCreateView()");
        // Inflated without a parent, so no layout params come from the container; the fragment
        // framework attaches the returned view itself.
        return inflater.inflate(R.layout.ro_news_panel, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, because the result callbacks find the list view and
        // progress bar through the activity.
        if (isAdded())
            loadSection(getArguments().getString("url"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PMKit.log(TAG, "onActivityCreated()");
        // A rotator and an adapter kept from an earlier view belong to its list: the load that
        // onViewCreated started builds them anew, the title header with them.
        mRotatorView = null;
        mAdapter = null;
    }

    @Override
    public void onPause() {
        PMKit.log(TAG, "onPause()");
        if (mRotatorView != null)
            mRotatorView.onPause();
        if (mAdapter != null)
            mAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        PMKit.log(TAG, "onResume()");
        if (mRotatorView != null)
            mRotatorView.onResume();
        // Only a built but empty adapter (count 0) triggers a reload; a null adapter, meaning no
        // list has been shown yet, does not.
        if (mAdapter != null && mAdapter.getCount() == 0)
            loadSection(getArguments().getString("url"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        PMKit.log(TAG, "onDestroy()");

        if (mAdapter != null)
            mAdapter.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PMKit.log(TAG, "onConfigurationChanged()");
        if (mAdapter != null)
            mAdapter.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    public void loadSection(final String url) {
        PMKit.log(TAG, "loadSection()");

        // With a null url or no attached activity nothing is loaded and no callback follows.
        Context context = getActivity();
        if (context == null)
            PMKit.log(TAG, "Context (getActivity()) is null");

        if (url != null && context != null) {
            ROSectionHelper helper = new ROSectionHelper();
            helper.setOnHelperResultListener(new ROHelper.OnHelperResultListener() {

                public void onHelperResult(Object data) {
                    PMKit.log(TAG, "onHelperResult()");

                    // The progress bar is hidden on every result, whatever its type.
                    showProgressBar(false);

                    if (data instanceof Section) {
                        /*
                         * Rotator
                         */
                        News rotator = ((Section) data).getRotator();
                        if (rotator != null) {
                            List<ListItem> articles = rotator.getArticles();
                            // An empty or missing rotator list leaves the rotator as it was;
                            // tablets get no rotator title, phones the phone title.
                            if (articles != null && articles.size() > 0) {
                                if (RO.isTabletPlatform(getActivity())) {
                                    setRotatorView(articles);
                                } else {
                                    setRotatorView(articles, rotator.getPhoneTitle());
                                }
                            }
                        }

                        /*
                         * List
                         */
                        News news = ((Section) data).getNews();
                        List<ListItem> articles = news != null ? news.getArticles() : null;
                        if (news != null && articles != null) {
                            // In regional mode phones prefix the section name, e.g. name "Noord"
                            // and phone title "Nieuws" give "Noord: Nieuws". Other phones fall
                            // back to the news_view_text string when there is no phone title.
                            // Other tablets get no title header and may open the article named by
                            // ARTICLE_ID.
                            if (RO.isMijnRegio(getActivity())) {
                                String title;
                                if (RO.isPhonePlatform(getActivity())) {
                                    title = getArguments().getString("name") + ": " + news.getPhoneTitle();
                                } else {
                                    title = news.getTabletTitle();
                                }
                                setListView(articles, title);
                            } else {
                                if (RO.isPhonePlatform(getActivity())) {
                                    String title = news.getPhoneTitle();
                                    if (title == null)
                                        title = getString(R.string.news_view_text);
                                    setListView(articles, title);
                                } else {
                                    setListView(articles);
                                    openArticle(articles, LIST);
                                }
                            }
                        }

                    } else if (data instanceof Exception) {

                        // Exceptions arriving as result data get a dialog only when they are
                        // JSONException and the fragment is still attached; others are only
                        // logged.
                        Exception e = (Exception) data;
                        PMKit.printStackTrace(e);
                        if (e instanceof JSONException) {
                            if (getActivity() != null) {
                                RODialog dialog = new RODialog(getActivity());
                                dialog.setMessage(getString(R.string.parse_error));
                                dialog.setException(e, url);
                                dialog.show();
                            }
                        }

                    }
                }

                public void onHelperException(Exception e) {
                    PMKit.log(TAG, "onHelperException()");
                    PMKit.printStackTrace(e);
                    showProgressBar(false);
                    // A screen left meanwhile shows no dialog.
                    if (getActivity() == null)
                        return;
                    RODialog dialog = new RODialog(getActivity());
                    dialog.setMessage(getString(R.string.parse_error));
                    dialog.setException(e, url);
                    dialog.show();
                }

            });

            PMKit.log(TAG, "url: " + url);
            helper.loadFrontpage(url);

        }
    }

    private void setRotatorView(List<ListItem> rotator) {
        setRotatorView(rotator, null);
    }

    private void setRotatorView(final List<ListItem> rotator, String title) {
        PMKit.log(TAG, "setRotatorView()");
        if (rotator != null && getActivity() != null) {

            ListView listView = (ListView) getActivity().findViewById(R.id.PanelNewsListView);
            if (listView != null) {
                // The rotator is added to the list only when the list has no header yet.
                if (mRotatorView == null) {
                    mRotatorView = new RONewsRotatorView(getActivity(), rotator, title) {
                        // updateSource and trackView do nothing in this fragment.
                        public void updateSource(ListItem item) {
                        }

                        @Override
                        public void onOpenRotatorItem(int index, final ListItem article) {
                            // On tablets the article opens in the side pane with the rotator flag
                            // set, which clears the checked list row; on phones the whole rotator
                            // list is handed to openArticles.
                            if (RO.isTabletPlatform(RONewsFragment.this.getActivity())) {
                                RONewsFragment.this.openArticle(index, article, true);
                            } else {
                                RONewsFragment.this.openArticles(index, rotator);
                            }
                        }

                        @Override
                        public void trackView() {
                        }
                    };
                    if (listView.getHeaderViewsCount() == 0)
                        listView.addHeaderView(mRotatorView);
                } else {
                    // Later loads swap the items, go back to the first page and notify the adapter
                    // so the pager rebuilds its pages.
                    mRotatorView.getAdapter().setItems(rotator);
                    mRotatorView.setCurrentItem(0);
                    mRotatorView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void setListView(List<ListItem> articles) {
        setListView(articles, null);
    }

    private void setListView(final List<ListItem> articles, String title) {
        PMKit.log(TAG, "setListView()");
        if (articles != null && getActivity() != null) {

            final ListView listView = (ListView) getActivity().findViewById(R.id.PanelNewsListView);
            if (listView != null) {
                if (RO.isPhonePlatform(getActivity()) || RO.isMijnRegio(getActivity())) {
                    // A title header is added only on phones or in regional mode, only with a
                    // title, and only before the first adapter, so a reload keeps the first header
                    // instead of stacking another.
                    if (title != null && mAdapter == null) {
                        listView.addHeaderView(new ROHeaderTextView(getActivity(), title));
                    }
                }
                // A fresh adapter is made on each call; the previous one is not destroyed here.
                mAdapter = new RONewsAdapter(getActivity(), articles);
                listView.setAdapter(mAdapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Click positions count header rows, so the header count is subtracted to
                        // index into articles. E.g. with two headers, tapping position 3 gives
                        // articles index 1. Header rows and non-Article items open nothing.
                        int headerCount = listView.getHeaderViewsCount();
                        ListItem item = (ListItem) parent.getItemAtPosition(position);
                        if (item instanceof Article) {
                            if (RO.isTabletPlatform(getActivity())) {
                                openArticle((position - headerCount), item, false);
                            } else {
                                openArticles(position - headerCount, articles);
                            }
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void showProgressBar(boolean display) {
        PMKit.log(TAG, "showProgressBar() " + display);
        // Does nothing when the fragment is detached or the layout has no progress view.
        if (getActivity() != null) {
            View progressBar = getActivity().findViewById(R.id.PanelProgressBarRelativeLayout);
            if (progressBar != null) {
                if (display) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void openArticle(List<ListItem> articles, int type) {
        PMKit.log(TAG, "openArticle()");
        if (RO.isTabletPlatform(getActivity())) {
            String articleId = getArguments().getString(ARTICLE_ID);
            PMKit.log(TAG, "articleId " + articleId);
            if (articleId != null) {
                // A non-numeric id makes Integer.parseInt throw NumberFormatException, which is
                // not caught here.
                int id = Integer.parseInt(articleId);
                boolean articleExists = false;
                // The loop goes on after a match, so each article with that id is opened; a toast
                // appears only when none matches.
                for (int i = 0; i < articles.size(); i++) {
                    ListItem item = articles.get(i);
                    if (item instanceof Article) {
                        Article article = (Article) item;
                        if (article.getId() == id) {
                            articleExists = true;
                            openArticle(i, article, type);
                        }
                    }
                }
                if (!articleExists) {
                    Toast.makeText(getActivity(), getString(R.string.breaking_article_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void openArticle(int index, Article article, int type) {
        // For LIST the row is first checked at the plain index; the boolean overload then checks
        // it again with the header count added, since its rotator flag is false.
        if (type == LIST) {
            setActiveMenuItem(index);
        }
        openArticle(index, article, (type == ROTATOR));
    }

    /**
     * Open an article. Only has an effect on tablet devices.
     *
     * @param index    The position of the article in the adapter
     * @param article  The data model
     * @param rotator  True if the article is an item of the rotator adapter, otherwise false
     */
    private void openArticle(int index, ListItem article, boolean rotator) {
        PMKit.log(TAG, "openArticle()");
        // getActivity() is used before any null check, so this must run only while the fragment is
        // attached.
        ListView listView = (ListView) getActivity().findViewById(R.id.PanelNewsListView);
        if (RO.isTabletPlatform(getActivity())) {
            if (rotator) {
                // Index -1 clears the checked row, since rotator items have no row in the list.
                resetActiveItem();
            }

            else if (mRotatorView != null) {
                PMKit.log(TAG, "mRotatorView is not null");
                // The rotator takes one header slot and a title header another, so list index 0 is
                // checked after both.
                setActiveMenuItem(listView.getHeaderViewsCount() + index);
            }

            else {
                PMKit.log(TAG, "mRotatorView is null");
                setActiveMenuItem(listView.getHeaderViewsCount() + index);
            }

            ((ROTabletMainFragmentActivity) getActivity()).addFragment(ROTabletArticleFragment.newInstance((Article) article), 2, (Article) article);
        }
    }

    /**
     * Open an article in the ROPhoneArticleFragmentActivity.
     *
     * @param index     The position of the article in the list.
     * @param articles  The list with data models
     */
    private void openArticles(int index, List<ListItem> articles) {
        // The list travels through RODataHelper under a fresh key rather than in the intent; the
        // activity receives only the index and that key.
        resetActiveItem();

        String key = RODataHelper.getKey();
        RODataHelper.getInstance().putArticles(key, articles);
        Intent intent = new Intent(getActivity(), ROPhoneArticleFragmentActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    private void setActiveMenuItem(int index) {
        // Any failure in the lookup or in setItemChecked, including a missing list view, is caught
        // and logged, so checking never breaks a click.
        try {
            if (getActivity() != null) {
                ListView listView = (ListView) getActivity().findViewById(R.id.PanelNewsListView);
                listView.setItemChecked(index, true);
            }
        }

        catch (Exception e) {
            PMKit.printStackTrace(e);
        }
    }

    private void resetActiveItem() {
        setActiveMenuItem(-1);
    }

    /**
     * Stores index, name, url, type and previous-fragment-id; loadSection reads "url" and the
     * regional phone title reads "name". item must not be null.
     */
    public static RONewsFragment newInstance(int index, MenuItem item, int id) {
        PMKit.log(TAG, "newInstance()");

        RONewsFragment fragment = new RONewsFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        arguments.putString("name", item.getTitle());
        arguments.putString("url", item.getUrl());
        arguments.putString("type", item.getType());
        arguments.putInt("previous-fragment-id", id);
        fragment.setArguments(arguments);

        return fragment;
    }

}
