/*
 * Holds an item's title and author, with optional cover and thumbnail URLs and a count. The fields
 * are set only in the constructors and are read through getters.
 */
package app.data;

public class ItemInfo {
    private String title;
    private String author;
    private String coverUrl;
    private String thumbUrl;
    private Integer count;

    public ItemInfo(String title, String author) {
        // The two-argument form leaves both URLs and the count null, so readers of getCount must
        // handle null, not zero.
        this(title, author, null, null, null);
    }

    public ItemInfo(String title, String author, String coverUrl, String thumbUrl, Integer count) {
        this.title = title;
        this.author = author;
        this.coverUrl = coverUrl;
        this.thumbUrl = thumbUrl;
        this.count = count;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public Integer getCount() {
        return count;
    }
}
