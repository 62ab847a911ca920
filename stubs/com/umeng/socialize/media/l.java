// Stand-in for the Umeng share SDK's web-page media (under the obfuscated name the app imports): a link with title, description and thumbnail.
package com.umeng.socialize.media;

public class l {
    private final String url;
    private String title;
    private String description;
    private i thumb;

    public l(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }

    /** Sets the thumbnail. */
    public void a(i thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return url + " | " + title + " | " + description + " | image " + (thumb == null ? 0 : thumb.resId);
    }
}
