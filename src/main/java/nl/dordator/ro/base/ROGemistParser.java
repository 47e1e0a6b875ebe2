/*
 * Turns a JSON text into a Gemist holding an optional title and two episode lists, read from the
 * "rotator" and "items" arrays. parse hands the root object to getGemist, which passes each array
 * to getEpisodes. Each episode object goes through getEpisode, and its "images" array through
 * getImages and getImage, with fields read by the inherited getString and getInteger helpers. A
 * JSONException anywhere on this path ends the whole parse, and the exception is returned in place
 * of the Gemist, for example when "rotator" is not an array.
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.Gemist;
import nl.dordator.ro.models.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROGemistParser extends PMKitJSONParser {

	// KEYS
	private static final String CONTENT_LINK = "contentLink";
	/**
	 * Both link keys feed the single video link of an episode; getEpisode decides which one wins.
	 */
	private static final String TABLET_LINK = "tLink";
	private static final String IPAD_LINK = "ipadLink";
	private static final String TIMESTAMP = "timestamp";

	/**
	 * The gemist, episode and image title keys all name the same "title" field, each read at its
	 * own level of the JSON.
	 */
	private static final String GEMIST_TITLE = "title";

	private static final String ROTATOR = "rotator";
	private static final String ITEMS = "items";
	
	private static final String EPISODE_TITLE = "title";
	private static final String TEXT = "text";
	private static final String SEASON = "season";
	private static final String EPISODE_NUMBER = "episode";
	private static final String IMAGE_LINK = "imageLink";
	private static final String IMAGES = "images";
	private static final String IMAGE_TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String SOURCE = "source";

	private static final String PREVIEW_LINK = "previewLink";
	private static final String FULLSCREEN_LINK = "fullScreenLink";

	public static final String TAG = "ROGemistParser";

	/**
	 * The return type is Object so either a Gemist or the caught JSONException can be handed back;
	 * callers must check the type instead of catching.
	 */
	@Override
	public Object parse(String data) {
		
		Object object;

		try {
			JSONObject jsonObject = new JSONObject(data);

			// get Data
			object = getGemist(jsonObject);

		} catch (JSONException e) {
			object = e;
		}

		return object;
	}

	// PRIVATE METHODS -----------------------------------------------------------------------------

	private Gemist getGemist(JSONObject jsonObject) throws JSONException {

		Gemist gemistContainer = new Gemist();

		// get Title
		if (jsonObject.has(GEMIST_TITLE)) {

			String title = getString(GEMIST_TITLE, jsonObject);
			gemistContainer.setTitle(title);
		}

		// get rotator Array from JSONOBject
		if (jsonObject.has(ROTATOR)) {
			JSONArray rotatorArray = jsonObject.getJSONArray(ROTATOR);

			List<Episode> rotatorList = getEpisodes(rotatorArray);

			gemistContainer.setRotator(rotatorList);
		}

		// get Array
		if (jsonObject.has(ITEMS)) {
			JSONArray itemsArray = jsonObject.getJSONArray(ITEMS);

			List<Episode> episodeList = getEpisodes(itemsArray);

			gemistContainer.setEpisodes(episodeList);
		}

		return gemistContainer;
	}

	/**
	 * Only entries that are JSONObjects are kept, so numbers, strings or nested arrays are
	 * skipped; three entries with one string give a list of two. An empty array gives an empty
	 * list, and a null argument gives null.
	 */
	private List<Episode> getEpisodes(JSONArray episodeJSONArray) throws JSONException {

		List<Episode> episodeList = new ArrayList<Episode>();


		if (episodeJSONArray != null) {

			// get every item
			for (int i = 0; i < episodeJSONArray.length(); i++) {
				Object object = episodeJSONArray.get(i);

				// check if the item is a JSONObject
				if (object != null && object instanceof JSONObject) {

					JSONObject episodeJSONObject = (JSONObject) object;

					Episode episode = getEpisode(episodeJSONObject);

					// create an item and add it to the list
					episodeList.add(episode);

				}
			}
		} else {
			episodeList = null;
		}

		return episodeList;
	}

	private Episode getEpisode(JSONObject episodeJSONObject) throws JSONException {

		Episode episode = new Episode();

		episode.setTitle(getString(EPISODE_TITLE, episodeJSONObject));
		episode.setText(getString(TEXT, episodeJSONObject));
		episode.setSeason(getInteger(SEASON, episodeJSONObject));
		episode.setEpisode(getInteger(EPISODE_NUMBER, episodeJSONObject));
		try {
			// A missing or non-numeric timestamp makes getLong throw; it is caught so the episode
			// is still built, just without a date.
			Long timeStamp = episodeJSONObject.getLong(TIMESTAMP);

			// The timestamp is in seconds and Date wants milliseconds, so 1400000000 becomes
			// 1400000000000; the multiply is done in long arithmetic.
			Date date = new Date(timeStamp * 1000);
			episode.setDate(date);
		} catch (JSONException e) {
			PMKit.printStackTrace(e);
		}
		episode.setImageLink(getString(IMAGE_LINK, episodeJSONObject));
		// prefer the tablet link, fall back to the iPad link
		String videoLink = getString(TABLET_LINK, episodeJSONObject);
		// Only a null from getString triggers the fallback.
		if (videoLink == null)
			videoLink = getString(IPAD_LINK, episodeJSONObject);
		episode.setVideoLink(videoLink);

		if (episodeJSONObject.has(IMAGES)) {
			Object object = episodeJSONObject.get(IMAGES);
			// An "images" value of any other type leaves the episode's images unset.
			if (object instanceof JSONArray) {
				JSONArray ja = (JSONArray) object;

				episode.setImages(getImages(ja));
			}
		}

		episode.setContentLink(getString(CONTENT_LINK, episodeJSONObject));

		return episode;
	}

	private List<Image> getImages(JSONArray jsonArray) throws JSONException {

		List<Image> imageList = null;

		if (jsonArray != null) {

			// iterate through JSONArray
			imageList = new ArrayList<Image>();
			for (int i = 0; i < jsonArray.length(); i++) {

				// get image JSONObject
				JSONObject imageJSONObject = jsonArray.getJSONObject(i);

				Image image = getImage(imageJSONObject);

				if (image != null)
					imageList.add(image);
			}
		}

		return imageList;
	}

	private Image getImage(JSONObject jsonObject) throws JSONException {

		Image image = new Image();

		// get links
		image.setPreviewLink(getString(PREVIEW_LINK, jsonObject));
		image.setFullScreenLink(getString(FULLSCREEN_LINK, jsonObject));

		image.setTitle(getString(IMAGE_TITLE, jsonObject));
		image.setDescription(getString(DESCRIPTION, jsonObject));
		image.setSource(getString(SOURCE, jsonObject));

		return image;
	}
}
