/*
 * Exports a list of search results to a tab-separated text file. exec asks for a file name with a
 * save dialog, stores it in fileName, and then runs ExportData under a progress monitor; fileName
 * must be set before ExportData runs. ExportData writes one header row, maps each result to a
 * person according to the main view's current search mode, and passes each person to
 * exportPersonData, which writes one row. sumDonationsByYear groups a person's donations into the
 * twelve year columns used by both the header and the rows, newest year first.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.action.AFileExport;
import eelk.koguja.app.dao.dao.MPersonSwt;
import eelk.koguja.app.dlg.DlgFileDialog;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.dao.MAttribute;
import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.dao.MCitizenship;
import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.dao.MNationality;
import eelk.koguja.lib.dao.MReligion;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomCitizenship;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationWithTypeName;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomNationality;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomReligion;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * saves list to a file. 
 * 
 * Must be run from the UI thread.
 *
 */
public class SeqExport extends Sequence
{


	/**
	 * This sets the size of the array in sumDonationsByYear and its year window, but the header
	 * and exportPersonData each write exactly twelve year columns themselves. All three must
	 * agree, or the donation and attribute columns shift out of line with the header.
	 */
	private static final int EXPORT_YEARS = 12; // number of years of donations to export
	/**
	 * Search hits whose ids mean persons, baptisms, confirmations, weddings, funerals or
	 * donations, depending on the search mode read in ExportData.
	 */
	final List<Result> results;
	/**
	 * Set by exec from the dialog's return value and read by ExportData when it opens the output
	 * stream.
	 */
	String fileName;
	
	public SeqExport(final Shell parent, final List<Result> results)
	{
		super(parent);
		this.results = results;
	}
	

