package eelk.koguja.app.view;

import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VDonationResult extends VResult {

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */

	public VDonationResult(Composite parent, int style) {
		super(parent, style);
	}

	public VDonationResult(Composite parent) {
		this(parent, SWT.NONE);
	}
	/**
	 * The order here defines the column indices used by getColumnLabel and getSortValue; change
	 * all three together.
	 */
	@Override
	protected String[] getColumns() {
		return new String[] {
				Resources.getString("VDonationResult.colDocNr"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colName"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colFirstName"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colGroupName"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colType"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colCongregation"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colTotal"), //$NON-NLS-1$
				Resources.getString("VDonationResult.colDonationDate") }; //$NON-NLS-1$
	}

	/**
	 * Tagastab tulemuse veeru kuvatava teksti.
	 * 
	 * 0 - dokumendi nr 1 - perenimi 2 - eesnimi 3 - grupinimi 4 - toetuse
	 * liik 5 - koguduse nimi 6 - summa 7 - kuupäev
	 * 
	 * @param column - veeru järjekorranumber alates nullist
	 */
	@Override
	public String getColumnLabel(Object o, int column) {

		String res = ""; //$NON-NLS-1$

		if (o == null) {
			return res;
		}

		// Rows must be DonationResult instances, or this cast throws.
		DonationResult result = (DonationResult) o;

		// An unknown column index leaves the empty string.
		switch (column) {
			case 0 :
				res = result.docNr;
				break;
			case 1 :
				res = result.lastName;
				break;
			case 2 :
				res = result.firstName;
				break;
			case 3 :
				res = result.group;
				break;
			case 4 :
				res = result.type;
				break;
			case 5 :
				res = result.congregation;
				break;

			case 6 :
				// A null amount leaves the cell empty; otherwise the currency symbol for the row's
				// date is appended, e.g. "12.50 kr".
				if (result.amount != null) {
					res = String.valueOf(result.amount) + " " + Currencies.getCurrencySymbol(result.date); //$NON-NLS-1$
				}
				break;

			case 7 :
				res = Util.dateToStr(result.date);
				break;
		}

		return res;
	}

	/**
	 * Tagastab tulemuste veergude sorteerija. Summa veerg sorteeritakse
	 * eurodesse teisendatult.
	 */
	@Override
	protected AbstractSorter getSorter() {
		return new AbstractSorter() {
			@Override
			public Comparable getSortValue(Object o, int column) {
				if (o == null) {
					return null;
				}
				DonationResult donationResult = (DonationResult) o;

				switch (column) {

					case 0 :
						// doc_nr
						return donationResult.docNr;

					case 1 :
						return donationResult.lastName;

					case 2 :
						return donationResult.firstName;

					case 3 :
						return donationResult.group;

					case 4 :
						return donationResult.type;

					case 5 :
						return donationResult.congregation;

					case 6 :
						// Null amounts sort as null, and their order is left to AbstractSorter.
						if (donationResult.amount == null) {
							return null;
						}
						// summa sorteeritakse vastavalt konteksti valuutale
						if (Currencies.getCurrencySymbol(donationResult.date).equals("kr")) { //$NON-NLS-1$
							// vana valuuta sorteerimisel konverteerime uueks
							return Currencies.getEekInEur(donationResult.amount).doubleValue();
						}
						// siin kasutame veerus uut valuutat
						return donationResult.amount.doubleValue();

					case 7 :
						// The date itself is returned rather than its display text, so it sorts by
						// date and not by string.
						return donationResult.date;

					default :
						return null;
				}
			}
		};
	}

	/* Vaade tegeleb vaid toetuste otsingutulemuste kuvamisega. */
	@Override
	public SearchMode getMode() {
		return SearchMode.DONATION;
	}

}
