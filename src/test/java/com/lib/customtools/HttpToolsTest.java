/*
 * Checks the form encoding used by HttpTools, and the result it reports for a POST whose answer
 * cannot be read.
 */
package com.lib.customtools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The form POSTs that every request to the platform goes through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpToolsTest {

    @Test
    public void aSortedMapIsSentAsAForm() {
        TreeMap<String, String> data = new TreeMap<>();
        data.put("username", "ann");
        data.put("act", "list");

        // TreeMap orders the keys, so act comes before username, with key=value pairs joined by &.
        assertEquals("act=list&username=ann", HttpTools.buildPostParameters(data));
    }

    @Test
    public void anAnswerThatCannotBeReadIsAFailedRequest() throws Exception {
        PlatformStandIn.awaitUp();
        Context context = RuntimeEnvironment.getApplication();
        HttpTools.getRequestResult();
        HashMap<String, String> data = new HashMap<>();
        data.put("username", "ann");

        // the stand-in answers 404 to a script it doesn't serve, after the request is written
        assertEquals("", HttpTools.get_https_post_response(context, WebApi.getHttpsApiDomainPath(context) + "/missing.php", data));
        // The failure is reported as TIMOUT_EXCEPTION even though the request did not time out.
        assertEquals(HttpTools.TIMOUT_EXCEPTION, HttpTools.getRequestResult());
    }
}
