/*
 * Base for controls that hold other controls inside a JLayeredPane preview. Children are added
 * with absolute bounds and layered by their original control's preview layer. Preview mode 0 uses
 * the main preview objects and any other mode uses the temporary ones.
 */
package com.gb.ap4.types;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public abstract class APContainer extends APControl
{
public JLayeredPane getLayeredPane(FormObject fo)
	{
	// Falls back to the temporary preview when no main preview exists, and returns null if neither
	// does.
	JLayeredPane ret=(JLayeredPane)fo.getPreviewObject();
	if (null==ret)
		ret=(JLayeredPane)fo.getTmpPreviewObject();
	return ret;
	}
public boolean canMoveChild(FormObject fo)
	{
	return true;
	}
public boolean canResizeChild(FormObject fo)
	{
	return true;
	}
public void addPreviewComponentToContainer(JComponent parent,JComponent child,int left,int top,int width,int height)
	{
	// Bounds are set even without a parent, so the child keeps them if it is added later.
	child.setBounds(left,top,width,height);
	if (parent!=null)
		parent.add(child);
	}
public void removePreviewComponentFromContainer(JComponent parent,JComponent child)
	{
	if (parent==null || child==null)
		return;
	parent.remove(child);
	}
public void addPreviewComponentToContainer(FormObject parent,FormObject child,int previewMode,int left,int top,int width,int height)	//implemented
	{
	JLayeredPane comp;
	JComponent childComp;
	if (previewMode==0)
		{
		comp=(JLayeredPane)parent.getPreviewObject();
		childComp=(JComponent)child.getPreviewObject();
		}
	else
		{
		comp=(JLayeredPane)parent.getTmpPreviewObject();
		childComp=(JComponent)child.getTmpPreviewObject();
		}
		
	// If either preview component is missing, the call does nothing.
	if (comp==null || childComp==null)
		return;
		
	addPreviewComponentToContainer(comp,childComp,left,top,width,height);
	// Position 0 puts the child at the front of its layer.
	comp.setLayer(childComp,child.getOriginalControl().getPreviewObjectLayer(),0);	
	}
public void moveComponentInsideContainer(JComponent parent,JComponent child,int left,int top,int width,int height)
	{
	child.setBounds(left,top,width,height);
	}
public boolean moveComponentUp(FormObject parent,FormObject child)
	{
	return false;
	}
public boolean moveComponentDown(FormObject parent,FormObject child)
	{
	return false;
	}

}
