/*
 * Maps file names to a MIME type and a media type by their extension, ignoring the case of the
 * name.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.eldanex.common.util.ContentTypes.MEDIA_TYPE;

class ContentTypesTest {

	private static void assertTypes(String name, String mime, MEDIA_TYPE media) {
		assertEquals(mime, ContentTypes.getMimeType(name));
		assertEquals(media, ContentTypes.getMediaType(name));
	}

	@Test
	void mimeAndMediaTypesByName() {
		assertTypes("photo.png", "image/png", MEDIA_TYPE.IMAGE);
		assertTypes("HOLIDAY.JPG", "image/jpeg", MEDIA_TYPE.IMAGE);
		assertTypes("report.pdf", "application/pdf", MEDIA_TYPE.DOCUMENTS);
		// Zip files get their own DOCUMENTZIP media type, not DOCUMENTS.
		assertTypes("Backup.ZIP", "application/zip", MEDIA_TYPE.DOCUMENTZIP);
		assertTypes("song.mp3", "audio/mpeg", MEDIA_TYPE.AUDIO);
		assertTypes("clip.MP4", "video/mp4", MEDIA_TYPE.VIDEO);
		// An unknown extension gives the text "unknown" and MEDIA_TYPE.UNKNOWN.
		assertTypes("data.xyz", "unknown", MEDIA_TYPE.UNKNOWN);
	}
}
