/*
 * Copies a classpath resource to a file on disk, streaming it in 1 KB chunks.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceCopier {

    ResourceCopier() {}

    public static void copyResource(String resource, String outputFileName)
            throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        byte[] buffer = new byte[1024];
        int read = -1;

        in = ResourceCopier.class.getResourceAsStream(resource);
        // getResourceAsStream returns null, not an exception, when the resource is absent; it
        // resolves names relative to this class's package unless they start with '/'.
        if (null == in)
        {
            throw new FileNotFoundException("File "+resource+" was not found inside JAR");
        }

        try
        {
            // Creates or truncates the output file; if opening it fails, the finally block still
            // closes the input.
            out = new FileOutputStream(outputFileName);
            // read returns -1 at end of stream; each pass writes only the bytes actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
}
