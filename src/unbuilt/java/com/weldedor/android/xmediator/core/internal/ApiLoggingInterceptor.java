/*
 * Logs every API response as an OkHttp interceptor. Successful responses are logged at debug level
 * and returned unchanged. For a failed response, the body is read into a string, the response is
 * rebuilt with a copy of that body, the body's JSON fields are logged at info level, and the
 * original body is closed before the rebuilt response is returned.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.HelperMethodsKt;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiLoggingInterceptor implements Interceptor {

    /**
     * Holds no state, so one shared instance can be added to any number of clients.
     */
    @NotNull
    public static final ApiLoggingInterceptor instance = new ApiLoggingInterceptor();

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Response incomingResponse = chain.proceed(chain.request());

        // isSuccessful is true for codes 200 to 299; any other code, for example 404 or 500, takes
        // the failure path below.
        if (incomingResponse.isSuccessful()) {
            // The message lambda is only evaluated if the logger builds the text, so the URL is
            // not formatted when debug output is off.
            XMediatorLogger.INSTANCE.debug(
                    HelperMethodsKt.getApiRequest(Category.Companion),
                    () -> "Request successful: " + incomingResponse.code() + " url: " + incomingResponse.request().url()
            );
            return incomingResponse;
        }

        // The body can only be read once, so the returned response gets a copy of it
        ResponseBody incomingResponseBody = incomingResponse.body();
        ResponseBody incomingResponseBody2 = incomingResponse.body();
        // string() reads the whole body into memory and consumes it, which is why it must happen
        // before the response is rebuilt.
        String body = incomingResponseBody2 != null ? incomingResponseBody2.string() : null;
        Response.Builder newResponseBuilder = incomingResponse.newBuilder();
        // When the response has no body, the builder keeps the original null body and nothing is
        // copied.
        if (incomingResponseBody != null && body != null) {
            newResponseBuilder.body(ResponseBody.Companion.create(incomingResponseBody.contentType(), body.getBytes(kotlin.text.c.b)));
        }
        Response newResponse = newResponseBuilder.build();

        // Any exception thrown while logging is swallowed, so a logging problem never replaces the
        // response the caller receives.
        try {
            logErrorBody(incomingResponse, body);

        } catch (Exception ignored) {

        }

        // The original body is closed only after its text has been copied, which releases its
        // resources without affecting the rebuilt response.
        if (incomingResponseBody != null) {
            incomingResponseBody.close();
        }

        return newResponse;
    }

    /**
     * Logs nothing for a null body. Otherwise it logs the status code, the URL and a summary of
     * the body's top-level JSON fields.
     */
    public static void logErrorBody(Response response, String body) {
        if(body != null) {
            // Stays "no data" when the body is not a JSON object, for example an HTML page or a
            // JSON array, because the parse then throws JSONException.
            String textToLog = "no data";
            try {
                StringBuilder auxMessage = new StringBuilder();
                JSONObject jsonObject = new JSONObject(body);
                auxMessage.append("Error: [");

                Iterator<String> keys = jsonObject.keys();
                // Each key is written as key=value followed by a comma, so a body of {"code":5}
                // becomes "Error: [code=5,]".
                while (keys.hasNext()) {
                    String key = keys.next();
                    auxMessage.append(key + "=" + jsonObject.get(key));
                    auxMessage.append(",");
                }
                auxMessage.append("]");

                textToLog = auxMessage.toString();
            } catch (JSONException ignore) { }

            // Copied into a final local so that the lambda below can capture it.
            String finalTextToLog = textToLog;
            XMediatorLogger.INSTANCE.info(
                    HelperMethodsKt.getApiRequest(Category.Companion),
                    () -> "Request failed: code=" + response.code() + " url: " + response.request().url() + ", " + finalTextToLog
            );
        }
    }
}
