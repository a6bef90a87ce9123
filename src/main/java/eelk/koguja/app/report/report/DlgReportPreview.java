/*
 * Previews a filled JasperReports print as a modal JFace dialog, one page at a time.
 * createContents builds the widgets and then shows page 0. The Previous and Next buttons move the
 * page index by one and call showPage. showPage renders that page to an AWT image at 1.25 zoom,
 * converts it row by row to SWT image data and shows it in a label inside a scrolled composite.
 * The dialog holds one SWT image at a time: each new page disposes the previous one, and the
 * shell's dispose listener frees the last.
 */
package eelk.koguja.app.report.report;

import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.util.Resources;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the pages of a filled report, one at a time.
 */
public class DlgReportPreview extends Dialog {
	private static final Logger logger = LogManager.getLogger(DlgReportPreview.class);

	/**
	 * Client ids above CLIENT_ID let buttonPressed tell the navigation buttons from OK.
	 */
	private static final int PREVIOUS_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int NEXT_ID = IDialogConstants.CLIENT_ID + 2;
	/**
	 * Scale factor passed to JasperPrintManager.printPageToImage for every page.
	 */
	private static final float ZOOM = 1.25f;

	private final String title;
	private final JasperPrint print;
	/**
	 * Zero-based index of the shown page. Previous is enabled only above 0 and Next only below the
	 * last page, which keeps the buttons from stepping outside 0..pages-1.
	 */
	private int page;

	private ScrolledComposite scroll;
	private Label lblImage;
	private Label lblPage;
	/**
	 * The current page's image, owned by this dialog and disposed when it is replaced or when the
	 * shell is disposed.
	 */
	private Image image;

	public DlgReportPreview(Shell parent, String title, JasperPrint print) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.title = title;
		this.print = print;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A null title falls back to the resource title.
		newShell.setText(title != null ? title : Resources.getString("DlgReportPreview.Title"));
		newShell.addDisposeListener(e -> {
			if (image != null)
				image.dispose();
		});
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 800);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// showPage calls getButton, so it runs only after super.createContents has built both the
		// dialog area and the button bar; before that the buttons would be null.
		showPage(0);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		scroll = new ScrolledComposite(panel, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
		lblImage = new Label(scroll, SWT.NONE);
		scroll.setContent(lblImage);
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, PREVIOUS_ID, Resources.getString("DlgReportPreview.Previous"), false);
		((GridLayout) parent.getLayout()).numColumns++;
		lblPage = new Label(parent, SWT.CENTER);
		GridData gd = new GridData();
		gd.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		lblPage.setLayoutData(gd);
		createButton(parent, NEXT_ID, Resources.getString("DlgReportPreview.Next"), false);
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("OK"), true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any other button, i.e. OK, closes the dialog.
		if (buttonId == PREVIOUS_ID)
			showPage(page - 1);
		else if (buttonId == NEXT_ID)
			showPage(page + 1);
		else
			close();
	}

	private void showPage(int newPage) {
		int pages = print.getPages().size();
		page = newPage;
		// A print with no pages skips rendering: page stays 0, the label reads page 1 of 0, and
		// both navigation buttons are disabled.
		if (page < pages) {
			try {
				BufferedImage awt = (BufferedImage) JasperPrintManager.printPageToImage(print, page, ZOOM);
				// The old image is disposed only after the new page has rendered. If rendering
				// throws, the previous image stays shown and the error goes to
				// SwtExceptionHandler.
				if (image != null)
					image.dispose();
				image = new Image(getShell().getDisplay(), toImageData(awt));
				lblImage.setImage(image);
				// The label is sized to the image so the scrolled composite can scroll across the
				// whole page; the origin reset shows each new page from its top-left corner.
				lblImage.setSize(lblImage.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				scroll.setOrigin(0, 0);
			} catch (JRException e) {
				SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Report.Preview"));
			}
		}
		// The page label is one-based: index 2 of a 5-page print formats as page 3 of 5.
		lblPage.setText(MessageFormat.format(Resources.getString("DlgReportPreview.Page"), page + 1, pages));
		getButton(PREVIOUS_ID).setEnabled(page > 0);
		getButton(NEXT_ID).setEnabled(page < pages - 1);
	}

	/** AWT image to SWT image data (24-bit RGB). */
	private static ImageData toImageData(BufferedImage awt) {
		int width = awt.getWidth();
		// The direct palette masks match the 0xRRGGBB layout of getRGB ints, so pixels copy
		// without channel reordering.
		ImageData data = new ImageData(width, awt.getHeight(), 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		int[] row = new int[width];
		for (int y = 0; y < awt.getHeight(); y++) {
			// Reads one row at a time into a reused buffer rather than the whole image at once.
			awt.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++)
				row[x] &= 0xFFFFFF;
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}
}
