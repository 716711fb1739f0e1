/*
 * Builds and runs one VK groups.get request and turns its items array into a list of VKGroup
 * objects. The constructors only store settings. onExecute reads them, adds each optional argument
 * only when it differs from its default, joins the filter and field lists into comma-separated
 * values, and hands the call to the manager with a parser. The parser never throws for a malformed
 * reply: it logs and returns an empty list, so callers cannot tell a parse failure from a user
 * with no groups.
 */
package com.app.LiveGPSTracker.app.socials;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;
import com.vk.api.sdk.VKApiJSONResponseParser;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VKGroupCommand extends ApiCommand<List<VKGroup>>
{
    /**
     * Static so the static nested parser can use it as its log tag.
     */
    private static final String Tag = "VKGroupCommand";

    /**
     * A userId of 0 means the user_id argument is left out of the request.
     */
    private int userId;
    private List<String> filter;
    private List<String> fields;
    private boolean extended;
    /**
     * offset and count are sent only when greater than 0, so 0 or a negative value leaves the
     * server's default in place.
     */
    private int offset;
    private int count;

    /**
     * Values for the filter list; they are joined verbatim, so an unknown string goes straight to
     * the server.
     */
    public static final String FILTER_ADMIN = "admin";
    public static final String FILTER_EDITOR = "editor";
    public static final String FILTER_MODER = "moder";
    public static final String FILTER_GROUPS = "groups";
    public static final String FILTER_PUBLISHER = "publics";
    public static final String FILTER_EVENTS = "events";
    public static final String FILTER_HAS_ADDRESS = "hasAddress";
    public static final String FILTER_ADVERTISER = "advertiser";

    public static final String FIELD_CAN_CREATE_TOPIC = "can_create_topic";
    public static final String FIELD_CAN_POST = "can_post";
    public static final String FIELD_CAN_SEE_ALL_POSTS = "can_see_all_posts";
    public static final String FIELD_ACTIVITY = "activity";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_FINISH_DATE = "finish_date";
    public static final String FIELD_FIXED_POST = "fixed_post";
    public static final String FIELD_LINKS = "links";
    public static final String FIELD_MEMBERS_COUNT = "members_count";
    public static final String FIELD_PLACE = "place";
    public static final String FIELD_SITE = "site";
    public static final String FIELD_START_TIME = "start_date";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_VERIFIED = "verified";
    public static final String FIELD_WIKI_PAGE = "wiki_page";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_COUNTERS = "counters";
    public static final String FIELD_CONTACTS = "contacts";


    /**
     * The list arguments are stored as given, not copied, so changing a caller's list before
     * execution changes the request; a null list is accepted and later skipped.
     */
    public VKGroupCommand(int userId, List<String> filter, List<String> fields,
                          boolean extended, int offset, int count)
    {
        this.userId = userId;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = offset;
        this.count = count;
    }

    public VKGroupCommand(int userId, List<String> filter, List<String> fields,
                          boolean extended, int offset)
    {
        this.userId = userId;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = offset;
        this.count = 0;
    }

    public VKGroupCommand(int userId, List<String> filter, List<String> fields,
                          boolean extended)
    {
        this.userId = userId;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = 0;
        this.count = 0;
    }

    public VKGroupCommand(int userId, List<String> filter, List<String> fields)
    {
        this.userId = userId;
        this.filter = filter;
        this.fields = fields;
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    public VKGroupCommand(int userId, List<String> filter)
    {
        this.userId = userId;
        this.filter = filter;
        this.fields = new ArrayList<String>();
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    /**
     * Overloads without list arguments start from fresh empty lists, which onExecute skips, so no
     * filter or fields argument is sent.
     */
    public VKGroupCommand(int userId)
    {
        this.userId = userId;
        this.filter = new ArrayList<String>();
        this.fields = new ArrayList<String>();
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    public VKGroupCommand()
    {
        this.userId = 0;
        this.filter = new ArrayList<String>();
        this.fields = new ArrayList<String>();
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    /**
     * Overloads without userId use 0, so the request omits user_id.
     */
    public VKGroupCommand(List<String> filter, List<String> fields,
                          boolean extended, int offset, int count)
    {
        this.userId = 0;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = offset;
        this.count = count;
    }

    public VKGroupCommand(List<String> filter, List<String> fields,
                          boolean extended, int offset)
    {
        this.userId = 0;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = offset;
        this.count = 0;
    }

    public VKGroupCommand(List<String> filter, List<String> fields,
                          boolean extended)
    {
        this.userId = 0;
        this.filter = filter;
        this.fields = fields;
        this.extended = extended;
        this.offset = 0;
        this.count = 0;
    }

    public VKGroupCommand(List<String> filter, List<String> fields)
    {
        this.userId = 0;
        this.filter = filter;
        this.fields = fields;
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    public VKGroupCommand(List<String> filter)
    {
        this.userId = 0;
        this.filter = filter;
        this.fields = new ArrayList<String>();
        this.extended = false;
        this.offset = 0;
        this.count = 0;
    }

    @Override
    protected List<VKGroup> onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException
    {
        List<VKGroup> allGroups = new ArrayList<>();
        VKMethodCall.Builder callBuilder = new VKMethodCall.Builder()
                .method("groups.get")
                .version(manager.getConfig().getVersion());

        if (userId != 0)
            callBuilder.args("user_id", userId);
        // Joins the filter values with commas, adding a separator before every item after the
        // first; for example admin and editor become admin,editor. A null or empty list sends
        // nothing.
        if (filter != null && filter.size() != 0)
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (String item: filter)
            {
                if (stringBuilder.length() != 0)
                    stringBuilder.append(",");
                stringBuilder.append(item);
            }
            callBuilder.args("filter", stringBuilder.toString());
        }
        // Same comma joining as for filter, sent as the fields argument.
        if (fields != null && fields.size() != 0)
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (String item: fields)
            {
                if (stringBuilder.length() != 0)
                    stringBuilder.append(",");
                stringBuilder.append(item);
            }
            callBuilder.args("fields", stringBuilder.toString());
        }
        // extended is sent as 1 only when set; false omits the argument rather than sending 0.
        if (extended)
            callBuilder.args("extended", 1);
        if (offset > 0)
            callBuilder.args("offset", offset);
        if (count > 0)
            callBuilder.args("count", count);

        // The result is whatever ResponseApiParser builds from the reply JSON; exceptions raised
        // by execute itself leave onExecute as the declared exceptions.
        return manager.execute(callBuilder.build(), new ResponseApiParser());
    }

    /**
     * Static nested class, so it holds no reference to the command and reads only the reply passed
     * in.
     */
    private static class ResponseApiParser implements VKApiJSONResponseParser<List<VKGroup>>
    {
        @Override
        public List<VKGroup> parse(JSONObject response) throws Exception
        {
            List<VKGroup> list = null;
            try
            {
                // Expects the groups under response.items; turning that array back into text lets
                // Gson map it onto VKGroup through the TypeToken list type. A missing key throws
                // JSONException, which is caught below.
                String groupsJsonString = response.getJSONObject("response").getJSONArray("items").toString();
                // An empty items array [] parses to an empty list.
                if (groupsJsonString != null && !groupsJsonString.isEmpty())
                list = (new Gson()).fromJson(groupsJsonString, new TypeToken<List<VKGroup>>(){}.getType());
            }
            catch (Exception ex)
            {
                // Any parsing exception, from JSON or Gson, is only printed, which leaves list
                // null.
                ex.printStackTrace();
            }
            // Ensures a non-null return: both the failed case and the missing-items case yield an
            // empty list.
            if (list == null)
                list = new ArrayList<>();
            // Logs the full raw reply on every call, then the resulting count.
            Logger.v(Tag, "Response answer: " +  response, false);
            Logger.v(Tag, "List of groups size: " +  list.size(), false);
            return list;
        }
    }
}
