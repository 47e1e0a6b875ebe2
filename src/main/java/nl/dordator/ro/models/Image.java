/*
 * Holds an image's description, title, source and two links. Both link getters return a derived
 * link rather than the stored one, with @2x inserted before the extension, and return null when no
 * link is stored.
 */
package nl.dordator.ro.models;

public class Image {

	private String description;

	private String previewLink;

	private String fullScreenLink;

	private String source;

	private String title;
	
	public String getPreviewLink() {
		String scaledImageLink = null;
		
		if (previewLink != null) {
			int extentionStartIndex = previewLink.lastIndexOf(".");
			String extention = previewLink.substring(extentionStartIndex);
			String scaleExtention = extention.replace(".", "@2x.");

			scaledImageLink = previewLink.replace(extention, scaleExtention);
		}
		
		return scaledImageLink;
	}

	public void setPreviewLink(String previewLink) {
		this.previewLink = previewLink;
	}

	public String getFullScreenLink() {
		String scaledImageLink = null;
		
		if (fullScreenLink != null) {
			// Same derivation as the preview link, applied to the full-screen link.
			int extentionStartIndex = fullScreenLink.lastIndexOf(".");
			String extention = fullScreenLink.substring(extentionStartIndex);
			String scaleExtention = extention.replace(".", "@2x.");

			scaledImageLink = fullScreenLink.replace(extention, scaleExtention);
		}
		
		return scaledImageLink;
	}

	public void setFullScreenLink(String fullScreenLink) {
		this.fullScreenLink = fullScreenLink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
