/*
 * Checks the extension rules of FileProvider and FileTypeUtil through plain calls under
 * Robolectric. The type a name maps to is decided by its last extension, whatever its case. The
 * split at the last dot gives the rename prefill. FileTypeUtil's lookups give the image, video and
 * audio kinds, the MIME types and the row icons.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.files.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The extension rules that pick the screen a tap opens, the rename prefill and the row icon. */
@RunWith(RobolectricTestRunner.class)
public class FileTypeRulesTest {

    @Test
    public void fileTypeGoesByTheLastExtensionInAnyCase() {
        assertEquals(FileProvider.TYPE_VIDEO, FileProvider.getFileType("Clip.MP4"));
        assertEquals(FileProvider.TYPE_AUDIO, FileProvider.getFileType("song.Mp3"));
        // In holiday.2019.JPEG only the part after the last dot counts, and its upper case is
        // ignored.
        assertEquals(FileProvider.TYPE_IMAGE, FileProvider.getFileType("holiday.2019.JPEG"));
        assertEquals(FileProvider.TYPE_PDF, FileProvider.getFileType("manual.pdf"));
        assertEquals(FileProvider.TYPE_TXT, FileProvider.getFileType("data.json"));
        assertEquals("a gif opens no gallery", FileProvider.TYPE_NONE, FileProvider.getFileType("anim.gif"));
        // A name without a dot has no extension, even when the whole name reads like one.
        assertEquals(FileProvider.TYPE_NONE, FileProvider.getFileType("pdf"));
        assertEquals(FileProvider.TYPE_NONE, FileProvider.getFileType("notes"));
    }

    @Test
    public void extensionAndTrimmedNameSplitAtTheLastDot() {
        // FileProvider's getExtension keeps the dot and the original case. A name without a dot
        // gives an empty string, and null gives null.
        assertEquals(".PDF", FileProvider.getExtension("a.b.PDF"));
        assertEquals("", FileProvider.getExtension("notes"));
        assertNull(FileProvider.getExtension(null));
        assertEquals("archive.tar", FileProvider.trimExtension("archive.tar.gz"));
        assertEquals("README", FileProvider.trimExtension("README"));
        // A name whose only dot is its first character trims to an empty string.
        assertEquals("", FileProvider.trimExtension(".profile"));
        assertNull(FileProvider.trimExtension(null));
    }

    @Test
    public void lookupsUseTheShippedFileTypes() {
        FileTypeUtil types = FileTypeUtil.getInstance();
        assertTrue(types.isImage("png"));
        assertFalse("tiff is never an image", types.isImage("tiff"));
        assertTrue(types.isVideo("mkv"));
        assertFalse(types.isVideo("wav"));
        assertTrue(types.isAudio("wav"));
        // FileTypeUtil's getExtension lowercases, so Report.PDF gives .pdf, and its MIME lookup
        // matches whatever the case.
        assertEquals(".pdf", types.getExtension("Report.PDF"));
        assertEquals("application/pdf", types.getMimeType("Report.PDF"));
        assertEquals("only raw/filetypes knows php", "text/x-php", types.getMimeType("index.PHP"));
        // A name with no dot has no MIME type, and an extension with no icon of its own, such as
        // bin, falls back to the generic icon.
        assertNull(types.getMimeType("Makefile"));
        assertEquals(R.drawable.ic_ext_txt, types.getThumbnailResourceId("txt"));
        assertEquals(R.drawable.ic_ext_generic, types.getThumbnailResourceId("bin"));
    }
}
