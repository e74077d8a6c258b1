package com.gb.ap4.common.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing helpers: images from the class path, placing windows, and clipboard images.
 */
public class GuiUtil
{
	/** Folder on the class path holding the art; a name is also tried from the class-path root. */
	public static final String IMAGES_FOLDER = "/images/";

	private static final Pattern SIZE_IN_NAME = Pattern.compile("(\\d+)x(\\d+)");

	/**
	 * Image from the class path ("pic24x24/add2.png" is looked up as /images/pic24x24/add2.png,
	 * then /pic24x24/add2.png). Missing art gives a blank transparent icon of the size the folder
	 * names (24x24 there, 16x16 otherwise); this never throws.
	 */
	public static ImageIcon loadImage(String name)
	{
		try
		{
			if(name!=null)
			{
				// A leading slash is dropped so that both lookups below build the same form of
				// path.
				String n=name.startsWith("/") ? name.substring(1) : name;
				URL url=GuiUtil.class.getResource(IMAGES_FOLDER+n);
				if(url==null) url=GuiUtil.class.getResource("/"+n);
				if(url!=null)
				{
					ImageIcon ii=new ImageIcon(url);
					// An icon that cannot be decoded has width -1 and falls through to the blank
					// icon.
					if(ii.getIconWidth()>0) return ii;
				}
			}
		}
		catch(Throwable ex)
		{
		}
		int w=16, h=16;
		if(name!=null)
		{
			// The first "<w>x<h>" anywhere in the name sets the size, so "pic24x24/add2.png" gives
			// 24x24.
			Matcher m=SIZE_IN_NAME.matcher(name);
			if(m.find())
			{
				// Kept within 1..256, so "0x0" gives 1x1.
				w=Math.max(1, Math.min(256, Integer.parseInt(m.group(1))));
				h=Math.max(1, Math.min(256, Integer.parseInt(m.group(2))));
			}
		}
		// The name becomes the icon's description.
		return new ImageIcon(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), name);
	}

	/**
	 * Places comp in the middle of parent; with no parent, or a parent not on screen, in the
	 * middle of the screen. The window is kept on the screen.
	 */
	public static void centerComponent(Component parent, Component comp)
	{
		// getLocationOnScreen throws for a component that is not showing, hence the test.
		if(parent==null || !parent.isShowing())
		{
			centerComponentOnScreen(comp);
			return;
		}
		Point p=parent.getLocationOnScreen();
		Dimension ps=parent.getSize();
		Dimension cs=comp.getSize();
		// Parent at (100,100), 800x600, and comp 200x100 give (400,350).
		setInsideScreen(comp, p.x+(ps.width-cs.width)/2, p.y+(ps.height-cs.height)/2);
	}

	public static void centerComponentOnScreen(Component comp)
	{
		Rectangle r=getScreenBounds();
		Dimension cs=comp.getSize();
		setInsideScreen(comp, r.x+(r.width-cs.width)/2, r.y+(r.height-cs.height)/2);
	}

	private static Rectangle getScreenBounds()
	{
		// With no display, a 1024x768 screen at 0,0 is assumed.
		if(GraphicsEnvironment.isHeadless()) return new Rectangle(0, 0, 1024, 768);
		// Maximum window bounds leave out the task bar and other desktop bars.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	private static void setInsideScreen(Component comp, int x, int y)
	{
		Rectangle r=getScreenBounds();
		Dimension cs=comp.getSize();
		// Right and bottom edges are pulled in first and left and top last, so a window larger
		// than the screen keeps its top-left corner visible.
		if(x+cs.width>r.x+r.width) x=r.x+r.width-cs.width;
		if(y+cs.height>r.y+r.height) y=r.y+r.height-cs.height;
		if(x<r.x) x=r.x;
		if(y<r.y) y=r.y;
		comp.setLocation(x, y);
	}

	/**
	 * Sizes comp to the given parts of the parent's width and height (of the screen with no
	 * parent) and returns the new size.
	 */
	public static Dimension setRelativeSize(Component comp, Component parent, double wpart, double hpart)
	{
		Dimension ps=(parent==null) ? getScreenBounds().getSize() : parent.getSize();
		// Truncates: half of 1025 is 512.
		Dimension d=new Dimension((int)(ps.width*wpart), (int)(ps.height*hpart));
		comp.setSize(d);
		return d;
	}

	/**
	 * Titled border drawn as a grey line with rounded corners.
	 */
	public static Border createRoundCornerBorder(String title)
	{
		return BorderFactory.createTitledBorder(new LineBorder(java.awt.Color.gray, 1, true), title);
	}

	/**
	 * Selects node in the tree, opening its parents and scrolling it into view.
	 */
	public static void selectAndExpand(JTree tree, TreeNode node)
	{
		if(tree==null || node==null) return;
		TreePath path;
		if(tree.getModel() instanceof DefaultTreeModel)
			path=new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node));
		else
		{
			java.util.LinkedList<TreeNode> l=new java.util.LinkedList<TreeNode>();
			// Walks up to the root, building the path from the root down.
			for(TreeNode n=node; n!=null; n=n.getParent()) l.addFirst(n);
			path=new TreePath(l.toArray());
		}
		// For a leaf this does nothing; scrollPathToVisible below still opens its parents.
		tree.expandPath(path);
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	private static Clipboard getClipboard()
	{
		try
		{
			// Fails with no display (HeadlessException), among other cases; callers get null.
			return Toolkit.getDefaultToolkit().getSystemClipboard();
		}
		catch(Throwable ex)
		{
			return null;
		}
	}

	public static boolean isImageInClipboard()
	{
		Clipboard cb=getClipboard();
		if(cb==null) return false;
		try
		{
			return cb.isDataFlavorAvailable(DataFlavor.imageFlavor);
		}
		catch(Throwable ex)
		{
			return false;
		}
	}

	/**
	 * The clipboard image as JPEG data, or null when the clipboard holds no image.
	 */
	public static byte[] getJpegFromClipboard()
	{
		Clipboard cb=getClipboard();
		if(cb==null) return null;
		try
		{
			if(!cb.isDataFlavorAvailable(DataFlavor.imageFlavor)) return null;
			// Any failure, including the clipboard changing after the check, gives null.
			Image img=(Image)cb.getData(DataFlavor.imageFlavor);
			return image2jpeg(img);
		}
		catch(Throwable ex)
		{
			return null;
		}
	}

	/**
	 * Converts image data of any format ImageIO reads (PNG, GIF, BMP, JPEG) to JPEG; null when
	 * the data is not an image.
	 */
	public static byte[] convert2jpeg(byte[] data)
	{
		if(data==null) return null;
		try
		{
			// ImageIO.read returns null when no reader knows the format.
			BufferedImage bi=ImageIO.read(new ByteArrayInputStream(data));
			if(bi==null) return null;
			return image2jpeg(bi);
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	private static byte[] image2jpeg(Image img) throws Exception
	{
		ImageIcon ii=new ImageIcon(img);	// waits until the image is loaded
		int w=ii.getIconWidth(), h=ii.getIconHeight();
		if(w<=0 || h<=0) return null;
		// JPEG has no alpha: draw on white RGB.
		BufferedImage rgb=new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g=rgb.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, w, h);
		// A null observer is enough because ImageIcon has already waited for the image to load.
		g.drawImage(img, 0, 0, null);
		g.dispose();
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// false when no JPEG writer is registered.
		if(!ImageIO.write(rgb, "jpg", bos)) return null;
		return bos.toByteArray();
	}
}
