package com.belrebex.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Mode 0 downloads url to path, using a stored ETag.
 */
public final class FileDownloadTask implements Runnable
{
    public final String url;
    public final String path;
    public final int mode;

    public FileDownloadTask(final int mode, final String url, final String path)
    {
        this.mode = mode;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run()
    {
        switch(mode)
        {
            case 0:
            {
                // If url or path is null, mode 0 does nothing.
                if(url != null && path != null)
                {
                    final byte[] buffer = new byte[1024];

                    try
                    {
                        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                        try
                        {
                            File target = new File(path);
                            File etagFile = Utilities.etagFileOf(target);

                            // A saved ETag lets the server answer without a body. Only a 200
                            // response rewrites the file, so any other code leaves the file and
                            // its ETag as they were.
                            if(etagFile.exists())
                            {
                                String savedEtag = Utilities.Files.readText(etagFile);

                                connection.setRequestProperty("If-None-Match", savedEtag);
                            }

                            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                            {
                                // The old ETag goes before the file is rewritten, so a download
                                // cut short is fetched whole next time, not answered as unchanged.
                                etagFile.delete();

                                // Opened without append, so the file is replaced rather than
                                // extended. Both streams close on every path.
                                try(final InputStream stream = connection.getInputStream();
                                    final FileOutputStream outputStream = new FileOutputStream(path, false))
                                {
                                    for(int read; (read = stream.read(buffer)) > 0; )
                                    {
                                        outputStream.write(buffer, 0, read);
                                    }
                                }

                                // The header is looked up under both spellings. If neither gives a
                                // value, no ETag is stored, so the next request fetches the file.
                                String newEtag = connection.getHeaderField("Etag");

                                if(newEtag == null || newEtag.length() == 0)
                                {
                                    newEtag = connection.getHeaderField("ETag");
                                }

                                if(newEtag != null && newEtag.length() > 0)
                                {
                                    Utilities.Files.writeText(etagFile, newEtag);
                                }
                            }
                        }
                        finally
                        {
                            connection.disconnect();
                        }
                    }
                    catch(IOException e)
                    {
                        // Network and file errors are only logged. Nothing is reported back to the
                        // caller.
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    }
}
