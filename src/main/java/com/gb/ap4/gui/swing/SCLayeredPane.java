/*
 * Holds up to two wrapped components and paints a background image behind them. addOrChangeBGImage
 * loads and caches the image from the form object's bitmap property or, failing that, the device
 * layout image. paintComponent then centers, tiles or stretches the cached image according to the
 * form's scale property. Painting only reads the cached image, so addOrChangeBGImage must be
 * called again after the image data changes.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.properties.PropBackgroundImageScale;
import com.gb.ap4.types.properties.PropBitmap;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class SCLayeredPane extends JLayeredPane implements SComponent
{
	Image x_ii=null;
	FormObject x_fo;
	DeviceSet x_ds;
	int x_previewMode;
	SComponent x_child;
	SComponent x_child2;
	
	public SCLayeredPane(FormObject fo,int previewMode,DeviceSet ds,SComponent child,SComponent child2)
	{
		// Chains through the four-argument constructor, so only the first child is added and
		// resized with the pane; the second is only stored.
		this(fo,previewMode,ds,child);
		x_child2=child2;
	}

	public SCLayeredPane(FormObject fo,int previewMode,DeviceSet ds,SComponent child)
	{
		this(fo,previewMode,ds);
		x_child=child;
		add((JComponent)x_child);
		setLayer((JComponent)x_child,0);
		addOrChangeBGImage();
	}

	public SCLayeredPane(FormObject fo,int previewMode,DeviceSet ds)
	{
		super();
		x_fo=fo;
		x_ds=ds;
		x_previewMode=previewMode;
		x_child=null;
		x_child2=null;
		addOrChangeBGImage();
	}
	
	public void addOrChangeBGImage()
	{
		PropBitmap bmp=null;
		byte[] data=null;

		if (x_fo==null)
		{
			x_ii=null;
			return;
		}
		
		bmp=(PropBitmap)x_fo.getPropertyStore().getPropertyById(113);
		if (bmp!=null)
		{
			data=bmp.getImageData();
		}

		// A missing bitmap or an empty one falls back to the device layout image, which is taken
		// from the form object's device set rather than from x_ds.
		if (data==null || data.length==0)
		{
			data=x_fo.getDeviceSet().getDeviceLayout().getImage();
		}
		if (data!=null && data.length>0)
		{
			x_ii=(new ImageIcon(data)).getImage();
		}
		else
		{
			x_ii=null;
		}
	}

	public FormObject getFormObject()
	{
		return x_fo;
	}

	public DeviceSet getDeviceSet()
	{
		return x_ds;
	}
	
	public int getPreviewMode()
	{
		return x_previewMode;
	}
	
	public SComponent getChild()
	{
		return x_child;
	}
	
	public SComponent getChild2()
	{
		return x_child2;
	}

	/**
	 * Keeps the first child filling the whole pane from its own origin.
	 */
	public void setBounds(int x,int y,int w,int h)
	{
		super.setBounds(x,y,w,h);
		if (x_child!=null)
		{
			((JComponent)x_child).setBounds(0,0,w,h);
		}
	}

	protected void paintComponent(Graphics g)
	{
		int type=2;
		PropBackgroundImageScale scale=null;
		
		if (x_fo!=null)
		{
			scale=(PropBackgroundImageScale)x_fo.getPropertyStore().getPropertyById(906);
		}
		// The mask keeps only the scale bits; with no scale property the type stays 2, so the
		// image is centered.
		if (scale!=null) type=scale.getFlagValue()&scale.getFlagMask();

		// 2: centered at native size, 4: tiled, otherwise stretched to the pane
		switch (type)
		{
		case 2:
			if (x_ii!=null)
			{
				// Example: with a 200-wide pane and a 50-wide image, the image is drawn at x=75.
				g.drawImage(x_ii,(getWidth()-x_ii.getWidth(null))/2,(getHeight()-x_ii.getHeight(null))/2,null);
			}
			break;
		case 4:
			drawTileImage(g);
			break;
		default:
			if (x_ii!=null)
			{
				g.drawImage(x_ii,0,0,getWidth(),getHeight(),null);
			}
			break;
		}
	}

	void drawTileImage(Graphics g)
	{
		int x,y,w,h,iw,ih;

		w=getWidth();
		h=getHeight();

		if (x_ii==null) return;

		iw=x_ii.getWidth(null);
		ih=x_ii.getHeight(null);

		// an image that failed to load has no usable size
		if (iw<=0 || ih<=0) return;

		// Example: a 100x50 pane with a 30x20 image draws columns at 0, 30, 60 and 90 and rows at
		// 0, 20 and 40, and the edge tiles are clipped.
		for (y=0;y<h;y+=ih)
		{
			for (x=0;x<w;x+=iw)
			{
				g.drawImage(x_ii,x,y,null);
			}
		}

	}
}
