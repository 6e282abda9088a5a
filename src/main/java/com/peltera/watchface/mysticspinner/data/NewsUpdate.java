/*
 * Holds one parsed news item as values set once by a constructor and read back through getters;
 * there are no setters. The seven-argument constructor serves lines without the optional image
 * field and gives them an empty imageUrl rather than null, so callers can test the image with
 * isEmpty() without a null check.
 */
package com.peltera.watchface.mysticspinner.data;

/**
 * One line of a news file: "id,title,date,message,linkText,linkUrl,showLink[,imageUrl]".
 */
public class NewsUpdate {
    private int id;
    private String title;
    private String date;
    private String message;
    private String linkText;
    private String linkUrl;
    private boolean showLink;
    private String imageUrl;

    /**
     * Stores each argument as given; no parsing, trimming or checks happen here, so a caller must
     * pass fields already split and converted.
     */
    public NewsUpdate(int id, String title, String date, String message, String linkText, String linkUrl, boolean showLink, String imageUrl) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.message = message;
        this.linkText = linkText;
        this.linkUrl = linkUrl;
        this.showLink = showLink;
        this.imageUrl = imageUrl;
    }

    /**
     * Delegates to the full constructor with "" so imageUrl is never null for items built this
     * way.
     */
    public NewsUpdate(int id, String title, String date, String message, String linkText, String linkUrl, boolean showLink) {
        this(id, title, date, message, linkText, linkUrl, showLink, "");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isShowLink() {
        return showLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
