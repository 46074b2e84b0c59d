// Stand-in for an HTTP logging interceptor library that can't be had here: logs each request and
// response through android.util.Log as its Builder says.
package lib.logging.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLogInterceptor implements Interceptor {

    private static final long MAX_BODY = 64 * 1024;

    private final boolean loggable;
    private final LogLevel level;
    private final int logType;
    private final String requestTag;
    private final String responseTag;

    private HttpLogInterceptor(Builder builder) {
        loggable = builder.loggable;
        level = builder.level;
        logType = builder.logType;
        requestTag = builder.requestTag;
        responseTag = builder.responseTag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!loggable || level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        StringBuilder text = new StringBuilder(request.method()).append(' ').append(request.url());
        if (level != LogLevel.BASIC) {
            text.append('\n').append(request.headers());
        }
        RequestBody body = request.body();
        if (level == LogLevel.BODY && body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            text.append('\n').append(buffer.readString(StandardCharsets.UTF_8));
        }
        Log.println(logType, requestTag, text.toString());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1_000_000;
        text = new StringBuilder().append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (level != LogLevel.BASIC) {
            text.append('\n').append(response.headers());
        }
        if (level == LogLevel.BODY) {
            text.append('\n').append(response.peekBody(MAX_BODY).string());
        }
        Log.println(logType, responseTag, text.toString());
        return response;
    }

    public static class Builder {
        private boolean loggable;
        private LogLevel level = LogLevel.BASIC;
        private int logType = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        /** An android.util.Log priority, e.g. 4 for INFO. */
        public Builder setLogType(int logType) {
            this.logType = logType;
            return this;
        }

        public Builder setRequestTag(String requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        public Builder setResponseTag(String responseTag) {
            this.responseTag = responseTag;
            return this;
        }

        public HttpLogInterceptor build() {
            return new HttpLogInterceptor(this);
        }
    }
}
