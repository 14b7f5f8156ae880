package com.alroria.caldaren.powerstarvideos.model;

/**
 * One stored video. The store reads and writes it by column (video name, url, category,
 * description, favourite), the adapters show it as title, description and YouTube video id.
 */
public class MovieItem {

    private String rowId;
    private String videoName;
    private String videoUrl;
    private String videoCategory;
    private String videoDescription;
    /**
     * This default matches the "false" that insertVideo stores, so an item never read from the
     * store is not a favourite.
     */
    private String favourite = "false";

    /**
     * Returns the row id, which stays null until setRowId. The items built in loadVideos never get
     * one.
     */
    public String getId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * getTitle, getVideoId and getDescription read the same fields as the video getters, so one
     * setter changes both.
     */
    public String getTitle() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * The url column holds the YouTube video id.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoId() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCategory() {
        return videoCategory;
    }

    public void setVideoCategory(String videoCategory) {
        this.videoCategory = videoCategory;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * Kept as the text "true" or "false", as the store saves it.
     */
    public String getFavourite() {
        return favourite;
    }

    public boolean isFavourite() {
        // Only the exact lowercase "true" counts. Null or "TRUE" gives false.
        return "true".equals(favourite);
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }
}
