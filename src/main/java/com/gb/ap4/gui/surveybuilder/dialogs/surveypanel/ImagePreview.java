/*
 * Builds a modal dialog that shows the image bytes in a scroll pane with a Close button, and sizes
 * itself to the image within fixed bounds.
 */
package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog showing an image (GIF, JPEG or PNG bytes) at its own size, scrolled when large.
 */
public class ImagePreview extends JDialog
{
	public ImagePreview(byte[] data)
	{
		setTitle("Image preview");
		// Being modal, showing the dialog blocks the caller until it is closed.
		setModal(true);
		ImageIcon icon = new ImageIcon(data);
		JLabel label = new JLabel(icon);
		label.setHorizontalAlignment(JLabel.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(label), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Image size plus 40 by 90, kept between 200x150 and 800x600: a 300x200 image gives
		// 340x290, a 1000x700 one gives 800x600 with scroll bars, and bytes that do not decode
		// report -1 and get 200x150.
		setSize(Math.min(800, Math.max(200, icon.getIconWidth() + 40)), Math.min(600, Math.max(150, icon.getIconHeight() + 90)));
	}
}
