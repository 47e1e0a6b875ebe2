/*
 * Turns a JSON reply into a list of MediaElement objects. It accepts three shapes: a top-level
 * array of elements, an object whose videos array holds elements typed video, or one bare element
 * object. An element is kept only if it yields a phone or tablet platform, built either from a
 * nested platform object or from a plain link string. The tablet entry falls back to the phone
 * one. A JSON error ends in a null result instead of a list.
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dordator.pmkit.PMKitJSONParser;
import nl.dordator.ro.models.MediaElement;
import nl.dordator.ro.models.MediaElement.Platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROMediaParser extends PMKitJSONParser{
	
	public static final String TAG = ROMediaParser.class.getSimpleName();
	
	private static final String TABLET = "tablet";
	private static final String ANDROID = "android";
	
	private static final String ANDROID_LINK = "androidLink";
	private static final String TABLET_LINK = "tabletLink";
	
	private static final String IMAGE_LINK_PORTRAIT = "imageLinkPortrait";
	private static final String IMAGE_LINK_LANDSCAPE = "imageLinkLandscape";
	
	private static final String NAME = "name";
	private static final String TYPE = "type";
	
	private static final String AUDIO_LINK = "audioLink";
	private static final String VIDEO_LINK = "videoLink";
	
	private static final String VIDEOS = "videos";
	
	/**
	 * When set, gives the type of a bare element object; array elements use their own type field,
	 * and videos entries use video.
	 */
	private String type;
	
	/**
	 * With no type, a bare element object takes its type from its own type field.
	 */
	public ROMediaParser() {
		this(null);
	};
	
	public ROMediaParser(String type) {
		super();
		this.type = type;
	}


	@Override
	public Object parse(String message) {
		
		List<MediaElement> mediaElements = null;
		
		try{
			// A JSONException from either parse attempt lands here, so callers get null and must
			// handle it as well as an empty list.
			mediaElements = getMediaElements(message);
		} catch (JSONException e) {
		}
		
		return mediaElements;
	}
	
	private List<MediaElement> getMediaElements(String message) throws JSONException {
		
		List<MediaElement> mediaElements = null;
		
		try{
			// The array form is tried first; if the text is not an array, the object form is
			// tried, and if that also fails, its exception goes up to parse.
			JSONArray jsonArray = new JSONArray(message);
			mediaElements = getMediaElements(jsonArray);
		}catch(JSONException e){
			JSONObject jsonObject = new JSONObject(message);
			if(jsonObject.has(VIDEOS)){
				Object videos = jsonObject.get(VIDEOS);
				if(videos instanceof JSONArray){
					// A videos value that is not an array leaves the result null.
					mediaElements = getMediaElements((JSONArray)videos, "video");
				}
			}else{
				mediaElements = getMediaElements(jsonObject, type);
			}
		}

		return mediaElements;
	}
	
	/**
	 * Returns null rather than an empty list when the object has no platform.
	 */
	private List<MediaElement> getMediaElements(JSONObject jsonObject, String type) throws JSONException{
		
		MediaElement mediaElement = getMediaElement(jsonObject, type);
		
		List<MediaElement> mediaElements = null;
		
		if(mediaElement != null){
			mediaElements = new ArrayList<MediaElement>();
			mediaElements.add(mediaElement);
		}
		
		return mediaElements;
	}
	
	private List<MediaElement> getMediaElements(JSONArray jsonArray) throws JSONException {
		
		return getMediaElements(jsonArray, null);
	}
	
	
	/**
	 * Always returns a list, empty when the array is null or no entry has a platform; an entry
	 * that is not an object makes getJSONObject throw and voids the whole parse.
	 */
	private List<MediaElement> getMediaElements(JSONArray jsonArray, String type) throws JSONException {
		
		List<MediaElement> mediaElements = new ArrayList<MediaElement>();
		
		if(jsonArray != null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MediaElement mediaElement = getMediaElement(jsonObject, type);
				if(mediaElement != null){
					mediaElements.add(mediaElement);
				}
			}
		}
		
		return mediaElements;
	}
	
	private MediaElement getMediaElement(JSONObject jsonObject, String type) throws JSONException{
		
		MediaElement mediaElement = null;
		
		if(jsonObject != null){
			Map<String, Platform> platforms = getPlatforms(jsonObject);
			if(platforms != null){
				mediaElement = new MediaElement();
				mediaElement.setName(getString(NAME, jsonObject));
				// A caller-given type wins over the element's own type field.
				mediaElement.setType(type != null ? type : getString(TYPE, jsonObject));
				mediaElement.setPlatforms(platforms);
			}
		}
		
		return mediaElement;
	}
	
	/**
	 * For example, an object with only androidLink maps phone and tablet to the same Platform, one
	 * with only tabletLink gives just tablet, and one with neither gives null.
	 */
	private Map<String, Platform> getPlatforms(JSONObject jsonObject) throws JSONException {
		
		Map<String, Platform> platforms = new HashMap<String, Platform>();
		
		Platform phone = getPlatform(ANDROID, ANDROID_LINK, jsonObject);
		if(phone != null){
			platforms.put("phone", phone);
		}
		
		// When no tablet platform exists, the tablet entry reuses the phone platform, if any.
		Platform tablet = getPlatform(TABLET, TABLET_LINK, jsonObject);
		if(tablet != null){
			platforms.put("tablet", tablet);
		}else if(phone != null){
			platforms.put("tablet", phone);
		}
		
		// An empty map becomes null so that getMediaElement drops the element.
		if(platforms.size() <= 0){
			platforms = null;
		}
		
		return platforms;
	}
	
	/**
	 * The nested object under platformTag wins over the plain link under linkTag. The link-only form
	 * carries no image links.
	 */
	private Platform getPlatform(String platformTag, String linkTag, JSONObject jsonObject) throws JSONException{
		
		Platform platform = null;
		
		if(jsonObject.has(platformTag)){
			// When the nested object has no media link the result is null, and linkTag is not
			// consulted even if it is present.
			platform = getPlatform(platformTag, jsonObject);
		}else if(jsonObject.has(linkTag)){
			platform = getPlatform(getString(linkTag, jsonObject));
		}
		
		return platform;
	}
	
	/**
	 * A tag whose value is not a JSON object makes getJSONObject throw, failing the whole parse.
	 */
	private Platform getPlatform(String platformTag, JSONObject jsonObject) throws JSONException{
		
		Platform platform = null;
		
		if(jsonObject.has(platformTag)){
			Object object = jsonObject.getJSONObject(platformTag);
			if(object instanceof JSONObject){
				platform = getPlatform((JSONObject)object);
			}
		}
		
		return platform;
	}
	
	private Platform getPlatform(String mediaLink){
		
		Platform platform = null;
		
		if(mediaLink != null){
			platform = new Platform();
			platform.setMediaLink(mediaLink);
		}
		
		return platform;
	}
	
	/**
	 * Returns null unless the object yields a media link.
	 */
	private Platform getPlatform(JSONObject jsonObject) throws JSONException{
		
		Platform platform = null;
		
		if(jsonObject != null){
			String mediaLink = getMediaLink(jsonObject);
			if(mediaLink != null){
				platform = new Platform();
				platform.setMediaLink(mediaLink);
				platform.setImageLinkPortrait(getString(IMAGE_LINK_PORTRAIT, jsonObject));
				platform.setImageLinkLandscape(getString(IMAGE_LINK_LANDSCAPE, jsonObject));
			}
		}
		
		return platform;
	}
	
	private String getMediaLink(JSONObject jsonObject) throws JSONException{
		
		// audioLink is preferred; videoLink is read only when audioLink gives null.
		String mediaLink = getString(AUDIO_LINK, jsonObject);
		if(mediaLink == null){
			mediaLink = getString(VIDEO_LINK, jsonObject);
		}
		
		return mediaLink;
	}

}
