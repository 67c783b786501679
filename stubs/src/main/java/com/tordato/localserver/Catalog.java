package com.tordato.localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the catalogue script (catalog.sql, beside this class): the same data the app's asset database
 * is built from. Only INSERT lines are read; a row is a list of Long or String values in column order.
 */
final class Catalog {
    private final Map<String, List<List<Object>>> tables = new HashMap<>();

    static Catalog load() throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.sql")) {
            if (in == null) {
                throw new IOException("catalog.sql is missing");
            }
            Catalog catalog = new Catalog();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("INSERT INTO ")) {
                    int values = line.indexOf(" VALUES (");
                    String table = line.substring("INSERT INTO ".length(), values).trim();
                    String inner = line.substring(values + " VALUES (".length(), line.lastIndexOf(')'));
                    catalog.tables.computeIfAbsent(table, k -> new ArrayList<>()).add(parseValues(inner));
                }
            }
            return catalog;
        }
    }

    List<List<Object>> rows(String table) {
        return tables.getOrDefault(table, new ArrayList<>());
    }

    /** Values are integers, decimals or single-quoted strings ('' stands for one quote). */
    static List<Object> parseValues(String s) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '\'') {
                StringBuilder b = new StringBuilder();
                i++;
                while (i < s.length()) {
                    char d = s.charAt(i);
                    if (d == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                            b.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    b.append(d);
                    i++;
                }
                out.add(b.toString());
            } else {
                int end = s.indexOf(',', i);
                if (end < 0) {
                    end = s.length();
                }
                String token = s.substring(i, end).trim();
                out.add(token.contains(".") ? (Object) Double.valueOf(token) : (Object) Long.valueOf(token));
                i = end;
            }
        }
        return out;
    }
}
