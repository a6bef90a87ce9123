/*
 * Exports the current congregation's donations to a semicolon-separated INF4 file. exec first asks
 * for a target file, and saveFile then runs a progress operation that loads the congregation, its
 * INF4 donations and its address through three shared services. It writes a block of header lines
 * and then one line per donation. A one-element flag shared with that operation records whether
 * loading or writing failed. exec turns the flag into SeqFailed, or shows the file name on
 * success.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgFileDialog;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AddressLookupService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DonationPreviewService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class SeqReportDonationINF4 extends Sequence {
	private static final Logger logger = LogManager
			.getLogger(SeqReportDonationINF4.class);
	/**
	 * Created on the first getFileName call and reused for later exports by the same instance.
	 */
	private DlgFileDialog fileDialog;

	/**
	 * These services are static, so every instance of this sequence shares the same three service
	 * objects.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();
	private static final DonationPreviewService donationPreviewService = new DonationPreviewService();
	private static final AddressLookupService addressLookupService = new AddressLookupService();

	public SeqReportDonationINF4(Shell parent) {
		super(parent);
	}

	/**
	 * A null file name means the user cancelled, and nothing is written. A failed save returns
	 * SeqFailed without the information dialog, because the error has already been reported inside
	 * saveFile.
	 */
	protected SeqResult exec() {
		String fileName = getFileName();
		if (fileName == null)
			return SeqResult.SeqCancelled;
		if (!saveFile(fileName))
			return SeqResult.SeqFailed;
		GuiUtil.informationDialog(parent, "report.donations.result", fileName);
		return SeqResult.SeqCompleted;
	}

	private boolean saveFile(final String fileName) {
		// A one-element array, because the anonymous runnable can only capture effectively final
		// locals. It starts true, so only the three catch blocks below can clear it.
		final boolean[] saveSucceeded = { true };
		Operation.run(parent, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException,
					InterruptedException {
				// Four work units: one each after the congregation, the donation list and the
				// address are loaded, and one after the file is written.
				p.beginTask(Resources.getMsgString("Report.Donation.Create"),
						4);
				try {
					int congId = Configuration.requireCongregationId();
					ServiceResult<DomCongregation> congregationResult = congregationAdminService
							.getCongregation(congId);
					// A failed lookup becomes ObjectNotFound so that it lands in the load-error
					// handler below.
					if (congregationResult.isFailure()) {
						throw new ObjectNotFound(congId);
					}
					DomCongregation congregation = congregationResult.getValue();
					p.worked(1);
					ServiceResult<List<DomDonation>> donationsResult = donationPreviewService
							.listINF4ReportDonations(congregation.getId());
					if (donationsResult.isFailure()) {
						// A service failure is rewrapped as SQLException with the original message
						// and cause, so it shares the load-error catch.
						throw new SQLException(
								donationsResult.getError().getMessage(),
								donationsResult.getError().getCause());
					}
					List<DomDonation> lstDonations = donationsResult
							.getValue();
					p.worked(1);

					DomAddress address;
					// A congregation without an address gets an empty DomAddress, so the header
					// still has all of its lines.
					if (congregation.getAddressId() == null) {
						address = new DomAddress();
					} else {
						ServiceResult<DomAddress> addressResult = addressLookupService
								.getAddress(congregation.getAddressId());
						if (addressResult.isFailure()) {
							throw new SQLException(
									addressResult.getError().getMessage(),
									addressResult.getError().getCause());
						}
						address = addressResult.getValue();
					}
					p.worked(1);
					// The file is encoded as ISO-8859-15. OutputStreamWriter replaces characters
					// that this charset cannot encode instead of throwing.
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(
							new FileOutputStream(fileName), Charset
									.forName("ISO-8859-15")));
					// Each header line is padded with two semicolons and ends in CRLF, like every
					// other line in the file.
					pw.write(Resources.getString("report.donations.inf4")
							+ ";;\r\n");
					pw.write(Util.d(address.getComment()) + ";;\r\n");
					pw.write(Util.d(congregation.getName()) + ";;\r\n");
					pw.write(Util.d(address.toString()) + ";;\r\n"); // address
					// All spaces are stripped from the phone number, so "12 34" is written as
					// "1234".
					pw.write(Util.d(address.getPhone()).replace(" ", "") + ";;\r\n"); // kontakttel
					pw.write(Util.d(congregation.getEMail()) + ";;\r\n"); // epost
					ServiceResult<Integer> lastYearResult = donationPreviewService
							.getLastDonationYear();
					// If the last donation year cannot be read, 0 is written instead of aborting
					// the export.
					int lastYear = lastYearResult.isSuccess()
							? lastYearResult.getValue()
							: 0;
					pw.write(Util.d(String.valueOf(lastYear)) + ";;\r\n");
					pw.write(Resources.getString("report.donations.columnheadersline")
							+ "\r\n");
					DecimalFormat decimalFormat = createDecimalFormat();

					for (DomDonation d : lstDonations) {
						String line = d.getINF4Line(decimalFormat);
						// A donation whose getINF4Line returns null is left out of the file.
						if (line != null)
							pw.write(line + "\r\n");
					}
					pw.close();
					p.worked(1);
					p.done();
				} catch (IOException ex) {
					// Every catch clears the flag, ends the monitor and reports through
					// SwtExceptionHandler. IO errors, including failure to open the file, use the
					// Save.File message, and load errors use Load.
					saveSucceeded[0] = false;
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger,
							Resources.getErrString("Save.File"));
				} catch (SQLException ex) {
					saveSucceeded[0] = false;
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger,
							Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					saveSucceeded[0] = false;
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger,
							Resources.getErrString("Load"));
				}
			}
		});
		return saveSucceeded[0];
	}

	private String getFileName() {
		if (fileDialog == null) {
			fileDialog = new DlgFileDialog(parent, SWT.SAVE);
			fileDialog.setFilterNames(new String[] {
					Resources.getString("FileDialog.CSVFiles"),
					Resources.getString("FileDialog.AllFiles") });
			// Extensions pair with the filter names by index: CSV files first, then all files.
			final String EXT_CSV_FILES = "*.csv";
			final String EXT_ALL_FILES = "*.*";
			fileDialog.setFilterExtensions(new String[] { EXT_CSV_FILES,
					EXT_ALL_FILES });
			fileDialog.setFileName("inf4.csv");
		}
		// exec treats a null result from this call as cancellation.
		return fileDialog.open();
	}

	/**
	 * The pattern "0.00" always gives two decimals with '.' as the separator, whatever the default
	 * locale: 1234.5 is formatted as "1234.50".
	 */
	private DecimalFormat createDecimalFormat() {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		return new DecimalFormat("0.00", decimalFormatSymbols);
	}

}
