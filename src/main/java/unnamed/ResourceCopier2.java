/*
 * Copies a classpath resource to a file path in 1 KB chunks. It throws FileNotFoundException when
 * the resource is absent, and the finally block closes the output stream, if it was opened, and
 * then the input stream.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceCopier2 {
		ResourceCopier2() {}

		public static void copyResource(String resource, String target) throws IOException {
			byte[] buffer = new byte[1024];
			InputStream is = ResourceCopier2.class.getResourceAsStream(resource);
			if (is==null) throw new FileNotFoundException("File " + resource + " was not found inside JAR");
			OutputStream os = null;
			try {
				os = new FileOutputStream(target);
				while (true) {
					int length = is.read(buffer);
			        if (length == -1) break;
					os.write(buffer, 0, length);
			    }
			}
			finally {
				if (os != null) os.close();
				is.close();
			}
		}
	}
