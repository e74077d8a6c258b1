// Stand-in for com.jidesoft.pane.CollapsiblePane of the JIDE Components library (not served on
// Maven Central), on plain Swing.
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A titled pane whose content folds away: a click on the title bar collapses or expands it.
 */
public class CollapsiblePane extends JPanel
{
	private JButton x_titleBar = new JButton();
	private Component x_content;
	private boolean x_collapsed = false;
	private String x_title;

	public CollapsiblePane(String title)
	{
		super(new BorderLayout());
		x_title = title;
		x_titleBar.setHorizontalAlignment(SwingConstants.LEFT);
		x_titleBar.setFocusPainted(false);
		x_titleBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				collapse(!x_collapsed);
			}
		});
		setBorder(BorderFactory.createEtchedBorder());
		add(x_titleBar, BorderLayout.NORTH);
		updateTitle();
	}

	public void setContentPane(Component content)
	{
		if (x_content != null)
			remove(x_content);
		x_content = content;
		add(content, BorderLayout.CENTER);
		content.setVisible(!x_collapsed);
		revalidate();
	}

	public void setEmphasized(boolean emphasized)
	{
		Font f = UIManager.getFont("Button.font");
		if (f != null)
			x_titleBar.setFont(f.deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
	}

	public void collapse(boolean collapse)
	{
		x_collapsed = collapse;
		if (x_content != null)
			x_content.setVisible(!collapse);
		updateTitle();
		revalidate();
		repaint();
	}

	public Dimension getMaximumSize()
	{
		Dimension d = getPreferredSize();
		return new Dimension(Integer.MAX_VALUE, x_collapsed ? d.height : Integer.MAX_VALUE);
	}

	void updateTitle()
	{
		x_titleBar.setText((x_collapsed ? "\u25B6 " : "\u25BC ") + x_title);
	}
}
