/*
 * Tests PrepareLangFile and Language. PrepareLangFile turns a text file of messages into a .lng
 * language file plus a Java source of int label constants, and Language loads such a file and
 * serves messages by those labels. Each test writes its input into a JUnit temporary folder. The
 * first test passes only while the generated numbers equal the ones compiled into
 * LanguageDictionary.
 */
package com.gb.ap4.common.language;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrepareLangFileTest {

	/** Message lines become a language file whose labels are LanguageDictionary's, read back by Language.get. */
	@Test
	void preparedLanguageFileServesMessagesWithParameters(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("english.txt");
		// "%%" marks a parameter slot, which get fills with the arguments in order.
		Files.write(src, String.join("\n", "Exception in command processing", "Invalid incoming data",
				"Unknown command", "Error in rollback", "Unknown error during script building",
				"Single byte version only",
				"Unable to find data for layoutname", "Unable to find project", "Unable to", "No files found",
				"Project not found", "Project %% locked by user %%").getBytes(StandardCharsets.UTF_8));
		Path lng = dir.resolve("english.lng");
		Path java = dir.resolve("LanguageDictionary.java");
		// Arguments: source text, output .lng file, output Java file and the encoding.
		PrepareLangFile.main(new String[] {src.toString(), lng.toString(), java.toString(), "UTF-8"});

		String gen = new String(Files.readAllBytes(java), StandardCharsets.UTF_8);
		// Each space and each % becomes an underscore in the label, so "Project %% locked by user
		// %%" gives PROJECT____LOCKED_BY_USER___.
		assertTrue(gen.contains("int PROJECT____LOCKED_BY_USER___ = " + LanguageDictionary.PROJECT____LOCKED_BY_USER___ + ";"), gen);
		assertTrue(gen.contains("int UNKNOWN_COMMAND = " + LanguageDictionary.UNKNOWN_COMMAND + ";"));

		Language l = new Language(lng.toString(), "UTF-8");
		// The constructor registers the new instance as the one getInstance returns.
		assertSame(l, Language.getInstance());
		assertEquals("Project Sales locked by user bob",
				l.get(LanguageDictionary.PROJECT____LOCKED_BY_USER___, new Object[] {"Sales", "bob"}));
		// A slot without an argument is filled with "??".
		assertEquals("Project Sales locked by user ??",
				l.get(LanguageDictionary.PROJECT____LOCKED_BY_USER___, new Object[] {"Sales"}));
		assertEquals("Unknown command", l.get(LanguageDictionary.UNKNOWN_COMMAND));
		// SURVEY_NOT_FOUND is a label missing from this file, so get returns the fallback text
		// followed by the id.
		assertEquals("Unknow language message ID #" + LanguageDictionary.SURVEY_NOT_FOUND,
				l.get(LanguageDictionary.SURVEY_NOT_FOUND));
	}

	/** A blank line or a line starting with a digit still gives a Java identifier as label. */
	@Test
	void labelsOfBlankAndDigitLinesAreIdentifiers(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("english.txt");
		// Three lines, one of them empty and one starting with a digit, must give three constants,
		// each with a valid Java identifier as label.
		Files.write(src, String.join("\n", "Unknown command", "", "3 files sent").getBytes(StandardCharsets.UTF_8));
		Path java = dir.resolve("LanguageDictionary.java");
		PrepareLangFile.main(new String[] {src.toString(), dir.resolve("english.lng").toString(), java.toString(), "UTF-8"});
		int n = 0;
		for (String line : Files.readAllLines(java))
			if (line.startsWith("  public static final int ")) {
				n++;
				String lbl = line.substring("  public static final int ".length(), line.indexOf(" = "));
				assertTrue(javax.lang.model.SourceVersion.isName(lbl), line);
			}
		assertEquals(3, n);
	}

	/** The language file is read in the encoding the server settings give (the manager offers UTF8 and UTF16). */
	@Test
	void languageFileIsReadInConfiguredEncoding(@TempDir Path dir) throws Exception {
		Path lng = dir.resolve("french.lng");
		// StandardCharsets.UTF_16 writes a byte order mark first; the line ends in CRLF, which the
		// expected value shows is not kept.
		Files.write(lng, "UNKNOWN_COMMAND=Commande inconnue \u00e9\r\n".getBytes(StandardCharsets.UTF_16));
		Language l = new Language(lng.toString(), "UTF16");
		assertEquals("Commande inconnue \u00e9", l.get(LanguageDictionary.UNKNOWN_COMMAND));
	}
}
