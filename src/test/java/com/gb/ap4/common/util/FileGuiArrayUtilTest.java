/*
 * Unit tests for the file, command-line, byte-array, image and log-file helpers, each test
 * standing alone. The tests rely on failures being reported through return values, such as null,
 * false or -1, rather than through exceptions. The two tests that write files use a JUnit
 * temporary folder, so nothing is left behind.
 */
package com.gb.ap4.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.log.LIDBExportLog;
import com.gb.ap4.common.log.LogFileFilter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileGuiArrayUtilTest {

	@Test
	void fileUtilReportsFailuresByResult(@TempDir Path dir) {
		String d = dir.toString();
		// The separator is expected to be added only when it is missing, so a second call on the
		// result returns the result unchanged.
		String withSep = FileUtil.appendFileSeparator2path(d);
		assertTrue(withSep.endsWith(File.separator));
		assertEquals(withSep, FileUtil.appendFileSeparator2path(withSep));

		// saveFile reports success as a boolean. readFile returns the bytes, or null on failure,
		// so an empty file must come back as a zero-length array, not null.
		assertTrue(FileUtil.saveFile(withSep + "a.bin", new byte[] {1, 2, 3}));
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtil.readFile(withSep + "a.bin"));
		assertTrue(FileUtil.saveFile(withSep + "empty.txt", ""));
		assertEquals(0, FileUtil.readFile(withSep + "empty.txt").length);
		assertNull(FileUtil.readFile(withSep + "missing.bin"));
		// A folder path counts as a failed read and gives null.
		assertNull(FileUtil.readFile(d), "a folder is not a file");
		// The parent folders do not exist, and the save is expected to fail with false rather than
		// create them.
		assertFalse(FileUtil.saveFile(withSep + "no/such/dir/x.bin", new byte[1]));

		// The extension comes back lower-cased. A name with no dot, or with nothing after its last
		// dot, gives null.
		assertEquals("png", FileUtil.getExtension(new File("A.PNG")));
		assertNull(FileUtil.getExtension(new File("noext")));
		assertNull(FileUtil.getExtension(new File("dot.")));
	}

	/** A command-line argument with blanks (a path) stays one value. */
	@Test
	void parseOptionsKeepsArgumentWithBlanks() {
		ParseOptions po = new ParseOptions("!h if of");
		// Each array element must stay one value even when it holds blanks. The trailing element,
		// which follows no option, is read back through getFirstOptions("").
		assertTrue(po.parse(new String[] {"-if", "/my docs/in.xml", "-of", "out.bxml", "/conf dir/server.ini"}));
		assertEquals("/my docs/in.xml", po.getStringOptions("if", null));
		assertEquals("out.bxml", po.getStringOptions("of", null));
		assertEquals("/conf dir/server.ini", po.getFirstOptions(""));
	}

	@Test
	void byteArrayHelpersAreNullSafe() {
		byte[] data = "xxabcab".getBytes();
		// Worked example: in "xxabcab" the first "abc" starts at index 2. A pattern longer than
		// the data, or null data, gives -1.
		assertEquals(2, ArrayUtils.indexOf(data, "abc".getBytes()));
		assertEquals(-1, ArrayUtils.indexOf("ab".getBytes(), "abc".getBytes()));
		assertEquals(-1, ArrayUtils.indexOf(null, data));
		// getLimitArray keeps the first n bytes. When n is at least the length, the same array
		// instance comes back, so callers must not rely on getting a copy.
		assertNull(ArrayUtils.getLimitArray(null, 4));
		assertArrayEquals("xxab".getBytes(), ArrayUtils.getLimitArray(data, 4));
		assertSame(data, ArrayUtils.getLimitArray(data, 128));
		// clone gives a distinct array with equal contents and maps null to null.
		byte[] c = ArrayUtils.clone(data);
		assertNotSame(data, c);
		assertTrue(Arrays.equals(data, c));
		assertNull(ArrayUtils.clone(null));
	}

	/** Missing art must not stop a window from opening: loadImage gives a blank icon. */
	@Test
	void imagesDoNotFailOnMissingArtAndConvertToJpeg() throws Exception {
		// The blank icon's size follows the requested path: 24 for a name under pic24x24, and 16
		// when there is no such folder.
		ImageIcon ii = GuiUtil.loadImage("pic24x24/no-such-image.png");
		assertEquals(24, ii.getIconWidth());
		assertEquals(16, GuiUtil.loadImage("nothing.gif").getIconHeight());
		assertNotNull(GuiUtil.loadImage(null));

		// A 5×4 image is encoded as PNG and converted. The output must start with the JPEG
		// start-of-image marker FF D8 and still be 5 pixels wide.
		BufferedImage bi = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", png);
		byte[] jpg = GuiUtil.convert2jpeg(png.toByteArray());
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
		assertEquals(5, ImageIO.read(new java.io.ByteArrayInputStream(jpg)).getWidth());
		assertNull(GuiUtil.convert2jpeg("not an image".getBytes()));
	}

	/** The normal log "ap4_1_" must not pick up the files of the system log "ap4_1_system"; a log finds its own files. */
	@Test
	void logFileFilterMatchesOneLogOnly(@TempDir Path dir) throws Exception {
		// Of the five names, only the two dated ".log" files of the plain prefix may match. The
		// "system" log sharing the prefix, the ".txt" file and the non-date suffix must all be
		// rejected.
		String[] names = {"ap4_1_-2026-12-01.log", "ap4_1_system-2026-12-01.log", "ap4_1_-2026-12-01.txt",
				"ap4_1_-latest.log", "ap4_1_-2026-12-02.log"};
		for (String n : names)
			FileUtil.saveFile(new File(dir.toFile(), n), new byte[0]);
		// The FileFilter is wrapped in a FilenameFilter lambda. The result is sorted because
		// File.list gives no order.
		String[] got = dir.toFile().list((d, n) -> new LogFileFilter("ap4_1_").accept(new File(d, n)));
		Arrays.sort(got);
		assertArrayEquals(new String[] {"ap4_1_-2026-12-01.log", "ap4_1_-2026-12-02.log"}, got);
		assertEquals(1, dir.toFile().listFiles(new LogFileFilter("ap4_1_system")).length);
		// the DB export log finds its files in the folder it is given
		FileUtil.saveFile(new File(dir.toFile(), "apDbe-2026-12-01.log"), new byte[0]);
		LIDBExportLog dbe = new LIDBExportLog();
		// The last argument is the folder to search. Among all the files written here, only the
		// one apDbe file is expected to be found.
		dbe.init(4, 1, 0, false, dir.toString());
		assertEquals(1, dbe.getAvailableLogFiles().size());
	}
}
