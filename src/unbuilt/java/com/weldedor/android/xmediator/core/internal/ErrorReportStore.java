/*
 * Persists error reports as one JSON file per report under a "xmediator-errors" folder in the app
 * cache directory, and loads them back. addListener writes a report, removeListener deletes the
 * file for a report's id, and getListeners reads every matching file through listErrorFiles. Files
 * are named "error-<id>.json", so the id is the only link between writing, deleting and reading.
 * Every method swallows its failures. A failed write or delete is silent, and a failed read yields
 * an empty list.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores error reports as JSON files in the application's cache directory and reads them back.
 */
public final class ErrorReportStore implements ObserverRegistry {

    @NotNull public final Application application;
    /**
     * Read during loading to supply the time passed to ErrorReportJson.fromJson.
     */
    @NotNull public final Clock clock;

    public ErrorReportStore(@NotNull Application application, @NotNull DefaultClock clock) {
        this.application = application;
        this.clock = clock;
        Executors.newSingleThreadExecutor();
    }

    /**
     * Serialises the report with ErrorReportJson and writes it to error-<id>.json. FileWriter
     * truncates, so a second report with the same id replaces the first. Any exception, from
     * serialising, creating the folder or writing, is caught and dropped.
     */
    @Override
    public void addListener(@NotNull ErrorReport report) {
        try {
            var jsonObject = ErrorReportJson.toJson(report);

            try {
                var id = report.id;

                var cacheDir = new File(application.getApplicationContext().getCacheDir(), "xmediator-errors");

                // FileWriter cannot create a missing parent folder, so the folder is made first;
                // mkdir creates only this last level.
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                var cacheFile = new File(cacheDir, "error-" + id + ".json");

                // The writer is closed on both paths. On failure, closeFinally closes it and
                // attaches any close error to the original as suppressed; on success it is closed
                // normally.
                Writer writer = new FileWriter(cacheFile);
                try {
                    writer.write(jsonObject.toString());

                } catch (Throwable error) {
                    try {
                        throw error;

                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(writer, error);
                        throw rethrown;
                    }
                }
                CloseableKt.closeFinally(writer, null);

            } catch (Throwable ignored) {
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Deletes the file for the report's id. A missing file is not an error, since delete just
     * returns false.
     */
    @Override
    public void removeListener(@NotNull ErrorReport report) {
        report.getClass();

        try {
            var id = report.id;
            var cacheDir = new File(application.getApplicationContext().getCacheDir(), "xmediator-errors");

            // Even a delete creates the folder if it is absent.
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            var errorFile = new File(cacheDir, "error-" + id + ".json");
            errorFile.delete();

        } catch (Throwable ignored) {
        }
    }

    @NotNull
    @Override
    public List<ErrorReport> getListeners() {
        // Parses each listed file into an ErrorReport and collects the ones that parse.
        try {
            var errorFiles = listErrorFiles();

            var errorReports = new ArrayList<ErrorReport>();

            for (File file : errorFiles) {
                try {

                    FileReader reader = new FileReader(file);
                    ErrorReport errorReport;
                    try {
                        var jsonObject = new JSONObject(TextStreamsKt.readText(reader));

                        // Truncating division by 1000, so a clock value of 12999 becomes 12.
                        long nowSeconds = clock.now() / 1000;
                        errorReport = ErrorReportJson.fromJson(jsonObject, nowSeconds);
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable rethrown) {
                            CloseableKt.closeFinally(reader, error);
                            throw rethrown;
                        }
                    }
                    CloseableKt.closeFinally(reader, null);
                    // A null result from fromJson skips the report but leaves its file on disk.
                    if (errorReport != null) {
                        errorReports.add(errorReport);
                    }
                } catch (JSONException ignored) {
                    // Unparseable report files are discarded
                    file.delete();
                }
            }
            return errorReports;

        } catch (Throwable ignored) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Lists the files in the error folder whose names start with "error-" and end with ".json",
     * creating the folder first if needed. Matching is case-sensitive: "error-7.json" is kept,
     * while "Error-7.json" and "error-7.tmp" are not.
     */
    public List<File> listErrorFiles() {
        var cacheDir = new File(application.getApplicationContext().getCacheDir(), "xmediator-errors");

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        String[] fileNames = cacheDir.list();

        // File.list returns null when the path is not a readable directory; that gives an empty
        // list instead of a failure.
        if (fileNames == null) {
            return CollectionsKt.emptyList();
        }

        ArrayList<String> prefixedNames = new ArrayList<>();
        for (String name : fileNames) {
            if (StringsKt.startsWith(name, "error-", false)) {
                prefixedNames.add(name);
            }
        }

        ArrayList<String> jsonNames = new ArrayList<>();
        for (String name : prefixedNames) {
            if (StringsKt.endsWith(name, ".json", false)) {
                jsonNames.add(name);
            }
        }

        // The capacity is the number of matched names, falling back to 10 for a non-collection.
        ArrayList<File> files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(jsonNames, 10));
        for (String name : jsonNames) {
            files.add(new File(cacheDir, name));
        }

        return files;
    }
}
