package eelk.koguja.app.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stack of children of which only topControl is visible, each filling the composite.
 * Unlike org.eclipse.swt.custom.StackLayout the preferred size can follow
 * the top control alone, so the composite shrinks and grows with it.
 */
public class StackLayout extends Layout {

	/** The visible child */
	public Control topControl;

	/** true: the preferred size fits all children; false: only topControl */
	private final boolean sizeOfAll;

	public StackLayout(boolean sizeOfAll) {
		this.sizeOfAll = sizeOfAll;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// sizeOfAll: largest width and height over all children; otherwise topControl alone, or 0
		// x 0 if none is set.
		Control[] children = sizeOfAll ? composite.getChildren()
				: (topControl == null ? new Control[0] : new Control[] {topControl});
		int width = 0;
		int height = 0;
		for (Control child : children) {
			Point size = child.computeSize(wHint, hHint, flushCache);
			width = Math.max(width, size.x);
			height = Math.max(height, size.y);
		}
		// A given hint wins over the children's size.
		if (wHint != SWT.DEFAULT) width = wHint;
		if (hHint != SWT.DEFAULT) height = hHint;
		return new Point(width, height);
	}

	@Override
	protected boolean flushCache(Control control) {
		// No sizes are kept here, so nothing is left cached.
		return true;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		for (Control child : composite.getChildren()) {
			// Every child gets the whole client area; after changing topControl, layout() must run
			// to show it.
			child.setBounds(area);
			child.setVisible(child == topControl);
		}
	}
}
