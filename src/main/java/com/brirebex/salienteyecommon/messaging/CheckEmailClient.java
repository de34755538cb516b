/*
 * Asks the server at the "/CheckEmail" endpoint about a list of email addresses and passes the raw
 * reply to the BouncedEmailsDb given at construction. checkEmails builds the request parameters on
 * the caller's thread. CheckEmailThread then makes the GET request, validates the reply and hands
 * it on. Any failure is logged and never reported back to the caller.
 */
package com.brirebex.salienteyecommon.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import java.util.HashMap;

public class CheckEmailClient extends SEClient {
    private static final String TAG = "a";

    BouncedEmailsDb responseHandler;

    public CheckEmailClient(final BouncedEmailsDb responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public final String getSuffix() {
        return "/CheckEmail";
    }

    public final void checkEmails(final Context context, final String emails) {
        // Null or empty input starts no thread and sends nothing.
        if (TextUtils.isEmpty(emails)) {
            return;
        }
        HashMap<String, String> params = createParams(context);
        params.put("emails", emails);
        new CheckEmailThread(params).start();
    }


    final class CheckEmailThread extends Thread {
        HashMap<String, String> params;

        public CheckEmailThread(final HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public final void run() {
            try {
                String responseStr = HttpUtil.request(buildKey(), "GET", params);
                checkResponseValid(responseStr);
                responseHandler.handleBounceResponse(responseStr);

            } catch (Exception e) {
                Analytics.logException("ex_mailcheckclient", e);
            }

        }
    }
}
