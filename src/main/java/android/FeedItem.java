/*
 * Holds the six text fields of one list entry as immutable strings. Being Serializable lets a
 * whole item travel as an Intent extra, as DetailsActivityTest does with the list key.
 */
package android;

import java.io.Serializable;

/** One item of a news or schedule list; presenter and times may be null. */
public class FeedItem implements Serializable {
    public final String title;
    public final String content;
    public final String image;
    /**
     * Like the two times below, this is null when FeedParser finds the key absent or null.
     */
    public final String presenter;
    public final String startTime;
    public final String endTime;

    public FeedItem(String title, String content, String image, String presenter, String startTime, String endTime) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.presenter = presenter;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