	@Override
	protected SeqResult exec()
	{
		// The filter names and filter extensions are paired by index, so the first name labels
		// "*.txt" and the second labels "*.*".
		final DlgFileDialog dlg = new DlgFileDialog(parent, SWT.SAVE);
        final String[] filterNames = new String[] {
        		Resources.getString("FileDialog.CSVFiles"), 
        		Resources.getString("FileDialog.AllFiles")};
        dlg.setFilterNames(filterNames);
        final String[] filterExtensions = new String[] {"*.txt", "*.*"};
        dlg.setFilterExtensions(filterExtensions);
        dlg.setFileName("export.txt");
        // The dialog returns null when the user cancels, and that case ends the sequence as
        // SeqCancelled without writing anything.
        fileName = dlg.open();
        if (fileName != null)
        {
        	final IRunnableWithProgress r = new IRunnableWithProgress()
        	{
				public void run(final IProgressMonitor p)
				{
					// A total of -1 matches IProgressMonitor.UNKNOWN, so the progress bar shows no
					// fixed length when there is no result list; otherwise each result adds one
					// unit.
					final int len = results == null ? -1 : results.size();
					p.beginTask(Resources.getMsgString("Save.Saving"), len);
					ExportData(p);
					p.done();
				}
        	};
        	// ExportData reports its own errors through SwtExceptionHandler and throws nothing
        	// checked. The sequence therefore counts as completed once this call returns, even if
        	// some rows failed.
        	Operation.run(parent, true, r);
        	return SeqResult.SeqCompleted;
	    }
        else
        	return SeqResult.SeqCancelled;
	}

	
	private void ExportData(final IProgressMonitor p)
	{
		try
		{
			// If the file cannot be created, this throws FileNotFoundException, which is reported
			// with the "Save.File" error text further down, and no rows are written.
			final PrintStream file = new PrintStream(new FileOutputStream(fileName));
			// The mode is read once, so every result in this export is treated as the same kind of
			// record.
			final VMain.SearchMode mode = DlgMain.instance().getVMain().getMode();
			DomPerson person = null;
			
			/* table header */
			file.print(
				Resources.getString("export.lastname") +		"\t" + 
				Resources.getString("export.firstname") +		"\t" +
				Resources.getString("export.maidenname") + 		"\t" +
				Resources.getString("export.code") +			"\t" +
				Resources.getString("export.sex") + 			"\t" + 
				Resources.getString("export.dateofbirth") + 		"\t" +  
				Resources.getString("export.placeofbirth") + 	"\t" + 
				Resources.getString("export.dateofdeath") + 		"\t" +
			
				Resources.getString("export.phone") + 			"\t" + 
				Resources.getString("export.email") +			"\t" +
				
				Resources.getString("export.maritalstatus") + 	"\t" + 
				Resources.getString("export.profession") + 		"\t" +
				Resources.getString("export.nationality") + 		"\t" +
				Resources.getString("export.citizenship") + 		"\t" +
				Resources.getString("export.congregation")+ 		"\t" + 
				Resources.getString("export.religion") + 		"\t" +
				Resources.getString("export.membercard") +  			"\t" +
				Resources.getString("export.book") +  			"\t" +
				Resources.getString("export.page") +  			"\t" +
				Resources.getString("export.comment") +  		"\t" +
				Resources.getString("export.address.street") +  	"\t" +
				Resources.getString("export.address.city") +  	"\t" +
				Resources.getString("export.address.postcode") +  "\t" +
				Resources.getString("export.address.county") +  	"\t" +
				Resources.getString("export.address.country") + 	"\t" +

				Resources.getString("export.spouse") +  			"\t" +
				Resources.getString("export.children") +  		"\t" +
				Resources.getString("export.baptism") +  		"\t" +
				Resources.getString("export.confirmation") +  	"\t" +
				Resources.getString("export.wedding") +  		"\t" + 
				Resources.getString("export.funeral") 
			);
			
			// The year columns run backwards from the last donation year plus one. If getLastYear
			// returns Y, the header shows Y+1, Y, and so on down to Y-10. sumDonationsByYear uses
			// the same base, so index 0 of its array lines up with the first year column.
			final int year = MDonation.getLastYear() + 1;
			file.print(
						"\t" + year +
						"\t" + (year - 1) +
						"\t" + (year - 2) +
						"\t" + (year - 3) +
						"\t" + (year - 4) +
						"\t" + (year - 5) +
						"\t" + (year - 6) +
						"\t" + (year - 7) +
						"\t" + (year - 8) +
						"\t" + (year - 9) +
						"\t" + (year - 10) +
						"\t" + (year - 11));
			
			/* attribute headers */
			for (final DomAttribute attribute: MAttribute.listAttributes())
				file.print("\t" + attribute.getName());
			
			// Ends the header line, which has 31 fixed columns, then the year columns, then one
			// column per attribute.
			file.println();
			
			/* person data */
			for (final Result result: results)
			{
				try
				{
					// Each mode resolves the result id to a person id in its own way. In PERSON
					// mode the id is the person id itself; in the other modes the event or
					// donation record is loaded first and its person reference is followed.
					if (mode.equals(VMain.SearchMode.PERSON))
						person = (DomPerson) MPersonSwt.instance().get(result.getId());
					else if (mode.equals(VMain.SearchMode.BAPTISM))
						person = (DomPerson) MPersonSwt.instance().get(((DomBaptism) MBaptism.instance().get(result.getId())).getPersonId());
					else if (mode.equals(VMain.SearchMode.CONFIRMATION))
						person = (DomPerson) MPersonSwt.instance().get(((DomConfirmation) MConfirmation.instance().get(result.getId())).getPersonId());
					else if (mode.equals(VMain.SearchMode.WEDDING)) {
						// A wedding result gives two rows. The bride is written right here, then
						// person is set to the groom, who is written by the shared call below.
						person = (DomPerson) MPersonSwt.instance().get(((DomWedding) MWedding.instance().get(result.getId())).getBrideId());
						exportPersonData(person, file);
						person = (DomPerson) MPersonSwt.instance().get(((DomWedding) MWedding.instance().get(result.getId())).getGroomId());
					} else if (mode.equals(VMain.SearchMode.FUNERAL))
						person = (DomPerson) MPersonSwt.instance().get(((DomFuneral) MFuneral.instance().get(result.getId())).getPersonId());
					else if (mode.equals(VMain.SearchMode.DONATION))
					{
						// A donation with no person is skipped. It still counts one progress unit,
						// so the monitor's total stays equal to the number of results.
						if (((DomDonation) MDonation.instance().get(result.getId())).getPersonId() == null)
						{
							p.worked(1);
							continue;
						}
						else
							person = (DomPerson) MPersonSwt.instance().get(((DomDonation) MDonation.instance().get(result.getId())).getPersonId());
					}
					exportPersonData(person, file);
					p.worked(1);
				}
				catch (final SQLException e)
				{
					// A failure on one result is reported and the loop moves on to the next
					// result. The failed result does not call p.worked, so the progress bar can
					// end short of its total.
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Load") );
				}
				catch (final ObjectNotFound e)
				{
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("ObjectNotFound") );
				}
			}
			file.close();
		}
		catch (final FileNotFoundException e)
		{
			// These outer handlers catch failures in opening the file or in the header queries,
			// and either one stops the whole export.
			SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Save.File") );
		}
		catch (final SQLException e)
		{
			SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Load") );
		}
	}


	/**
	 * Builds one tab-separated row for a person. Every null field becomes an empty string, so each
	 * row has the same number of columns as the header. The columns must stay in the same order as
	 * the header printed in ExportData.
	 */
	private void exportPersonData(final DomPerson person, final PrintStream out) throws SQLException, ObjectNotFound {
		String lastName, firstName, maidenName, code, sex, birthDate, birthPlace, deathDate,
			phone, email, maritalStatus, profession, nationality, congregation,
			religion, memberCard, book, page, comment,
			street, city, postcode, county, country;
		
		lastName = person.getLastName() !=null ? person.getLastName() : "";
		firstName = person.getFirstName() !=null ? person.getFirstName() : "";
		maidenName = person.getMaidenName() != null ? person.getMaidenName() : "";
		code = person.getCode() != null ? person.getCode() : "";
		sex = "";
		if (person.getSex() != null) 
		{
			// A sex code of 0 is written as male, and any other non-null code is written as
			// female.
			if (person.getSex().intValue() == 0)
				sex = Resources.getString("export.sex.male");
			else
				sex = Resources.getString("export.sex.female");
		}
		// Joins the birth date with an optional fuzzy end date using a hyphen. For example, a date
		// D with fuzzy end E becomes "D-E", and D alone stays "D".
		birthDate = 
			(person.getBirthDate() != null ? person.getBirthDate().toString() : "") +
			(person.getBirthDateFuzzyEnd() != null ? "-" + String.valueOf(person.getBirthDateFuzzyEnd()) : "");
		birthPlace = person.getBirthPlace() != null ? person.getBirthPlace() : "";
		deathDate = 
			(person.getDeathDate() != null ? person.getDeathDate().toString() : "") + 
			(person.getDeathDateFuzzyEnd() != null ? "-" + String.valueOf(person.getDeathDateFuzzyEnd()) : "");
		phone = person.getPhone() != null ? person.getPhone() : "";
		email = person.getEmail() != null ? person.getEmail() : "";
		
		// Codes 0 to 4 map to single, married, divorced, widow and common-law, and any other code
		// is written as an empty cell.
		final Integer maritalStatusID = person.getMaritalStatus();
		maritalStatus = "";
		if (maritalStatusID != null) 
			switch (maritalStatusID.intValue())
		{
			case 0:
				maritalStatus = Resources.getString("export.maritalStatus.single");
				break;
				
			case 1:
				maritalStatus = Resources.getString("export.maritalStatus.married");
				break;
				
			case 2:
				maritalStatus = Resources.getString("export.maritalStatus.divorced");
				break;
				
			case 3:
				maritalStatus = Resources.getString("export.maritalStatus.widow");
				break;
				
			case 4:
				maritalStatus = Resources.getString("export.maritalStatus.commonlaw");
				break;
				
			default:
				maritalStatus = "";
				break;
		}
		
		profession = person.getProfession() !=null ? person.getProfession() : "";

		DomNationality dnationality = null;
		if (person.getNationalityId() != null)
			dnationality = (DomNationality) MNationality.instance().get(person.getNationalityId());
		nationality = dnationality != null ? dnationality.getName() : "";
		
		// Citizenship and congregation are looked up by person id through MPersonSwt, not read
		// from fields on the person. Each lookup is skipped when it returns null.
		final Integer citizenshipId = MPersonSwt.instance().getCitizenshipId(person.getId());
		DomCitizenship dCitizenship = null;
		if (citizenshipId != null) 
			dCitizenship = (DomCitizenship) MCitizenship.instance().get(citizenshipId);
		String citizenship = dCitizenship != null ? dCitizenship.getName() : "";
		
		final Integer congregationId = MPersonSwt.instance().getCongregation(person.getId());
		DomCongregation dcongregation = null;
		if (congregationId != null) 
			dcongregation = (DomCongregation) MCongregation.instance().get(congregationId);
		congregation = dcongregation != null ? dcongregation.getName() : "";
		
		DomReligion dreligion = null;
		if (person.getReligionId() != null)
			dreligion = (DomReligion) MReligion.instance().get(person.getReligionId());
		religion = dreligion != null ? dreligion.getName() : "";
		
		memberCard = person.getMembercard() !=null ? person.getMembercard() : "";
		book = person.getBook() !=null ? person.getBook() : "";
		page = person.getPage() !=null ? person.getPage() : "";
		// Carriage returns and line feeds become spaces, so a multi-line comment cannot break the
		// one-line-per-person layout.
		comment = Util.d(person.getComment()).replace('\r', ' ').replace('\n', ' ');
		
		street = "";
		city = "";
		postcode = "";
		county = "";
		country = "";
		DomAddress address;
		// Only the person's active address is exported. The house number is added after the street
		// with a space, so street "S" and house "5" give "S 5".
		address = MPersonSwt.instance().getPersonsActiveAddress(person.getId());
		if (address != null) {
			street = address.getStreet() != null ?  address.getStreet() : "";
			street += address.getHouse() != null ? " " + address.getHouse() : "";
			city = address.getCity() != null ? address.getCity() : "";
			postcode = address.getPostcode() != null ? address.getPostcode() : "";
			county = address.getCounty() != null ? address.getCounty() : "";
			country = address.getCountry() != null ? address.getCountry() : "";
		}
		
		final List<DomPerson> dchildren = MPersonSwt.instance().getChildren(person.getId());
		StringBuilder children = new StringBuilder();
		for (DomPerson dchild : dchildren)
			children.append(dchild.getLastName()).append(" ").append(dchild.getFirstName()).append(", ");
		// Removes the trailing ", ". For example, two children give "A B, C D, " and become "A B,
		// C D". With no children the builder is empty and stays empty.
		if (children.length() > 2) children = new StringBuilder(children.substring(0, children.length() - 2));
		
		// Each event column follows the same "date-fuzzydate" format as the birth date, and is
		// empty when the person has no such event.
		DomBaptism dbaptism = MBaptism.getBaptismForPerson(person.getId());
		final String baptism = dbaptism != null
			?	(dbaptism.getEventDate() != null ? dbaptism.getEventDate().toString() : "") +
				(dbaptism.getEventFuzzyDate() != null ? "-" + dbaptism.getEventFuzzyDate().toString() : "")
			: "";
		
		DomConfirmation dconfirmation = MConfirmation.getConfirmationForPerson(person.getId());
		final String confirmation = dconfirmation != null
		?	(dconfirmation.getEventDate() != null ? dconfirmation.getEventDate().toString() : "") +
			(dconfirmation.getEventFuzzyDate() != null ? "-" + dconfirmation.getEventFuzzyDate().toString() : "")
		: "";
		
		DomWedding dwedding = MWedding.getWeddingForPerson(person.getId());
		final String wedding = dwedding != null
		?	(dwedding.getEventDate() != null ? dwedding.getEventDate().toString() : "") +
			(dwedding.getEventFuzzyDate() != null ? "-" + dwedding.getEventFuzzyDate().toString() : "")
		: "";
		
		DomFuneral dfuneral = MFuneral.instance().getFuneralForPerson(person.getId());
		final String funeral = dfuneral != null
		?	(dfuneral.getEventDate() != null ? dfuneral.getEventDate().toString() : "") + 
			(dfuneral.getEventFuzzyDate() != null ? "-" + dfuneral.getEventFuzzyDate().toString() : "")
		: "";
		
		DomPerson dspouse = MPersonSwt.instance().getSpouse(person.getId());
		final String spouse = dspouse != null ? (dspouse.getLastName() + " " + dspouse.getFirstName() ) : "";
		/* donations **/
		final BigDecimal donationsSums[] = sumDonationsByYear(MDonation.listMyDonations(person.getId()));
		final String donations[] = new String[12]; 
		for (int i = 0; i < 12; i++)
			donations[i] = (donationsSums[i] != null ? ("" + Math.round(donationsSums[i].doubleValue())) : "");
		
		/* attributes */
		final Hashtable<Integer, Boolean> attributes = new Hashtable<Integer, Boolean>();
		// The person's attributes go into a map keyed by attribute id. The map is used below to
		// test membership for each attribute in the list.
		final List<DomAttribute> dattributes = MPersonSwt.getAttributes(person.getId());
		for (final DomAttribute attribute: dattributes)
			attributes.put(attribute.getId(), true);
		
		/* print all this to file */
		
		out.print(
			lastName + "\t" +  
			firstName + "\t" +  
			maidenName + "\t" +  
			code + "\t" + 			// code
			sex + "\t" + 
			birthDate + "\t" +  
			birthPlace + "\t" + 
			deathDate + "\t" +
			
			phone + "\t" + 
			email + "\t" + 
			
			maritalStatus + "\t" +  
			profession + "\t" + 
			nationality + "\t" + 
			citizenship + "\t" + 
			congregation + "\t" + 
			religion + "\t" + 
			memberCard + "\t" + 
			book + "\t" + 
			page + "\t" + 
			comment + "\t" + 
			street + "\t" + 
			city + "\t" + 
			postcode + "\t" + 
			county + "\t" + 
			country + "\t" + 
			
			spouse + "\t" + 
			children + "\t" + 
			baptism + "\t" + 
			confirmation + "\t" + 
			wedding + "\t" +
			funeral
			);
		/* data -> total donations done each year */
		for (final String donation : donations)
			out.print("\t" + donation);
		
		/* attributes -> has / has not */
		for (final DomAttribute attribute: MAttribute.listAttributes())
			out.print("\t" + (attributes.get(attribute.getId()) != null ? Resources.getString("export.hasAttribute") : ""));
		// The attribute cells come from the same MAttribute.listAttributes call the header used,
		// so each mark lands under its attribute's name. This line then ends the row.
		out.println();
	}

	
	/**
	 * Adds up the amounts per calendar year. Slot i holds the year currentYear - i, and only years
	 * greater than currentYear - 12 and at most currentYear are counted. For example, a donation
	 * in year currentYear - 3 goes into slot 3, which is the fourth year column. Donations outside
	 * that window, or with a null amount, are ignored.
	 */
	private BigDecimal [] sumDonationsByYear(final List<DomDonationWithTypeName> donations) throws NumberFormatException, SQLException
	{
		final java.math.BigDecimal[] result = new BigDecimal[EXPORT_YEARS];
		final Calendar cal = Calendar.getInstance();
		// This must match the year base used for the header in ExportData, so that slot indexes
		// line up with the header years.
		int currentYear = MDonation.getLastYear() + 1;
		for (final Iterator<DomDonationWithTypeName> i = donations.iterator(); i.hasNext();)
		{
			final DomDonationWithTypeName donation = i.next();
			cal.setTime(donation.getDonationDate());
			if (currentYear - EXPORT_YEARS < cal.get(Calendar.YEAR) && cal.get(Calendar.YEAR) <= currentYear)
				if (donation.getAmount() != null)
				{
					// The first amount in a year becomes the slot's value, and later amounts in
					// that year are added to it with BigDecimal.add.
					if (result[ currentYear - cal.get(Calendar.YEAR)] != null)
						result[ currentYear - cal.get(Calendar.YEAR)] = result[ currentYear - cal.get(Calendar.YEAR)].add(donation.getAmount());
					else
						result[ currentYear - cal.get(Calendar.YEAR)] = donation.getAmount();
				}
		}
		return result;
	}


}
