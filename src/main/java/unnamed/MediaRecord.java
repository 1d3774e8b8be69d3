/*
 * Holds a recording's enabled flag, duration, file Uri and byte size.
 */
package unnamed;

import android.net.Uri;

final class MediaRecord {
		private boolean enabled;
		private long durationMs;
		private Uri fileUri;
		private long sizeBytes;

        private MediaRecord(long durationMs,
								boolean enabled,
								Uri fileUri,
								long sizeBytes) {
        }

	}
