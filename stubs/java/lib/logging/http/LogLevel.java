// Stand-in for the log level of an HTTP logging library that can't be had here.
package lib.logging.http;

/** How much of each exchange HttpLogInterceptor logs. */
public enum LogLevel {
    /** Nothing. */
    NONE,
    /** Request line; response code, URL and time. */
    BASIC,
    /** BASIC plus request and response headers. */
    HEADERS,
    /** HEADERS plus request and response bodies. */
    BODY
}
