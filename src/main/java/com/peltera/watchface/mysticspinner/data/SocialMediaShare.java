package com.peltera.watchface.mysticspinner.data;

import java.io.File;

/**
 * A promo image to share (Utils.ShareTask): its URL under Utils.SOCIAL_MEDIA_SHARE_URL_BASE and the
 * file it is downloaded to, which must lie in a folder res/xml/provider_paths.xml covers
 * (e.g. getFilesDir()).
 */
public class SocialMediaShare {
    private String imageUrl;
    private String internalImagePath;
    private String subject;
    private String description;
    /**
     * The constructor does not set this, so it stays null until setImageFile is called.
     */
    private File imageFile;

    public SocialMediaShare(String imageUrl, String internalImagePath, String subject, String description) {
        this.imageUrl = imageUrl;
        this.internalImagePath = internalImagePath;
        this.subject = subject;
        this.description = description;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getInternalImagePath() {
        return internalImagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
