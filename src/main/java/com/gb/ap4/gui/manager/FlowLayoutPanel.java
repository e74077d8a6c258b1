/*
 * JPanel with a leading-aligned FlowLayout whose minimum and preferred sizes come from simulating
 * how its children wrap at the panel's current width. This lets an enclosing layout reserve enough
 * height for every row. The sizes are computed from each child's current size, so children that
 * have not been laid out yet count as zero.
 */
package com.gb.ap4.gui.manager;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class FlowLayoutPanel extends JPanel{
	public FlowLayoutPanel() {
		super();
		// The field initializer for x_layout runs before this constructor body, so the layout is
		// never null here.
		setLayout(x_layout);
	}
	
	public FlowLayoutPanel(int align) {
		this();
		// Changes the alignment of the layout that this() has already installed.
		x_layout.setAlignment(align);
	}
	
	/**
	 * With width 100, gaps of 5 and three children of 40x20, rows are 45 and then 90 wide. The
	 * third child would reach 135, so it wraps and adds 20+5 to the height. The result is 45 wide
	 * (the widest child plus one gap) and 25+20+5=50 high.
	 */
	public Dimension getMinimumSize(){
		double width = getSize().getWidth();
		double maxWidth = 0;
		double maxHeight = 0;
		double currentMaxHeight = 0;
		double rowWidth = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Dimension d = getComponent(i).getSize();
			maxWidth = Math.max(maxWidth,d.getWidth());
			currentMaxHeight = Math.max(currentMaxHeight,d.getHeight());
			if(rowWidth+d.getWidth()+x_layout.getHgap() > width){
				maxHeight += currentMaxHeight + x_layout.getVgap();
				currentMaxHeight = d.getHeight();
				rowWidth = d.getWidth()+x_layout.getHgap();
			}else
				rowWidth += d.getWidth()+x_layout.getHgap();
		}
		Dimension minSize = new Dimension();
		minSize.setSize(maxWidth+x_layout.getHgap(),maxHeight+currentMaxHeight+x_layout.getVgap());
		return minSize; 
	}
	
	/**
	 * Returns the same value as the minimum size, so the preferred height follows the current
	 * width.
	 */
	public Dimension getPreferredSize(){
		return this.getMinimumSize();
	}
	private FlowLayout x_layout = new FlowLayout(FlowLayout.LEADING);
}
