/*
 * Checks how S3Uploader handles an upload grant. prepare builds its client asynchronously, so each
 * test waits for isAvailable before asserting. A grant whose timestamp plus duration lies in the
 * past makes the uploader unavailable and upload return its error text. An empty item_path still
 * yields a URL under the grant's folder.
 */
package com.brirebex.salienteye.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brirebex.salienteye.TestApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S3UploaderTest {
    @Test
    public void expiredGrantIsRefused() throws JSONException {
        S3Uploader uploader = new S3Uploader();
        uploader.prepare(grant(System.currentTimeMillis()));
        TestApp.await("S3 client", 10000, uploader::isAvailable);
        // Issued 7200000 ms (two hours) ago with a 3600000 ms (one hour) duration, the grant ran
        // out an hour ago. Preparing it again replaces the client the valid grant built.
        uploader.prepare(grant(System.currentTimeMillis() - 7200000));
        assertFalse(uploader.isAvailable());
        assertEquals("Upload error", uploader.upload("00001_before.jpg"));
    }

    @Test
    public void anEmptyItemPathGivesAUrlInTheFolder() throws JSONException {
        S3Uploader uploader = new S3Uploader();
        uploader.prepare(grant(System.currentTimeMillis()).put("item_path", ""));
        TestApp.await("S3 client", 10000, uploader::isAvailable);
        assertEquals("https://s3.amazonaws.com/standin-events/events/1/00001_before.jpg", uploader.buildUrl("00001_before.jpg"));
    }

    /**
     * Both timestamp and duration are in milliseconds; the credentials last one hour from issue.
     */
    private static JSONObject grant(long issued) throws JSONException {
        return new JSONObject().put("bucket_name", "standin-events").put("folder_name", "events/1/").put("aws_credentials",
                new JSONObject().put("access_key", "A").put("secret_key", "S").put("session_id", "T").put("timestamp", issued).put("duration", 3600000));
    }
}
