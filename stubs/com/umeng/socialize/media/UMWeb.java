// Stand-in for the Umeng share SDK's web-page media: a link with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the thumbnail. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return url + " | " + title + " | " + description + " | image " + (thumb == null ? 0 : thumb.resId);
    }
}
