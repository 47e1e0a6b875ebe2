/*
 * Turns a JSON string into a Section holding an optional rotator News and a main News, each with
 * platform titles and a list of articles and banners. Control runs top-down: getSection, then
 * getNews, then getListItems and getListItem, which branches to getArticle or getBanner. Articles
 * in turn pull images, a location, timestamps, media entries and a source. Key lookups go through
 * getString, getInteger, getBoolean, getDouble and getJSONObject, which are inherited from
 * PMKitJSONParser. The code treats a null from getString as "key absent".
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Banner;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.models.ListItem;
import nl.dordator.ro.models.Location;
import nl.dordator.ro.models.Media;
import nl.dordator.ro.models.News;
import nl.dordator.ro.models.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROSectionParser extends PMKitJSONParser {

    public static final String TAG = "ROTabletSectionParser";

    private static final String ID = "id";
    private static final String TYPE = "type";

    // article
    private static final String TITLE = "title";
    /**
     * Several keys share one string, such as "title", "type", "tablet", "description" and
     * "imageLink". Each is read from a different JSON object, so the duplicates do not clash.
     */
    private static final String IMAGE_LINK = "imageLink";
    private static final String IMAGES = "images";
    private static final String IMAGE_TITLE = "title";
    private static final String COORDINATE = "coordinate";
    private static final String LAT = "lat";
    private static final String LONG = "long";
    private static final String VISIBLE = "visible";
    private static final String UPDATED = "updatedTimestamp";
    private static final String CREATED = "createdTimestamp";
    private static final String TEXT = "text";
    private static final String CONTENT_LINK = "contentLink";
    private static final String COMMENTS_LINK = "commentsLink";
    private static final String MEDIA = "media";
    private static final String MEDIA_TYPE = "type";
    private static final String MEDIA_TITLE = "title";
    private static final String MEDIA_DESCRIPTION = "description";
    private static final String MEDIA_IMAGE_LINK = "imageLink";
    private static final String MEDIA_LOW_LINK = "lowLink";
    private static final String MEDIA_HIGH_LINK = "highLink";
    private static final String MEDIA_ADVANCED_LINK = "advancedLink";
    private static final String ANDROID = "android";
    private static final String TABLET = "tablet";
    private static final String SOURCE = "source";
    private static final String SOURCE_LINK = "sourceLink";
    private static final String TABLET_LINK = "tabletLink";
    private static final String ANDROID_LINK = "androidLink";

    // image
    private static final String PREVIEW_LINK = "previewLink";
    private static final String FULL_SCREEN_LINK = "fullScreenLink";
    private static final String DESCRIPTION = "description";

    // banner
    private static final String BANNER_LINK = "bannerLink";

    private static final String EXTERNAL_BROWSER = "externalBrowser";
    private static final String OWN_ACTIVITY = "ownActivity";

    // news
    private static final String TITLES = "titles";
    private static final String TITLE_TABLET = "tablet";
    private static final String TITLE_PHONE = "phone";
    private static final String ROTATOR = "rotator";
    private static final String NEWS = "news";
    private static final String ARTICLES = "articles";


    /**
     * The result is either a Section or the JSONException that stopped parsing; it is returned,
     * not thrown, so a caller must test its type with instanceof.
     */
    @Override
    public Object parse(String data) {
        Object object;

        try {
            JSONObject jsonObject = new JSONObject(data);
            object = getSection(jsonObject);

        } catch (JSONException e) {
            object = e;
        }

        return object;
    }

    /**
     * The rotator is set only when a "rotator" key exists. When there is no "news" key, the
     * top-level object itself is read as the news. A flat {"title":"X","articles":[...]} still
     * yields news titled "X" for both platforms.
     */
    private Section getSection(JSONObject jsonObject) throws JSONException {
        Section section;
        section = new Section();

        if (jsonObject.has(ROTATOR)) {
            section.setRotator(getNews(getJSONObject(ROTATOR, jsonObject)));
        }

        if (jsonObject.has(NEWS)) {
            section.setNews(getNews(getJSONObject(NEWS, jsonObject)));
        } else {
            section.setNews(getNews(jsonObject));
        }

        return section;
    }

    /**
     * A null object gives null news. The articles list stays unset when there is no "articles"
     * key, so it is not an empty list.
     */
    private News getNews(JSONObject jsonObject) throws JSONException {
        News news = null;

        if (jsonObject != null) {
            news = new News();

            news.setPhoneTitle(getTitle(jsonObject, TITLE_PHONE));
            news.setTabletTitle(getTitle(jsonObject, TITLE_TABLET));

            if (jsonObject.has(ARTICLES)) {
                news.setArticles(getListItems(jsonObject.getJSONArray(ARTICLES)));
            }

        }

        return news;
    }

    /**
     * Order is kept. Entries that are not JSON objects are skipped, and so are items that
     * getListItem turns into null: an unknown type, or a banner with no links.
     */
    private List<ListItem> getListItems(JSONArray jsonArray) throws JSONException {
        List<ListItem> list = null;
        if (jsonArray != null) {
            list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                Object o = jsonArray.get(i);

                if (o != null && o instanceof JSONObject) {
                    JSONObject object = (JSONObject) o;

                    ListItem item = getListItem(object);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }


    /**
     * A missing type counts as "article". Any other value, such as "video", returns null and the
     * entry is dropped by getListItems.
     */
    private ListItem getListItem(JSONObject jsonObject) throws JSONException {
        String type = getString(TYPE, jsonObject);
        type = (type != null) ? type : "article";

        if (type.equals("article")) {
            return getArticle(jsonObject);
        } else if (type.equals("banner")) {
            return getBanner(jsonObject);
        }

        return null;
    }

    /**
     * An "images" value that is not an array is ignored. A missing or non-object "coordinate"
     * makes getJSONObject throw, and the empty catch leaves the location unset.
     */
    private Article getArticle(JSONObject jsonObject) throws JSONException {
        Article article = new Article();

        article.setId(getInteger(ID, jsonObject));
        article.setTitle(getString(TITLE, jsonObject));
        article.setImageLink(getString(IMAGE_LINK, jsonObject));

        if (jsonObject.has(IMAGES)) {
            Object o = jsonObject.get(IMAGES);
            if (o instanceof JSONArray) {
                article.setImages(getImages((JSONArray) o));
            }
        }

        try {
            article.setLocation(getLocation(jsonObject.getJSONObject(COORDINATE)));

        } catch (JSONException ignored) {

        }
        // Timestamps are in seconds and are turned into milliseconds, so 1000 becomes
        // Date(1000000). Both reads share one try, so a missing "createdTimestamp" also skips
        // "updatedTimestamp" and only logs the stack trace.
        try {
            Long timeStamp = jsonObject.getLong(CREATED);
            Date date = new Date(timeStamp * 1000);
            article.setCreated(date);

            timeStamp = jsonObject.getLong(UPDATED);
            date = new Date(timeStamp * 1000);
            article.setUpdated(date);

        } catch (JSONException e) {
            PMKit.printStackTrace(e);
        }

        article.setText(getString(TEXT, jsonObject));
        article.setContentLink(getString(CONTENT_LINK, jsonObject));
        article.setCommentsLink(getString(COMMENTS_LINK, jsonObject));

        // getJSONArray throws when "media" is not an array, and that aborts the whole section, so
        // parse returns the exception.
        if (jsonObject.has(MEDIA)) {
            article.setMedia(getMedia(jsonObject.getJSONArray(MEDIA)));
        }

        // The article object itself is passed in, because the source title and "sourceLink" both
        // sit at the article level.
        if (jsonObject.has(SOURCE)) {
            article.setSource(getSource(jsonObject));
        }

        return article;
    }

    /**
     * A banner is built only when at least one of bannerLink, androidLink and tabletLink is
     * present; otherwise the result is null and the entry is dropped. "ownActivity" is read only
     * when its key exists.
     */
    private Banner getBanner(JSONObject jsonObject) throws JSONException {

        String bannerLink = getString(BANNER_LINK, jsonObject);

        String androidLink = getString(ANDROID_LINK, jsonObject);
        String tabletLink = getString(TABLET_LINK, jsonObject);

        Banner banner = null;

        if (bannerLink != null || androidLink != null || tabletLink != null) {
            banner = new Banner();

            banner.setBannerLink(bannerLink);

            banner.setAndroidLink(androidLink);
            banner.setTabletLink(tabletLink);

            banner.setOpenExternal(getBoolean(EXTERNAL_BROWSER, jsonObject));

            if (jsonObject.has(OWN_ACTIVITY)) {
                banner.setOwnActivity(getString(OWN_ACTIVITY, jsonObject));
            }
        }

        return banner;
    }

    /**
     * Both "lat" and "long" must be present, and "visible" defaults to true.
     */
    private Location getLocation(JSONObject jsonObject) throws JSONException {
        Location location = null;

        if (jsonObject != null && jsonObject.has(LAT) && jsonObject.has(LONG)) {
            boolean visible = getBoolean(VISIBLE, jsonObject, true);
            double lat = getDouble(LAT, jsonObject);
            double lng = getDouble(LONG, jsonObject);

            // Each coordinate equal to -1 or 0 counts as unset, so lat 52.1 with long 0 gives no
            // location.
            if (visible && lat != -1 && lng != -1 && lat != 0 && lng != 0) {
                location = new Location();
                location.setLatitude(lat);
                location.setLongitude(lng);
            }
        }

        return location;
    }

    /**
     * Unlike getListItems, getJSONObject throws on an entry that is not an object, which fails the
     * whole parse. Entries with an unaccepted type come back null and are skipped.
     */
    private List<Media> getMedia(JSONArray jsonArray) throws JSONException {
        List<Media> mediaList = null;

        if (jsonArray != null) {
            mediaList = new ArrayList<Media>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Media media = getMedia(jsonObject);

                if (media != null) {
                    mediaList.add(media);
                }
            }
        }

        return mediaList;
    }

    /**
     * Links are taken in order of precedence. The "tablet" object comes first on every platform.
     * The "android" object is used only if all three links are still null. The top-level fields
     * are the last resort. {"type":2,"tablet":{"highLink":"a b"},"android":{...}} gives highLink
     * "a%20b", and the android block is ignored.
     */
    private Media getMedia(JSONObject jsonObject) throws JSONException {
        Media media = new Media();

        int type = getMediaType(jsonObject);
        if (type == -1) {
            // A null media is left out of the list by the array overload.
            media = null;

        } else {
            media.setType(type);
            String title = getString(MEDIA_TITLE, jsonObject);
            media.setTitle(title);

            media.setDescription(getString(MEDIA_DESCRIPTION, jsonObject));
            media.setImageLink(getString(MEDIA_IMAGE_LINK, jsonObject));

            if (jsonObject.has(TABLET)) {
                Object o = jsonObject.get(TABLET);
                if (o instanceof JSONObject) {
                    JSONObject tabletContent = (JSONObject) o;
                    media = setMediaLinks(media, tabletContent);
                }
            }

            if ((media.getLowLink() == null && media.getHighLink() == null &&
                    media.getAdvancedLink() == null) && jsonObject.has(ANDROID)) {
                Object o = jsonObject.get(ANDROID);
                if (o instanceof JSONObject) {
                    JSONObject androidContent = (JSONObject) o;
                    media = setMediaLinks(media, androidContent);
                }
            }

            if (media.getLowLink() == null && media.getHighLink() == null &&
                    media.getAdvancedLink() == null) {
                media.setHighLink(replaceSpace(getString(MEDIA_HIGH_LINK, jsonObject)));
                media.setLowLink(replaceSpace(getString(MEDIA_LOW_LINK, jsonObject)));
                media.setAdvancedLink(replaceSpace(getString(MEDIA_ADVANCED_LINK, jsonObject)));

            }
        }

        return media;
    }

    /**
     * All three links are overwritten, with null where a key is missing, and the same instance is
     * returned.
     */
    private Media setMediaLinks(Media media, JSONObject jsonObject) throws JSONException {
        media.setHighLink(replaceSpace(getString(MEDIA_HIGH_LINK, jsonObject)));
        media.setLowLink(replaceSpace(getString(MEDIA_LOW_LINK, jsonObject)));
        media.setAdvancedLink(replaceSpace(getString(MEDIA_ADVANCED_LINK, jsonObject)));

        return media;
    }

    /**
     * Returns -1 both when "type" is absent and when it holds any other number, so the caller
     * drops such entries.
     */
    public int getMediaType(JSONObject jsonObject) throws JSONException {
        int type;

        if (jsonObject.has(MEDIA_TYPE)) {
            type = getInteger(MEDIA_TYPE, jsonObject);

            // only the known media types 1, 2 and 3 are accepted
            if (type == Media.TYPE_AUDIO ||
                    type == Media.TYPE_VIDEO ||
                    type == Media.TYPE_YOUTUBE) {

                return type;
            }

        }

        return -1;
    }

    /**
     * Each entry must be a JSON object, or getJSONObject throws and fails the parse.
     */
    private List<Image> getImages(JSONArray jsonArray) throws JSONException {
        List<Image> imageList = null;

        if (jsonArray != null) {
            imageList = new ArrayList<Image>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Image image = getImage(jsonObject);

                if (image != null) {
                    imageList.add(image);
                }
            }
        }

        return imageList;
    }

    /**
     * "title" and "source" are read as plain strings here. On articles, "source" feeds
     * Article.Source instead.
     */
    private Image getImage(JSONObject jsonObject) throws JSONException {
        Image image = new Image();

        image.setPreviewLink(getString(PREVIEW_LINK, jsonObject));
        image.setFullScreenLink(getString(FULL_SCREEN_LINK, jsonObject));
        image.setTitle(getString(TITLE, jsonObject));
        image.setDescription(getString(DESCRIPTION, jsonObject));
        image.setSource(getString(SOURCE, jsonObject));

        return image;
    }

    /**
     * "title" may be an object keyed by platform, or one string used for both platforms.
     * {"title":{"phone":"A","tablet":"B"}} gives "A" for phone and "B" for tablet. If "title"
     * exists but lacks the platform key, the result is null and "titles" is not consulted.
     */
    private String getTitle(JSONObject jsonObject, String platform) throws JSONException {
        String title = null;

        if (jsonObject != null && jsonObject.has(TITLE)) {
            Object o = jsonObject.get(TITLE);

            if (o != null) {
                if (o instanceof JSONObject && ((JSONObject) o).has(platform)) {
                    title = getString(platform, (JSONObject) o);

                } else if (o instanceof String) {
                    title = (String) o;
                }
            }


        } else if (jsonObject != null && jsonObject.has(TITLES)) {
            // getJSONObject throws when "titles" is not an object.
            JSONObject data = jsonObject.getJSONObject(TITLES);

            if (data != null && data.has(platform)) {
                title = getString(platform, data);
            }
        }

        return title;
    }

    /**
     * replaceAll takes a regex, but a single space matches literally. Only spaces are encoded: "my
     * clip.mp4" becomes "my%20clip.mp4", and other characters are left as they are.
     */
    private String replaceSpace(String link) {
        if (link != null) {
            link = link.replaceAll(" ", "%20");
        }

        return link;
    }

    /**
     * The title is the string value of "source". "sourceLink" is read as an object, and its
     * "android" and "tablet" keys are each optional.
     */
    private Article.Source getSource(JSONObject jsonObject) throws JSONException {
        Article.Source source = null;

        if (jsonObject != null && jsonObject.has(SOURCE)) {
            source = new Article.Source();

            source.setTitle(getString(SOURCE, jsonObject));

            if (jsonObject.has(SOURCE_LINK)) {
                source.setAndroidLink(getSourceLink(ANDROID, getJSONObject(SOURCE_LINK, jsonObject)));
                source.setTabletLink(getSourceLink(TABLET, getJSONObject(SOURCE_LINK, jsonObject)));
            }
        }

        return source;
    }

    private String getSourceLink(String platform, JSONObject jsonObject) throws JSONException {
        String link = null;

        if (jsonObject != null && jsonObject.has(platform)) {
            link = getString(platform, jsonObject);
        }

        return link;
    }
}
