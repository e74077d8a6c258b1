/*
 * Tests the Swing tool ProjectPropertyCreatorUi in two ways. The first test opens it through main
 * and polls until its visible frame exists. It then fills in a uin and a number of days, clicks
 * generate and decodes the hex literal in the SQL back into ProjectProperties. The second test
 * builds the window directly and checks the script when only a uin is typed. Both are skipped, not
 * failed, on a headless JVM.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.ProjectProperties;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tool as its main opens it: a project's uin and days in, the SQL that stores its response
 * removal age out.
 */
public class ProjectPropertyCreatorUiTest {

	@Test
	void generatesPropertySqlForAProject() throws Exception {
		// Without a display, frames cannot be shown, so the test is reported as skipped rather
		// than failing in the AWT.
		assumeFalse(GraphicsEnvironment.isHeadless());
		ProjectPropertyCreatorUi.main(new String[0]);
		// A lambda can only capture effectively final locals, so a one-element array carries the
		// frame out of the invokeAndWait block.
		final ProjectPropertyCreatorUi[] ui = new ProjectPropertyCreatorUi[1];
		long end = System.currentTimeMillis() + 20000;
		// The frame may not be visible yet when main returns, so the test checks the EDT's frame
		// list every 100 ms for up to 20 seconds.
		while (ui[0] == null && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof ProjectPropertyCreatorUi && f.isVisible()) {
						ui[0] = (ProjectPropertyCreatorUi) f;
					}
				}
			});
			Thread.sleep(100);
		}
		assertNotNull(ui[0]);
		final String[] sql = new String[1];
		// All widget access runs on the EDT, and invokeAndWait returns only after doClick has run,
		// so sqlArea already holds the generated script.
		SwingUtilities.invokeAndWait(() -> {
			ui[0].fieldClientId.setText("");
			ui[0].fieldUin.setText("UIN-1");
			ui[0].daysSpinner.setValue(2);
			ui[0].buttonGenerate.doClick();
			sql[0] = ui[0].sqlArea.getText();
			ui[0].dispose();
		});

		// The script is a delete followed by an insert, with lines ended by CRLF and a GO
		// separator between them; the properties follow as a 0x hex literal.
		assertTrue(sql[0].startsWith("delete from AP4_ProjectsProperties where Uin='UIN-1'\r\nGO\r\n"
				+ "insert into AP4_ProjectsProperties(Uin, Properties) VALUES('UIN-1', 0x"), sql[0]);
		Matcher m = Pattern.compile("0x([0-9A-Fa-f]+)\\)").matcher(sql[0]);
		assertTrue(m.find());
		String hex = m.group(1);
		// Each byte takes two hex digits, so "0A1F" gives {0x0A, 0x1F}; parsing in base 16 and
		// casting to byte turns values above 127, such as "FF", into negative bytes.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		ProjectProperties pp = new ProjectProperties(BxmlElement.parseBinary(data, 0, data.length), StrConversionEnv.SCE_CLIENT);
		assertEquals("UIN-1", pp.getUin());
		// Two days are 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; the 2L keeps the product in long
		// arithmetic.
		assertEquals(2L * 24 * 60 * 60 * 1000, pp.getLongProperty(ProjectProperties.RESPONSE_MAXAGE_NAME));
	}

	/** Only a uin typed in: the client id field keeps its placeholder, the script is the project's. */
	@Test
	void placeholderClientIdLeavesTheUin() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final String[] sql = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			// The window is built directly on the EDT, without main, and the client id field is
			// left as the constructor set it.
			ProjectPropertyCreatorUi ui = new ProjectPropertyCreatorUi();
			ui.fieldUin.setText("UIN-2");
			ui.buttonGenerate.doClick();
			sql[0] = ui.sqlArea.getText();
			ui.dispose();
		});
		assertTrue(sql[0].startsWith("delete from AP4_ProjectsProperties where Uin='UIN-2'\r\n"), sql[0]);
	}
}
