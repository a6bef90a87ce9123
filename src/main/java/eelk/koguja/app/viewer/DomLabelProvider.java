package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the Dom viewers: the text of an object is its toString(),
 * in every column; subclasses override getColumnText/getColumnImage per column.
 * @param <D> Generic type of business object
 */
public class DomLabelProvider <D extends BusinessObject> extends LabelProvider implements ITableLabelProvider {

	/**
	 * Every column shows the same text. LabelProvider.getText gives toString(), or "" for null.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		return getText(element);
	}

	/**
	 * No images in any column.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
