package com.peltera.watchface.mysticspinner.data;

/**
 * One feature of the features file, nine CSV rows: title, description, image URL, Play URL,
 * points (all cells of the row), "true" for a sale, expiry ("MMM d, yyyy"), screenshots (all
 * cells of the row, not read by the app) and button text.
 */
public class Feature {
    private String featureTitle;
    private String featureDescription;
    private String featureImage;
    private String featurePlayUrl;
    private String[] featurePoints;
    private boolean featureIsSale;
    private String featureExpiry;
    private String featureButtonText;

    public Feature(String featureTitle, String featureDescription, String featureImage, String featurePlayUrl,
                   String[] featurePoints, String featureIsSale, String featureExpiry,
                   String[] featureScreenshots, String featureButtonText) {
        this.featureTitle = featureTitle;
        this.featureDescription = featureDescription;
        this.featureImage = featureImage;
        this.featurePlayUrl = featurePlayUrl;
        this.featurePoints = featurePoints;
        this.featureIsSale = Boolean.parseBoolean(featureIsSale);
        this.featureExpiry = featureExpiry;
        this.featureButtonText = featureButtonText;
    }

    public String getFeatureTitle() {
        return featureTitle;
    }

    public String getFeatureDescription() {
        return featureDescription;
    }

    public String getFeatureImage() {
        return featureImage;
    }

    public String getFeaturePlayUrl() {
        return featurePlayUrl;
    }

    public String[] getFeaturePoints() {
        return featurePoints;
    }

    public boolean isFeatureIsSale() {
        return featureIsSale;
    }

    public String getFeatureExpiry() {
        return featureExpiry;
    }

    public String getFeatureButtonText() {
        return featureButtonText;
    }
}
