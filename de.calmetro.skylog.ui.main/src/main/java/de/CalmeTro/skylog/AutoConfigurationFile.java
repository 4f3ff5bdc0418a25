/*
 * Reads and writes a small key=value settings file named .skylog in the user's home directory,
 * which points at a preferences import file. readAutoConfigurationFile loads every non-comment
 * line into the settings map, drops keys that are not in the accepted list, and reports whether
 * any accepted key remained; getPrefsPath then reads from that map. write replaces the whole file
 * with a comment header plus the prefspath entry. When write gets no new location it reuses the
 * value loaded earlier, so reading before writing keeps an existing path.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.skylog.util.KeyValueParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.services.log.Logger;

/**
 * This class supports reading and writing a file located in the user's home directory
 * to provide settings for auto-configuration at OpenSkylog start-up.
 *
 */
public final class AutoConfigurationFile {
    private final Logger logger;
    private final File file;
    /**
     * Index into keys for the prefspath entry, shared by write and getPrefsPath.
     */
    private static final int PREFS_PATH = 0;
    private final String[] keys = { "prefspath" };
    /**
     * Filled only by readAutoConfigurationFile and never cleared, so repeated reads add to the
     * earlier contents.
     */
    private final Map<String,String> settings;

    public AutoConfigurationFile(Logger log) {
        logger = log;
        String home = System.getProperty("user.home");
        file = new File(home,".skylog");
        settings = new HashMap<>();
    }

    public boolean exists() {
        return file.exists();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean readAutoConfigurationFile() {
        if(!exists()) {
            logger.warn("File needed for auto-configuration after update not found: " + file.getPath());
            return false;
        } else {
            logger.debug("Auto-configuration file found: " + file.getPath());
            boolean oneValidKeyFound = false;
            try {
                List<String> lines = Files.readAllLines(Paths.get(file.getPath()));
                KeyValueParser parser = new KeyValueParser('\n');
                for(String l : lines) {
                    // Lines starting with # are header comments, such as the ones write produces,
                    // and are never parsed.
                    if(!l.startsWith("#")) {
                        parseLine(parser, l);
                    }
                }
                // Invalid keys are collected first and removed after the loop, because removing
                // from keySet while iterating it would throw ConcurrentModificationException.
                List<String> invalid = new ArrayList<>();
                for(String k : settings.keySet()) {
                    // The key is lowercased before the comparison, so "PREFSPATH" also counts as
                    // accepted.
                    if(isValidKey(k)) {
                        logger.debug("Valid auto-configuration setting found: " + k + "=" + settings.get(k));
                        oneValidKeyFound = true;
                    } else {
                        logger.error("Invalid auto-configuration key ignored: " + k);
                        invalid.add(k);
                    }
                }
                for(String k : invalid) {
                    settings.remove(k);
                }
            } catch (IOException e) {
                logger.error("I/O error while reading auto-configuration-file: " + e.getMessage());
                return false;
            }
            // A file holding only comments or only rejected keys exists but still yields false.
            return oneValidKeyFound;
        }
    }

    private void parseLine(KeyValueParser parser, String l) {
        try {
            // Parse failures are caught per line, so one malformed line is logged and the
            // remaining lines are still read.
            settings.putAll(parser.parse(l));
        } catch (Exception e) {
            logger.error("Error parsing auto-configuration file's line: " + l);
        }
    }

    private boolean isValidKey(String k) {
        for(String s : keys) {
            if(s.equals(k.toLowerCase())) return true;
        }
        return false;
    }

    public void write(String prefsLocation) {
        logger.debug("Writing auto-configuration-file");
        // Opening the PrintWriter creates or truncates the file; FileNotFoundException is an
        // IOException and lands in the catch below.
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("# This is the OpenSkylog auto-configuration file.");
            out.println("# It is used to provide a location to find a preferences import file to"
                + " configure a new Skylog release.");
            out.println("# Entries are key-value-pairs of the form");
            out.println("# somekey=sonevalue");
            out.println("# Valid keys:");
            out.println("# prefspath=someAbsolutePath");
            String key = keys[PREFS_PATH];
            // A null argument keeps the value loaded by an earlier read; if there is none either,
            // writeSetting skips the entry and only the header is written.
            String val = prefsLocation == null ? settings.get(key) : prefsLocation;
            writeSetting(out, key, val);
        } catch (IOException ex) {
            logger.error("Could not write auto-configuration-file: " + ex.getMessage());
        }
    }

    private void writeSetting(PrintWriter out, String key, String value) {
        if(value != null) {
            out.println(key + "=" + value);
            logger.debug(key + "=" + value);
        }
    }

    public String getPrefsPath() {
        return settings.get(keys[PREFS_PATH]);
    }
}
