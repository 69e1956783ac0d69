/*
 * Sends log messages to three sinks: logcat, a per-day file under logDir, and the host bridge.
 * logMessage is the shared path: it drops empty messages and filters by level against filterLevel
 * unless the build is debuggable. It splits long text into 3000-character chunks for logcat, then
 * hands the full message to the single log thread for the file and to the host. Each formatted
 * line is queued in pendingLines and flushRunner is triggered; a flush opens the day's file in
 * append mode, drains the queue and closes the file. init sets the filter level and logDir; until
 * then file output is skipped.
 */
package com.zalderia.blueprint.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.Hoster;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LogUtil {
    public static final CharSequence[] levelTags = {
            "BLUEPRINT", "BLUEPRINT_JS", "BLUEPRINT_NET", "BLUEPRINT_NET",
            "BLUEPRINT_HTTP_CLIENT", "BLUEPRINT_LIFE_CYCLE", "BLUEPRINT_UI",
            "BLUEPRINT_DOWNLOAD"
    };
    /**
     * Logcat chunk size; messages of this length or longer are split.
     */
    private static final int STRING_MESSAGE_LIMIT_LENGTH = 3000;
    /**
     * Timestamp, tag and message separated by tabs.
     */
    private static final String LOG_LINE_FORMAT = "%1$s\t%2$s\t%3$s";
    public static File logDir;
    /**
     * Lowest android.util.Log level that passes outside debuggable builds; it is 0 before init, so
     * every level passes.
     */
    public static int filterLevel;
    private static final long DEFAULT_FLUSH_INTERVAL = 5000L;
    /**
     * Day file names hold month and day only, so the same day in different years shares one file,
     * which is appended to.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd", Locale.US);
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    public static Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Formatted lines waiting for the next flush, filled on the log thread and drained by
     * flushRunner.
     */
    public static Queue<String> pendingLines = new LinkedList<String>();
    /**
     * Single named thread, so lines are formatted and queued in call order.
     */
    public static Executor logExecutor = Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "log");
        }
    });

    public static String logLineFormat = LOG_LINE_FORMAT;
    /**
     * Each run opens a fresh append writer, writes every queued line with a newline, flushes and
     * closes. With no writer, because logDir is unset or the file won't open, it returns early and
     * the lines stay queued; write errors are swallowed.
     */
    public static RateLimitRunner flushRunner = new RateLimitRunner(DEFAULT_FLUSH_INTERVAL) {
        @Override
        public void execute() {
            final Writer writer = getWriter();
            if (writer == null)
                return;
            try {
                String line = null;
                while ((line = (String) getPendingLines().poll()) != null) {
                    writer.append(line);
                    writer.append('\n');
                }
                writer.flush();
            } catch (Exception e) {
            } finally {
                IoUtils.closeStream(writer);
            }
        }
    };


    /**
     * Takes the tag as its first argument, so lines read <time>\t<tag>\t<message>.
     */
    public static String formatEntry(String then, String what) {
        return formatTimestampedLine(then, what);
    }

    public static void warn(String string) {
        logAtLevel("BLUEPRINT", Log.WARN, string, null);
    }

    public static void warnTagged(String tag, String string) {
        logAtLevel(tag, Log.WARN, string, null);
    }

    public static void warnTaggedWithThrowable(String tag, String string,
                                               Throwable tr) {
        logAtLevel(tag, Log.WARN, string, tr);
    }

    /**
     * The time is read when formatting runs, which for file output is on the log thread, not at
     * the original call.
     */
    public static String formatTimestampedLine(String tag, String message) {
        String time = timestampFormat.format(new Date(System
                .currentTimeMillis()));
        return String.format(logLineFormat, time, tag, message);
    }

    public static String appendStackTrace(String formated, Throwable tr) {
        return appendStackTraceOf(formated, tr);
    }

    public static Queue getPendingLines() {
        return pendingLines;
    }

    public static RateLimitRunner getFlushRunner() {
        return flushRunner;
    }

    public static Writer getWriter() {
        Writer output = createFileWriter();
        return output;
    }

    /**
     * Adds a newline and the full stack trace when a throwable is given; otherwise returns the
     * text unchanged.
     */
    public static String appendStackTraceOf(String formated, Throwable tr) {
        if (tr == null)
            return formated;
        return (formated + "\n" + Log.getStackTraceString(tr));
    }

    public static void debug(String string) {
        debugTagged("BLUEPRINT", string);
    }

    public static void debugTagged(String tag, String string) {
        logAtLevel(tag, Log.DEBUG, string, null);
    }

    public static void debugTaggedWithThrowable(String tag, String string,
                                                Throwable tr) {
        logAtLevel(tag, Log.DEBUG, string, tr);
    }

    public static void errorTagged(String tag, String string) {
        logAtLevel(tag, Log.ERROR, string, null);
    }

    public static void errorTaggedWithThrowable(String tag, String string,
                                                Throwable tr) {
        logAtLevel(tag, Log.ERROR, string, tr);
    }

    public static void error(Throwable e) {
        errorTaggedWithThrowable("BLUEPRINT", "Exception", e);
    }

    public static Writer createFileWriter() {
        if (logDir == null) {
            return null;
        }
        // A plain file at logDir's path is deleted and replaced by a directory.
        if (logDir.isFile()) {
            logDir.delete();
            logDir.mkdirs();
        } else if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // Opens <logDir>/<MM-dd>.log in append mode; an open failure is logged to logcat and gives
        // null.
        String day = dayFormat.format(new Date()) + ".log";
        File file = new File(logDir, day);
        try {
            return new FileWriter(file, true);
        } catch (IOException e) {
            Log.e("BLUEPRINT", "getOutput", e);
        }
        return null;
    }

    public static void info(String tag, String string) {
        logAtLevel(tag, Log.INFO, string, null);

    }

    public static void init(String filterLevelSPName, File logDirectory) {
        // The level is stored as a string under "filterLevel" and defaults to Log.ERROR.
        int level = Integer.parseInt(ContextUtil.getContext().getSharedPreferences(
                filterLevelSPName, Context.MODE_PRIVATE).getString("filterLevel",
                Log.ERROR + ""));
        filterLevel = level;
        logDir = logDirectory;
        if (logDir != null && !logDir.exists()) {
            logDir.mkdirs();
        }
        // logDir is cleared when it is not a usable directory, which turns file output off.
        if (logDir != null && logDir.exists() && !logDir.isDirectory()) {
            logDir = null;
        } else if (logDir != null && !logDir.exists()) {
            logDir = null;
        }
    }

    /**
     * Checks at DEBUG level; the tag is not consulted.
     */
    public static boolean isLoggable(String tag) {
        return isLoggableAtLevel(tag, Log.DEBUG);
    }

    /**
     * Debuggable builds log everything. Otherwise a level passes when it is at or above
     * filterLevel: with the default ERROR (6), WARN (5) is dropped and ERROR passes.
     */
    public static boolean isLoggableAtLevel(String tag, int level) {
        if (DebugUtil.INSTANCE.isDebuggable()) {
            return true;
        }
        if (level < filterLevel) {
            return false;
        }
        return true;
    }

    public static void log(String string) {
        debugTagged("BLUEPRINT_LIFE_CYCLE", string);
    }

    public static void logAtLevel(String tag, int level, String message,
                                  Throwable tr) {
        logMessage(tag, level, message, tr, true);
    }

    public static void logMessage(final String tag, final int level,
                                  final String message, final Throwable tr, boolean toServer) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (isLoggableAtLevel(tag, level)) {

            // Only logcat gets split output; the file and host receive the whole message.
            if (message.length() < STRING_MESSAGE_LIMIT_LENGTH) {
                printToLogcat(tag, level, message, tr);
            } else {
                List<String> strs = splitMessage(message);
                for (int i = 0; i < strs.size(); i++) {
                    // The throwable goes only with the last chunk, so the stack trace prints once,
                    // after the full text.
                    Throwable t = i == strs.size() - 1 ? tr : null;
                    printToLogcat(tag, level, strs.get(i), t);
                }
            }

            enqueueToFile(tag, level, message, tr);

            if (toServer) {
                sendToHost(tag, level, message, tr);
            }

        }

    }

    /**
     * Levels outside VERBOSE to ERROR, such as ASSERT, print nothing.
     */
    public static void printToLogcat(String tag, int level, String message, Throwable tr) {

        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, message, tr);
                break;
            case Log.DEBUG:
                Log.d(tag, message, tr);
                break;
            case Log.INFO:
                Log.i(tag, message, tr);
                break;
            case Log.WARN:
                Log.w(tag, message, tr);
                break;
            case Log.ERROR:
                Log.e(tag, message, tr);
                break;
        }

    }

    /**
     * Formatting and queueing run on the log thread, so the caller does no string or file work.
     */
    public static void enqueueToFile(final String tag, final int level, final String message, final Throwable tr) {
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String formated = formatEntry(tag, appendStackTrace(message, tr));
                getPendingLines().offer(formated);
                getFlushRunner().trigger();
            }
        });
    }

    public static void sendToHost(final String tag, final int level, final String message, final Throwable tr) {
        // Skipped when no host is registered.
        if (Hoster.getHost() == null) {
            return;
        }
        try {
            // Sends a JSON object with the numeric level and "tag:message" plus any stack trace;
            // the callback result is ignored.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("level", level);
            params.put("msg", tag + ":" + appendStackTraceOf(message, tr));

            Hoster.getHost().execFunc(
                    3,
                    JsonUtil.toJsonString(params),
                    new Callback() {

                        @Override
                        public void onCallback(Object object) {

                        }
                    });
        } catch (Exception e) {
            // Goes straight to Log.e rather than through logMessage, so a failure here cannot
            // re-enter this path.
            Log.e("BLUEPRINT", "log2Host", e);
        }
    }

    public static void setLevel(int filterLevel) {
        LogUtil.filterLevel = filterLevel;
    }

    /**
     * Returns null for an empty message, which logMessage never passes in.
     */
    public static List<String> splitMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        int count = message.length() / STRING_MESSAGE_LIMIT_LENGTH + 1;
        List<String> list = new ArrayList<String>(count);
        int length = message.length();

        // Cuts consecutive 3000-character pieces, the last shorter: 7000 characters give 3000,
        // 3000 and 1000.
        for (int from = 0; from < length; from += STRING_MESSAGE_LIMIT_LENGTH) {
            int to = Math.min(from + STRING_MESSAGE_LIMIT_LENGTH, length);
            list.add(message.substring(from, to));
        }

        return list;
    }

    public static void verbose(String tag, String string) {
        logAtLevel(tag, Log.VERBOSE, string, null);
    }


}
