/*
 * Static helpers: an OS check, a temp directory, Base64, reading a stream, reading JSON with
 * comments, and guessing a time zone from a date text and an instant. Where a helper cannot
 * declare an I/O error, the error comes out as UncheckedIOException.
 */
package com.lanmeno.log.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.function.Predicate;

import mjson.Json;

public final class CommonUtils {

    /**
     * Parses the five date words that remain once the zone word is removed; US English names keep
     * it independent of the default locale.
     */
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss yyyy", Locale.US);

    private CommonUtils() {
    }

    public static <T> Predicate<T> not(Predicate<T> p) {
        return p.negate();
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase(Locale.US).contains("linux");
    }

    /**
     * The directory for the application's temporary files, e.g. downloaded logs.
     */
    public static Path getTempDir() {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "loganalyzer");
        try {
            // Also succeeds when the directory already exists; only a failure to create it throws.
            Files.createDirectories(dir);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return dir;
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.getDecoder().decode(data);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String inputStreamToString(InputStream in) {
        try (InputStream is = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            is.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Reads JSON with comments (// and block comments) from a file: or http: URI.
     */
    public static Json readJSON(URI uri) throws IOException {
        String text;
        try {
            // inputStreamToString wraps the IOException, and unwrapping it here gives callers the
            // IOException this method declares.
            text = inputStreamToString(uri.toURL().openStream());
        } catch (UncheckedIOException ex) {
            throw ex.getCause();
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                // An escape inside a string: the backslash is appended here and the next char at
                // the shared append below, so an escaped quote does not end the string.
                if (c == '\\' && i + 1 < text.length()) {
                    sb.append(c);
                    c = text.charAt(++i);
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                // Stops one char before the newline, so the loop's i++ lands on it and the newline
                // is kept; a line comment at the end of the text drops the rest.
                i = (end < 0 ? text.length() : end) - 1;
                continue;
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = (end < 0 ? text.length() : end + 2) - 1;
                continue;
            }
            sb.append(c);
        }
        return Json.read(sb.toString());
    }

    /**
     * The zone whose wall clock shows localText ("EEE MMM dd HH:mm:ss zzz yyyy") at epochMillis.
     * The zone named in the text is preferred when its offset agrees. UTC when the text is null
     * or cannot be read.
     */
    public static ZoneId guessTimeZone(long epochMillis, String localText) {
        // The text must have exactly six words, the fifth being the zone name; a null or blank
        // text gives fewer and so UTC.
        String[] words = localText == null ? new String[0] : localText.trim().split("\\s+");
        if (words.length != 6) {
            return ZoneOffset.UTC;
        }
        try {
            LocalDateTime wall = LocalDateTime.parse(String.join(" ", words[0], words[1], words[2], words[3], words[5]), LOCAL_TIME);
            // The wall time read as UTC, minus the instant, is the zone's offset in seconds. E.g.
            // an instant at 12:00:00 UTC shown as 14:00:07 gives 7207, which rounds to 8 quarters,
            // so +02:00.
            long seconds = wall.toEpochSecond(ZoneOffset.UTC) - Math.floorDiv(epochMillis, 1000L);
            // offsets are whole quarters of an hour
            ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) (Math.round(seconds / 900d) * 900));
            try {
                // Short names listed in ZoneId.SHORT_IDS are looked up there; any other name is
                // read as an ordinary zone id.
                ZoneId named = ZoneId.of(words[4], ZoneId.SHORT_IDS);
                if (named.getRules().getOffset(Instant.ofEpochMilli(epochMillis)).equals(offset)) {
                    return named;
                }
            } catch (DateTimeException ex) {
                // an unknown zone name
            }
            return offset;
        } catch (DateTimeException | ArithmeticException ex) {
            return ZoneOffset.UTC;
        }
    }
}
