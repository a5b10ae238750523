/*
 * Reads the file named by the ENGINE_LOG environment variable and returns only what was appended
 * after construction, split into lines. A test therefore creates one before the calls it checks,
 * then counts exact matches.
 */
package com.belrebex.framework;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** The lines the engine stand-in wrote to its ENGINE_LOG file since this object was made. */
public final class EngineLog {
    private final Path path = Paths.get(Objects.requireNonNull(System.getenv("ENGINE_LOG"), "ENGINE_LOG is not set: run the tests through Maven (surefire sets it)"));
    /**
     * Initialised after path because field initialisers run in order. A missing file counts as
     * size 0, so all of its later content is new.
     */
    private final long start = size();

    private long size() {
        try {
            return Files.exists(path) ? Files.size(path) : 0;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public List<String> lines() {
        try {
            byte[] all = Files.readAllBytes(path);
            String text = new String(all, (int) start, all.length - (int) start, StandardCharsets.UTF_8);
            // split drops a trailing empty string, so a final newline adds no empty line. With
            // nothing written, the list holds one empty string.
            return Arrays.asList(text.split("\n"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** How many lines are exactly line. */
    public long count(String line) {
        return lines().stream().filter(line::equals).count();
    }
}
