/*
 * Feeds HttpStringCallback failures and reply bodies and records, in order, what its listener
 * receives in got. Success is recorded as "ok " plus the response, and an error as code, message
 * and data. reply wraps the given JSON, passed through Hashing.encrypt, as the "data" field of a
 * JSON object, the form the callback decodes.
 */
package com.obvivo.http;

import static org.junit.Assert.assertEquals;

import com.mimefen.base.http.listener.ResponseListener;
import com.obvivo.sddlgjj.signature.Hashing;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the okhttp library's results become for the app's listener. */
@RunWith(RobolectricTestRunner.class)
public class HttpStringCallbackTest {

    final List<String> got = new ArrayList<>();
    // Held here: HttpStringCallback keeps its listener only weakly.
    final ResponseListener listener = new ResponseListener() {
        public void onSuccess(String response, String flag) {
            got.add("ok " + response);
        }

        public void onError(String code, String msg, String data, String flag) {
            got.add(code + " " + msg + " " + data);
        }

        public String getTag() {
            return "t";
        }
    };
    final HttpStringCallback callback = new HttpStringCallback(listener);

    static String reply(String json) {
        return "{\"data\":\"" + Hashing.encrypt(json) + "\"}";
    }

    @Test
    public void localCodesForFailedUnreadableAndEmptyReplies() {
        callback.onError(null, -1, new IOException("refused"), "f");
        callback.onError(null, -1, new IOException("Canceled"), "f");
        callback.onSuccess("<html>", "f");
        callback.onSuccess(reply("plain"), "f");
        callback.onSuccess("", "f");
        // Five calls give four entries, because the failure whose message is "Canceled" never
        // reaches the listener. A refused connection comes as -1 with its message as both message
        // and data. A non-JSON body and an encrypted body that isn't JSON both come as -2, and an
        // empty body as -3.
        assertEquals(Arrays.asList("-1 refused refused", "-2 服务端返回数据异常 null", "-2 服务端返回数据异常 null",
                "-3 服务端未返回数据 null"), got);
    }

    @Test
    public void only0000IsSuccess() {
        callback.onSuccess(reply("{\"header\":{\"resultCode\":\"0000\"},\"body\":{\"a\":1}}"), "f");
        callback.onSuccess(reply("{\"header\":{\"resultCode\":\"1070001\",\"resultMsg\":\"no\"},\"body\":{\"a\":1}}"), "f");
        // With resultCode "0000" only the body goes to onSuccess. Any other code goes to onError
        // with that code, resultMsg as the message and the body as data.
        assertEquals(Arrays.asList("ok {\"a\":1}", "1070001 no {\"a\":1}"), got);
    }
}
