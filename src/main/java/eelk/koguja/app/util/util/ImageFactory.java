package eelk.koguja.app.util.util;

import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

/**
 * Factory class for creating new application images.
 */
public class ImageFactory
{
	private static final Logger logger = LogManager.getLogger(ImageFactory.class);
	private static final Map<Integer, Image> imgMap = new HashMap<Integer, Image>();
	
	/**
	 * Returns new image for passed pre-defined image collection.
	 * 
	 * @param collection Pre-defined image collection.
	 * @return New image for passed pre-defined image collection.
	 */
	public static Image getImage(ImageCollection collection)
	{
		// collection must not be null.
		return getImage(collection.id);
	}
	
	/**
	 * Returns new image descriptor for passed pre-defined image collection.
	 * 
	 * @param collection Pre-defined image collection.
	 * @return New image descriptor for passed pre-defined image collection.
	 */
	public static ImageDescriptor getImageDescriptor(ImageCollection collection)
	{
		return ImageDescriptor.createFromImage(getImage(collection));
	}
	
	/**
	 * Pre-defined image collections.
	 */
	public enum ImageCollection
	{
		/**
		 * Each id must have a matching path branch in getImage(int). An id without one yields a
		 * null image.
		 */
		CHECK(0), NEW(1), EDIT(2), VIEW(3), COPY(4), CUT(5), PASTE(6), GROUP(7), RELATIONSHIP(8),
		FINDRELATIVES(9), REDX(10), FAMILY(11);
		
		private final int id;
		ImageCollection(int id)
		{
			this.id = id;
		}
	}
	
	private static Image getImage(int id)
	{
		// Nothing in this class adds entries to imgMap, so this lookup finds only images put there
		// elsewhere.
		Image image = imgMap.get(id);
		if(image == null)
		{
			String path = null;
			if(id == 0)
				path = "eelk/koguja/images/check.png"; //$NON-NLS-1$
			else if(id == 1)
				path = "eelk/koguja/images/new.png"; //$NON-NLS-1$
			else if(id == 2)
				path = "eelk/koguja/images/edit.png"; //$NON-NLS-1$
			else if(id == 3)
				path = "eelk/koguja/images/view.png"; //$NON-NLS-1$
			else if(id == 4)
				path = "eelk/koguja/images/copy.png"; //$NON-NLS-1$
			else if(id == 5)
				path = "eelk/koguja/images/cut.png"; //$NON-NLS-1$
			else if(id == 6)
				path = "eelk/koguja/images/paste.png"; //$NON-NLS-1$
			else if(id == 7)
				path = "eelk/koguja/images/group.png"; //$NON-NLS-1$
			else if(id == 8)
				path = "eelk/koguja/images/relship.png"; //$NON-NLS-1$
			else if(id == 9)
				path = "eelk/koguja/images/findrel.png"; //$NON-NLS-1$
			else if(id == 10)
				path = "eelk/koguja/images/redx.png"; //$NON-NLS-1$
			else if(id == 11)
				path = "eelk/koguja/images/family.png"; //$NON-NLS-1$
			// An unknown id returns null instead of loading anything.
			if(path != null)
				image = getImage(path);
		}
		return image;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Special usage

	/**
	 * Creates new image from passed image resource path.
	 * 
	 * @param path Resource path of the image.
	 * @return Image loaded from passed resource path; null if loading failed.
	 */
	public static Image getImage(String path)
	{
		String err = Resources.getErrString("ImageLoad"); //$NON-NLS-1$
		Image image = null;
		InputStream stream = null;
		try
		{
			stream = Util.getResource(path).openStream();
			// activeDisplay may create a new Display when this runs on a thread that has none.
			image = new Image(GuiUtil.activeDisplay(), stream);
		} catch (SWTException e)
		{
			// Load failures are reported through the handler and null is returned. No exception
			// reaches the caller.
			SwtExceptionHandler.instance().Ex(e, logger, err, path);
		} catch (IOException e)
		{
			SwtExceptionHandler.instance().Ex(e, logger, err, path);
		} finally
		{
			// The stream is closed on both success and failure. A failed close is reported the
			// same way, and an image already loaded is still returned.
			try
			{
				if(stream != null)
					stream.close();
			} catch (IOException e)
			{
				SwtExceptionHandler.instance().Ex(e, logger, err, path);
			}
		}
		return image;
	}
}
