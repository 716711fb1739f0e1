/*
 * Holds one VK group record as Gson fills it from JSON, with snake_case keys mapped to camelCase
 * fields by the serialized-name annotations. Every String getter turns null into an empty string,
 * and getters for nested objects return the raw JSON text. Int fields stay 0 when their key is
 * absent, so 0 can mean either missing or a real zero. The Expose markers only matter if the Gson
 * instance is built to honour them; fields without one would then be skipped.
 */
package com.app.LiveGPSTracker.app.socials;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VKGroup
{
    /**
     * The three avatar sizes are read only through getPhotoLink and the per-size getters; any of
     * them may be missing or empty in the payload.
     */
    private String photo_50;
    private String photo_100;
    private String photo_200;

    private int id;
    private String name;
    @SerializedName("screen_name")
    private String screenName;
    @SerializedName("is_closed")
    private int closed;
    private String type;
    @Expose
    private String activity;

    @Expose
    @SerializedName("can_create_topic")
    private int canCreateTopic;
    @Expose
    @SerializedName("can_post")
    private int canPost;
    @Expose
    @SerializedName("can_see_all_posts")
    private int canSeeAllPosts;
    /**
     * Nested structures are kept as unparsed JsonElement trees so their shape need not be modelled
     * here; the getters serialize them back to JSON text.
     */
    @Expose
    private JsonElement city;
    @Expose
    private JsonElement contacts;
    @Expose
    private JsonElement counters;
    @Expose
    private JsonElement country;
    @Expose
    private String description;
    @Expose
    @SerializedName("finish_date")
    private String finishDate;
    @Expose
    @SerializedName("fixed_post")
    private int fixedPost;
    @Expose
    private JsonElement links;
    @Expose
    @SerializedName("members_count")
    private int membersCount;
    @Expose
    private JsonElement place;
    @Expose
    private String site;
    @Expose
    @SerializedName("start_date")
    private String startDate;
    @Expose
    private String status;
    @Expose
    private int verified;
    @Expose
    @SerializedName("wiki_page")
    private String wikiPage;

    public String getPhotoLink()
    {
        // Picks the largest non-empty photo and falls back to smaller ones. For example, with
        // photo_200 "" and photo_100 set, the first test fails on isEmpty and photo_100 is
        // returned; with all three null or empty, the result is "".
        return (this.photo_200 != null && !this.photo_200.isEmpty()) ? this.photo_200 :
                (this.photo_100 != null && !this.photo_100.isEmpty()) ? this.photo_100 :
                        (this.photo_50 != null && !this.photo_50.isEmpty()) ? this.photo_50 :
                                "";
    }

    public String getActivity()
    {
        return (this.activity == null) ? "" : this.activity;
    }

    public int getCanCreateTopic()
    {
        return canCreateTopic;
    }

    public int getCanPost()
    {
        return canPost;
    }

    public int getCanSeeAllPosts()
    {
        return canSeeAllPosts;
    }

    public String getCity()
    {
        // JsonElement.toString yields JSON text, so an object comes back as a braces string and a
        // JSON primitive string keeps its quotes, not a bare city name.
        return (this.city == null) ? "" : this.city.toString();
    }

    public int getClosed()
    {
        return closed;
    }

    public String getContacts()
    {
        return (this.contacts == null) ? "" : this.contacts.toString();
    }

    public String getCounters()
    {
        return (this.counters == null) ? "" : this.counters.toString();
    }

    public String getCountry()
    {
        return (this.country == null) ? "" : this.country.toString();
    }

    public String getDescription()
    {
        return (this.description == null) ? "" : this.description;
    }

    public String getFinishDate()
    {
        return (this.finishDate == null) ? "" : this.finishDate;
    }

    public int getFixedPost()
    {
        return fixedPost;
    }

    public int getId()
    {
        return id;
    }

    public String getLinks()
    {
        return (this.links == null) ? "" : this.links.toString();
    }

    public int getMembersCount()
    {
        // Returns 0 both when the group has no members and when members_count was absent from the
        // response.
        return membersCount;
    }

    public String getName()
    {
        return (this.name == null) ? "" : this.name;
    }

    public String getPhoto_100()
    {
        return (this.photo_100 == null) ? "" : this.photo_100;
    }

    public String getPhoto_200()
    {
        return (this.photo_200 == null) ? "" : this.photo_200;
    }

    public String getPhoto_50()
    {
        return (this.photo_50 == null) ? "" : this.photo_50;
    }

    public String getPlace()
    {
        return (this.place == null) ? "" : this.place.toString();
    }

    public String getScreenName()
    {
        return (this.screenName == null) ? "" : this.screenName;
    }

    public String getSite()
    {
        return (this.site == null) ? "" : this.site;
    }

    public String getStartDate()
    {
        return (this.startDate == null) ? "" : this.startDate;
    }

    public String getStatus()
    {
        return (this.status == null) ? "" : this.status;
    }

    public String getType()
    {
        return (this.type == null) ? "" : this.type;
    }

    public int getVerified()
    {
        // Like the other int flags, this is the raw API value and 0 when the key is missing.
        return verified;
    }

    public String getWikiPage()
    {
        return (this.wikiPage == null) ? "" : this.wikiPage;
    }
}
