/*
 * Checks that VKGroupCommand parses a groups.get answer in which city is an object and contacts is
 * an array. An anonymous VKApiManager hands the command's parser a fixed JSON reply.
 */
package com.app.LiveGPSTracker.app.socials;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vk.api.sdk.VKApiJSONResponseParser;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The communities of the VK user, read from the answer of groups.get. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VKGroupCommandTest {

    @Test
    public void groupsAskedWithTheirCityAndContactsAreRead() throws Exception {
        // groups.get answers the city as an object and the contacts as an array
        VKApiManager vk = new VKApiManager() {
            // The call is ignored, and the parser gets the fixed reply, so no network request is
            // made.
            @Override
            public <T> T execute(VKMethodCall call, VKApiJSONResponseParser<T> parser) {
                try {
                    return parser.parse(new JSONObject("{\"response\":{\"count\":1,\"items\":[{\"id\":7,\"name\":\"Hikers\","
                            + "\"city\":{\"id\":2,\"title\":\"Saint Petersburg\"},\"contacts\":[{\"user_id\":1,\"desc\":\"admin\"}]}]}}"));
                } catch (Exception e) {
                    // execute declares no checked exception, so a parse failure is rethrown as
                    // AssertionError and fails the test instead of returning null.
                    throw new AssertionError(e);
                }
            }
        };

        List<VKGroup> groups = new VKGroupCommand(Arrays.asList(VKGroupCommand.FILTER_ADMIN),
                Arrays.asList(VKGroupCommand.FIELD_CITY, VKGroupCommand.FIELD_CONTACTS), true).execute(vk);

        // One item in the reply must give exactly one group, with its name read from the name
        // field.
        assertEquals(1, groups.size());
        assertEquals("Hikers", groups.get(0).getName());
    }
}
