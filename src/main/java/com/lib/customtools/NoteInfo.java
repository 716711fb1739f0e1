/*
 * Holds one note (id, app code, type, period, repeat count and text) and fills it from a JSON
 * reply whose "note" object carries those fields. Any field that is absent or JSON null in the
 * reply keeps its current value, so loadNote overwrites only what the server sends. The TYPE_ and
 * APP_ constants are values for the type and app fields, and a new instance starts with APP_ALL
 * and TYPE_MESSAGE.
 */
package com.lib.customtools;

import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfo {
    /**
     * Holds the runtime class name, used as the log tag.
     */
    private final String Tag = this.getClass().getName();

    public static final int TYPE_ERROR = 1;
    public static final int TYPE_ALERT = 2;
    public static final int TYPE_NOTIFY = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_ADS = 5;
    public static final int TYPE_BAN = 6;
    public static final String APP_ALL = "0";
    public static final String APP_LGT = "lgt";
    public static final String APP_MD = "md";
    public static final String APP_RTT = "rtt";

    private int id;
    private String app;
    private int type;
    private int period;
    private int repeat;
    private String text;

    public NoteInfo() {
        this.id = 0;
        this.app = APP_ALL;
        this.type = TYPE_MESSAGE;
        this.period = 0;
        this.repeat = 0;
        this.text = "";
    }

    public NoteInfo(int id, String app, int type, int period, int repeat, String text) {
        this.id = id;
        this.app = app;
        this.type = type;
        this.period = period;
        this.repeat = repeat;
        this.text = text;
    }

    /**
     * Returns true only when the reply parses and has a non-null "note" object whose fields all
     * read without error. Null or empty input, invalid JSON, a missing note or a field of the
     * wrong type all give false. Fields are assigned one at a time, so a bad "id" that comes after
     * type, period and repeat have been read keeps those three new values.
     */
    public boolean loadNote(String responseData) {
        if (responseData == null || responseData.isEmpty())
            return false;
        JSONObject jsonRootObject = null;
        JSONObject noteblock = null;
        try {
            jsonRootObject = new JSONObject(responseData);
            // isNull is true both for a missing key and for a JSON null, so either case leaves
            // noteblock null and the method returns false.
            if (!jsonRootObject.isNull("note"))
                noteblock = jsonRootObject.getJSONObject("note");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (noteblock != null) {
            try {
                if (!noteblock.isNull("type"))
                    type = noteblock.getInt("type");
                if (!noteblock.isNull("period"))
                    period = noteblock.getInt("period");
                if (!noteblock.isNull("repeat"))
                    repeat = noteblock.getInt("repeat");
                if (!noteblock.isNull("id"))
                    id = noteblock.getInt("id");
                if (!noteblock.isNull("text"))
                    text = noteblock.getString("text");
                if (!noteblock.isNull("app"))
                    app = noteblock.getString("app");
                Logger.v(Tag, "Values from note block loaded successfully", false);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v(Tag, "Values from note block loaded failure", false);
                return false;
            }
            return true;
        }
        return false;
    }

    public String getApp() {
        return app;
    }

    public int getId() {
        return id;
    }

    public int getPeriod() {
        return period;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
