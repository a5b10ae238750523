package com.belrebex.framework;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens the stream a download is written to.
 */
public interface OutputStreamSupplier
{
    OutputStream open() throws IOException;
}
