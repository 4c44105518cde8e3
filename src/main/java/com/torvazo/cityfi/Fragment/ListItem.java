/*
 * Holds one feed item's fields as plain strings, set one by one through setters and read by
 * CardAdapter when it binds a card. No field is checked or defaulted, so a field that was never
 * set stays null.
 */
package com.torvazo.cityfi.Fragment;

/**
 * One news item of a feed.
 */
public class ListItem {

    private String imageUrl;
    private String headline;
    private String text;
    private String authenticatedBy;
    private String time;
    private String id;
    /**
     * Kept as a String, so the card shows it as text without any conversion.
     */
    private String likes;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthenticatedBy() {
        return authenticatedBy;
    }

    public void setAuthenticatedBy(String authenticatedBy) {
        this.authenticatedBy = authenticatedBy;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }
}
