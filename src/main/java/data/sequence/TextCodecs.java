package data.sequence;

import core.Charsets;

import java.nio.charset.Charset;

/**
 * Exposes CHARSET, a shared constant taken from Charsets.primary when the class loads.
 */
public abstract class TextCodecs {
    public static final Charset CHARSET = Charsets.primary;

    static {
        final Charset fallback = Charsets.fallback;
    }
}
