// Stand-in for dev.gui.FakeOwnerFrame of the licence library (not served on Maven Central):
// the invisible owner handed to the library's licence windows.
package dev.gui;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

public class FakeOwnerFrame {

	private JFrame x_frame;

	public FakeOwnerFrame() {
	}

	/**
	 * The invisible frame to own licence windows, made on first use; null without a display.
	 */
	public synchronized JFrame getFrame() {
		if (x_frame == null && !GraphicsEnvironment.isHeadless()) {
			x_frame = new JFrame();
			x_frame.setUndecorated(true);
		}
		return x_frame;
	}

	public synchronized void dispose() {
		if (x_frame != null) {
			x_frame.dispose();
			x_frame = null;
		}
	}
}
