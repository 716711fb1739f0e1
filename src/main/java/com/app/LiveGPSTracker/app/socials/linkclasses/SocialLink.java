/*
 * Adds owner, image, bot and description details to the id-and-flag record for one social link,
 * filled through several constructors and plain setters. Any field a constructor omits keeps its
 * default: ownerId 0, empty strings for the image, owner and bot fields, and null for description,
 * which its getter turns into an empty string. The equals overload compares the id, owner, image
 * and bot fields with null-aware string checks.
 */
package com.app.LiveGPSTracker.app.socials.linkclasses;

public class SocialLink extends Social {
    protected String description;
    protected String imageLink = "";
    protected long ownerId = 0;
    protected String ownerName = "";
    protected String botToken = "";
    protected String botName = "";

    /* Create default social link */
    public SocialLink(int linkId) {
        // Leaves every optional field at its default and the link disabled.
        super(linkId);
    }

    /* Create social link with params */
    public SocialLink(int linkId, long ownerId, String ownerName) {
        super(linkId);
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    /* Create social link with image */
    public SocialLink(int linkId, long ownerId, String ownerName, String imageLink) {
        super(linkId);
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.imageLink = imageLink;
    }

    /* Create social link with image and enabled state */
    public SocialLink(int linkId, long ownerId, String ownerName, String imageLink, boolean enabled) {
        super(linkId, enabled);
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.imageLink = imageLink;
    }

    public SocialLink(int linkId, long ownerId, boolean enabled) {
        super(linkId, enabled);
        this.ownerId = ownerId;
    }

    public SocialLink(int linkId, long ownerId, String ownerName, boolean enabled) {
        super(linkId, enabled);
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    public SocialLink(int linkId, boolean enabled) {
        super(linkId, enabled);
    }

    /**
     * Returns false at the first field that differs; a string pair matches only when both are null
     * or both hold equal text, so null and an empty string differ. Description and the enabled
     * flag play no part. Example: equal ids and ownerIds but ownerName "x" against null ends in
     * the ownerName branch with false.
     */
    public boolean equals(SocialLink obj)
    {
        if (this.socialId != obj.socialId)
            return false;
        if (this.ownerId != obj.ownerId)
            return false;
        if (this.ownerName != null && obj.ownerName != null) {
            if (!this.ownerName.equals(obj.ownerName))
                return false;
        }
        else if (this.ownerName != null || obj.ownerName != null)
            return false;
        if (this.imageLink != null && obj.imageLink != null) {
            if (!this.imageLink.equals(obj.imageLink))
                return false;
        }
        else if (this.imageLink != null || obj.imageLink != null)
            return false;
        if (this.botToken != null && obj.botToken != null) {
            if (!this.botToken.equals(obj.botToken))
                return false;
        }
        else if (this.botToken != null || obj.botToken != null)
            return false;
        // The bot name check comes last, so its result is returned as the outcome of the whole
        // comparison.
        if (this.botName != null && obj.botName != null) {
            return this.botName.equals(obj.botName);
        }
        else return this.botName == null && obj.botName == null;
    }

    public String getBotName() {
        return botName;
    }

    public String getBotToken() {
        return botToken;
    }

    /**
     * Maps the null default to an empty string so callers never receive null here.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getImageLink() {
        return imageLink;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public void setBotToken(String botToken) {
        this.botToken = botToken;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
