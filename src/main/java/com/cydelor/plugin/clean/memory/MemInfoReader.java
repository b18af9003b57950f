/*
 * Reads single fields from /proc/meminfo, where lines look like "Key: value kB". readMemInfoValue
 * returns the text after the colon on the first line matching the key, or null. The getters strip
 * " kB" and parse a kilobyte count, giving 0 when the file can't be read, the key is absent or the
 * number doesn't parse.
 */
package com.cydelor.plugin.clean.memory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemInfoReader {
    public static String readMemInfoValue(String key) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
        // The key is placed into the regex as is, and matches() needs the whole line, so the key
        // must start the line.
        Pattern pattern = Pattern.compile(key + "\\s*:\\s*(.*)");
        try {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                Matcher m = pattern.matcher(line);
                if (m.matches()) {
                    return m.group(1);
                }
            }
        } finally {
            // Runs on the early return as well, so the file is always closed.
            br.close();
        }
        return null;
    }

    public static long getTotalMemory() {
        long total = 0;
        String value = null;
        try {
            value = readMemInfoValue("MemTotal");
        } catch (IOException e) {
        }
        if (value != null) {
            // "MemTotal:  3000 kB" gives group "3000 kB", then "3000", parsed to 3000.
            value = value.replace(" kB", "");
            try {
                total = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return total;
    }

    public static long getAvailableMemory() {
        long avail = 0;
        String value = null;
        try {
            value = readMemInfoValue("MemAvailable");
        } catch (IOException e) {
        }
        if (value != null) {
            value = value.replace(" kB", "");
            try {
                avail = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return avail;
    }
}
