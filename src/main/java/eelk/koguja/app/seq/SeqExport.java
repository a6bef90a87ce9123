/*
 * Exports the people behind the current search results to a tab-separated text file chosen in a
 * save dialog. exec asks for the file name, then runs ExportData under a progress monitor.
 * ExportData writes one header line, resolves each result to a person according to the active
 * search mode, and calls exportPersonData, which gathers every column before printing one line.
 * sumDonationsByYear fills the per-year donation columns. The header and the rows must list the
 * same columns in the same order, including the attribute columns that come from listAttributes.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.action.AFileExport;
import eelk.koguja.app.dlg.DlgFileDialog;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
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
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.AttributeAdminService;
import eelk.koguja.lib.service.BaptismPreviewService;
import eelk.koguja.lib.service.ConfirmationPreviewService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DonationPreviewService;
import eelk.koguja.lib.service.FuneralPreviewService;
import eelk.koguja.lib.service.PersonEditLoadResult;
import eelk.koguja.lib.service.PersonLoadService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.PersonReferenceDataService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingPreviewService;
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
 * Only exec reads fileName and results, and ExportData runs only after a file name has been
 * chosen, so it never opens a null path.
 */
public class SeqExport extends Sequence {
	
	/**
	 * Width of the donation block. The header in ExportData spells out twelve year columns (year
	 * down to year-11) by hand, so changing this value also means changing that header.
	 */
	private static final int EXPORT_YEARS = 12;
	/**
	 * The services are static, so every export shares the same instances. Each call returns a
	 * ServiceResult that is checked with isSuccess or isFailure before getValue is used.
	 */
	private static final PersonReadService personReadService = new PersonReadService();
	private static final PersonLoadService personLoadService = new PersonLoadService();
	private static final AttributeAdminService attributeAdminService = new AttributeAdminService();
	private static final PersonReferenceDataService personReferenceDataService = new PersonReferenceDataService();
	private static final BaptismPreviewService baptismPreviewService = new BaptismPreviewService();
	private static final ConfirmationPreviewService confirmationPreviewService = new ConfirmationPreviewService();
	private static final WeddingPreviewService weddingPreviewService = new WeddingPreviewService();
	private static final FuneralPreviewService funeralPreviewService = new FuneralPreviewService();
	private static final DonationPreviewService donationPreviewService = new DonationPreviewService();

	/**
	 * The list of search hits to export. Each id is read according to the SearchMode that is
	 * active when ExportData runs.
	 */
	final List<Result> results;
	/**
	 * Set by exec from the dialog and read by ExportData on the progress runnable, so it must be
	 * assigned before Operation.run is called.
	 */
	String fileName;

	/**
	 * The list is kept as given. ExportData walks it later, so the caller should not change it
	 * while an export is running.
	 */
	public SeqExport(Shell parent, List<Result> results) {
		super(parent);
		this.results = results;
	}

	@Override
	protected SeqResult exec() {
		// SWT.SAVE makes this a save dialog. The filter and default name suggest a .txt file,
		// although the content is tab-separated.
		DlgFileDialog dlg = new DlgFileDialog(parent, SWT.SAVE);
		dlg.setFilterNames(new String[]{Resources.getString("FileDialog.CSVFiles"), Resources.getString("FileDialog.AllFiles")});
		dlg.setFilterExtensions(new String[]{"*.txt", "*.*"});
		dlg.setFileName("export.txt");
		// open returns null when the user cancels, which exec reports as SeqCancelled without
		// writing anything.
		fileName = dlg.open();

		if (fileName != null) {
			IRunnableWithProgress r = new IRunnableWithProgress() {
				public void run(IProgressMonitor p) {
					// A null list is reported to the monitor as -1 total work. Otherwise each
					// result adds one unit through p.worked in ExportData.
					int len = results == null ? -1 : results.size();
					p.beginTask(Resources.getMsgString("Save.Saving"), len);
					ExportData(p);
					p.done();
				}
			};
			
			// The export runs inside Operation.run with the runnable above. Errors are reported
			// inside ExportData, so this call returns normally in those cases.
			Operation.run(parent, true, r);
			// SeqCompleted is returned once the operation has run, even if some rows were skipped
			// because of per-person errors.
			return SeqResult.SeqCompleted;
		} else
			return SeqResult.SeqCancelled;
	}

	/**
	 * Writes the header, then one or two lines per result. Errors for a single result are reported
	 * and the loop moves on to the next result. A failure to open the file, or to list attributes
	 * for the header, stops the whole export.
	 */
	private void ExportData(IProgressMonitor p) {
		
		try {
				
			// FileOutputStream replaces any existing file with the chosen name. A
			// FileNotFoundException here is caught at the bottom and reported as a save error.
			PrintStream file = new PrintStream(new FileOutputStream(fileName));
			// The mode is read once from the main view, so every result in this export is
			// interpreted the same way.
			SearchMode mode = DlgMain.instance().getVMain().getMode();
			DomPerson person = null;
			
			// Column names for the fixed person fields, in exactly the order that exportPersonData
			// prints its values.
			file.print(
					Resources.getString("export.lastname") + "\t" + 
					Resources.getString("export.firstname") + "\t" +
					Resources.getString("export.maidenname") + "\t" +
					Resources.getString("export.code") + "\t" + 
					Resources.getString("export.sex") + "\t" +
					Resources.getString("export.dateofbirth") + "\t" +
					Resources.getString("export.placeofbirth") + "\t" +
					Resources.getString("export.dateofdeath") + "\t" +
					Resources.getString("export.phone") + "\t" +
					Resources.getString("export.email") + "\t" +
					Resources.getString("export.maritalstatus") + "\t" +
					Resources.getString("export.profession") + "\t" +
					Resources.getString("export.nationality") + "\t" +
					Resources.getString("export.citizenship") + "\t" +
					Resources.getString("export.congregation") + "\t" + 
					Resources.getString("export.religion") + "\t" +
					Resources.getString("export.membercard") + "\t" +
					Resources.getString("export.book") + "\t" +
					Resources.getString("export.page") + "\t" +
					Resources.getString("export.comment") + "\t" +
					Resources.getString("export.address.street") + "\t" +
					Resources.getString("export.address.city") + "\t" +
					Resources.getString("export.address.postcode") + "\t" +
					Resources.getString("export.address.county") + "\t" +
					Resources.getString("export.address.country") + "\t" +
					Resources.getString("export.spouse") + "\t" +
					Resources.getString("export.children") + "\t" +
					Resources.getString("export.baptism") + "\t" +
					Resources.getString("export.confirmation") + "\t" +
					Resources.getString("export.wedding") + "\t" +
					Resources.getString("export.funeral")
				);

			// The newest donation column is the year after the last donation year when the service
			// succeeds, otherwise the current calendar year. sumDonationsByYear repeats this
			// calculation, so both must give the same year for the headers to line up with the
			// sums.
			ServiceResult<Integer> yearResult = donationPreviewService.getLastDonationYear();
			int year = yearResult.isSuccess() ? yearResult.getValue() + 1 : Calendar.getInstance().get(Calendar.YEAR);
			// Twelve year headers, newest first. If year is Y, the columns read Y, Y-1 … Y-11,
			// matching array indexes 0 to 11 in sumDonationsByYear.
			file.print("\t" + year + 
					"\t" + (year-1) + 
					"\t" + (year-2) + 
					"\t" + (year-3) + 
					"\t" + (year-4) + 
					"\t" + (year-5) + 
					"\t" + (year-6) + 
					"\t" + (year-7) + 
					"\t" + (year-8) + 
					"\t" + (year-9) + 
					"\t" + (year-10) + 
					"\t" + (year-11) 
				);
			
			// One header column per attribute, named in list order. exportPersonData calls
			// listAttributes again and prints its markers in that order, so both calls must return
			// the same sequence.
			ServiceResult<List<DomAttribute>> attributesResult = attributeAdminService.listAttributes();
			if (attributesResult.isFailure()) {
				throw new SQLException(attributesResult.getError().getMessage(), attributesResult.getError().getCause());
			}
			for (DomAttribute attribute : attributesResult.getValue()) {
				file.print("\t" + attribute.getName());
			}
			
			// Ends the header line. Every data line printed by exportPersonData also ends with
			// println, so there is one record per line.
			file.println();
			
			// The person variable declared above is reused across iterations. Each mode branch
			// assigns it before the shared exportPersonData call at the end of the try block.
			for (Result result : results) {
				try {
					
					// Vyber zobrazene osoby
					if (mode.equals(SearchMode.PERSON)) 
						person = loadPerson(result.getId());
					else if (mode.equals(SearchMode.BAPTISM)) {
						// Baptism, confirmation, wedding, funeral and donation hits carry the id
						// of the event record, so the event is loaded first and its person id is
						// then used to load the person.
						ServiceResult<DomBaptism> bResult = baptismPreviewService.loadBaptism(result.getId());
						if (bResult.isFailure()) {
							throw new SQLException(bResult.getError().getMessage(), bResult.getError().getCause());
						}
						person = loadPerson(bResult.getValue().getPersonId());
					} else if (mode.equals(SearchMode.CONFIRMATION)) {
						ServiceResult<DomConfirmation> cResult = confirmationPreviewService.loadConfirmation(result.getId());
						if (cResult.isFailure()) {
							throw new SQLException(cResult.getError().getMessage(), cResult.getError().getCause());
						}
						person = loadPerson(cResult.getValue().getPersonId());
					} else if (mode.equals(SearchMode.WEDDING)) {
						ServiceResult<DomWedding> wResult = weddingPreviewService.loadWedding(result.getId());
						if (wResult.isFailure()) {
							throw new SQLException(wResult.getError().getMessage(), wResult.getError().getCause());
						}
						// A wedding produces two lines. The bride is exported here, and the groom
						// is exported by the shared call below. If the groom fails to load, the
						// bride's line has already been written.
						person = loadPerson(wResult.getValue().getBrideId());
						exportPersonData(person, file);
						// The groom now occupies person, so the common exportPersonData call after
						// the branches writes the second line.
						person = loadPerson(wResult.getValue().getGroomId());
					} else if (mode.equals(SearchMode.FUNERAL)) {
						ServiceResult<DomFuneral> fResult = funeralPreviewService.loadFuneral(result.getId());
						if (fResult.isFailure()) {
							throw new SQLException(fResult.getError().getMessage(), fResult.getError().getCause());
						}
						person = loadPerson(fResult.getValue().getPersonId());
					} else if (mode.equals(SearchMode.DONATION)) {
						ServiceResult<DomDonation> dResult = donationPreviewService.loadDonation(result.getId());
						if (dResult.isFailure()) {
							throw new SQLException(dResult.getError().getMessage(), dResult.getError().getCause());
						}
						// A donation without a linked person writes no line. It still counts as
						// one unit of progress, so the monitor reaches its total.
						if (dResult.getValue().getPersonId() == null) {
							p.worked(1);
							continue;
						}
						person = loadPerson(dResult.getValue().getPersonId());
					}
					
					// In a mode not covered by the branches above, person keeps the value from the
					// previous result, or stays null on the first result.
					exportPersonData(person, file);
					// Progress advances only after a successful export. A result that throws below
					// reports its error without calling worked.
					p.worked(1);
					
				} catch (SQLException e) {
					// Per-result errors are reported and the loop continues with the next result.
					// Because exportPersonData prints only after all its lookups succeed, a failed
					// person leaves no partial line.
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Load"));
				} catch (ObjectNotFound e) {
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("ObjectNotFound"));
				}
			}
			
			// Reached only when the loop finishes without a FileNotFoundException or a
			// header-stage SQLException.
			file.close();
		
		} catch (FileNotFoundException e) {
			// Raised when the chosen path cannot be opened for writing. Nothing has been written
			// at that point.
			SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Save.File"));
		} catch (SQLException e) {
			SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(AFileExport.class), Resources.getErrString("Load"));
		} 
	}

	/**
	 * Unwraps a failed result so callers can catch the original exception type. A SQLException or
	 * ObjectNotFound cause is rethrown as is. Any other failure, including one with no error
	 * object, becomes a SQLException with the service message or a fixed fallback text.
	 */
	private DomPerson loadPerson(Integer personId) throws SQLException, ObjectNotFound {
		ServiceResult<PersonEditLoadResult> result = personLoadService.loadPersonEditData(personId);
		if (result.isFailure()) {
			Throwable cause = result.getError() == null ? null : result.getError().getCause();
			if (cause instanceof SQLException sqlException) {
				throw sqlException;
			}
			if (cause instanceof ObjectNotFound objectNotFound) {
				throw objectNotFound;
			}
			throw new SQLException(
					result.getError() == null ? "Failed to load person for export." : result.getError().getMessage(),
					cause);
		}
		return result.getValue().getPerson();
	}
	
	/**
	 * Collects every column value first and prints one tab-separated line only at the end. Any
	 * lookup that throws therefore leaves the file untouched for this person. Null text fields
	 * become empty strings, so the column count never changes.
	 */
	private void exportPersonData(DomPerson person, PrintStream out) throws SQLException, ObjectNotFound {
		
		String lastName = person.getLastName() != null ? person.getLastName() : "";
		String firstName = person.getFirstName() != null ? person.getFirstName() : "";
		String maidenName = person.getMaidenName() != null ? person.getMaidenName() : "";
		String code = person.getCode() != null ? person.getCode() : "";
		// Sex code 0 is exported as the male label and any other non-null code as the female
		// label. A null code leaves the column empty.
		String sex = "";
		if (person.getSex() != null)
			if (person.getSex() == 0)
				sex = Resources.getString("export.sex.male");
			else
				sex = Resources.getString("export.sex.female");
		// A fuzzy end date is appended after a dash, giving "start-end". If only the end is known,
		// the value begins with "-".
		String birthDate = (person.getBirthDate() != null ? person.getBirthDate().toString() : "") + 
				(person.getBirthDateFuzzyEnd() != null ? "-" + person.getBirthDateFuzzyEnd() : "");
		String birthPlace = person.getBirthPlace() != null ? person.getBirthPlace() : "";
		String deathDate = (person.getDeathDate() != null ? person.getDeathDate().toString() : "") + 
				(person.getDeathDateFuzzyEnd() != null ? "-" + person.getDeathDateFuzzyEnd() : "");
		String phone = person.getPhone() != null ? person.getPhone() : "";
		String email = person.getEmail() != null ? person.getEmail() : "";
		Integer maritalStatusID = person.getMaritalStatus();
		String maritalStatus = "";
		
		// Only the five known marital-status constants map to labels. Any other code, or null,
		// gives an empty column.
		if (maritalStatusID != null)
			switch (maritalStatusID) {
				case DomPerson.SINGLE:
					maritalStatus = Resources.getString("export.maritalStatus.single");
					break;
				case DomPerson.MARRIED:
					maritalStatus = Resources.getString("export.maritalStatus.married");
					break;
				case DomPerson.DIVORCED:
					maritalStatus = Resources.getString("export.maritalStatus.divorced");
					break;
				case DomPerson.WIDOW:
					maritalStatus = Resources.getString("export.maritalStatus.widow");
					break;
				case DomPerson.COMMONLAW:
					maritalStatus = Resources.getString("export.maritalStatus.commonlaw");
					break;
				default:
					maritalStatus = "";
					break;
			}
		
		String profession = person.getProfession() != null ? person.getProfession() : "";
		// Nationality, religion and congregation lookups that fail or find no match give an empty
		// column instead of an error. The citizenship id, address, children, spouse, donations and
		// attributes throw on failure.
		DomNationality dnationality = null;
		if (person.getNationalityId() != null) {
			ServiceResult<List<DomNationality>> nationalitiesResult = personReferenceDataService.listNationalities();
			if (nationalitiesResult.isSuccess())
				for (DomNationality nationalityObj : nationalitiesResult.getValue())
					if (nationalityObj.getId() == person.getNationalityId()) {
						dnationality = nationalityObj;
						break;
					}
		}
		String nationality = dnationality != null ? dnationality.getName() : "";
		
		// Citizenship is not stored on DomPerson, so its id is fetched separately and matched
		// against the reference list.
		ServiceResult<Integer> citizenshipIdResult = personReadService.getCitizenshipId(person.getId());
		if (citizenshipIdResult.isFailure()) {
			throw new SQLException(
					citizenshipIdResult.getError() == null ? "Failed to load citizenship for export." : citizenshipIdResult.getError().getMessage(),
					citizenshipIdResult.getError() == null ? null : citizenshipIdResult.getError().getCause());
		}
		Integer citizenshipId = citizenshipIdResult.getValue();
		DomCitizenship dCitizenship = null;
		if (citizenshipId != null) {
			ServiceResult<List<DomCitizenship>> citizenshipsResult = personReferenceDataService.listCitizenships();
			if (citizenshipsResult.isSuccess())
				for (DomCitizenship citizenshipObj : citizenshipsResult.getValue())
					if (citizenshipObj.getId() == citizenshipId) {
						dCitizenship = citizenshipObj;
						break;
					}
		}
		String citizenship = dCitizenship != null ? dCitizenship.getName() : "";
		
		ServiceResult<Integer> congregationIdResult = personReadService.getCongregationId(person.getId());
		if (congregationIdResult.isFailure()) {
			throw new SQLException(
					congregationIdResult.getError() == null ? "Failed to load congregation for export." : congregationIdResult.getError().getMessage(),
					congregationIdResult.getError() == null ? null : congregationIdResult.getError().getCause());
		}
		Integer congregationId = congregationIdResult.getValue();
		DomCongregation dcongregation = null;
		if (congregationId != null) {
			// A new CongregationAdminService is created for each exported person instead of using
			// a shared static instance.
			ServiceResult<DomCongregation> dcongResult = new CongregationAdminService().getCongregation(congregationId);
			if (dcongResult.isSuccess())
				dcongregation = dcongResult.getValue();
		}
		String congregation = dcongregation != null ? dcongregation.getName() : "";
		
		DomReligion dreligion = null;
		if (person.getReligionId() != null) {
			ServiceResult<List<DomReligion>> religionsResult = personReferenceDataService.listReligions();
			if (religionsResult.isSuccess())
				for (DomReligion religionObj : religionsResult.getValue())
					if (religionObj.getId() == person.getReligionId()) {
						dreligion = religionObj;
						break;
					}
		}
		String religion = dreligion != null ? dreligion.getName() : "";
		String memberCard = person.getMembercard() != null ? person.getMembercard() : "";
		String book = person.getBook() != null ? person.getBook() : "";
		// The comment is passed through Util.d, and carriage returns and line feeds are then
		// turned into spaces so the comment cannot split the record across lines.
		String page = person.getPage() != null ? person.getPage() : "";
		
		// \r, \n replace with 'space'
		String comment = Util.d(person.getComment())
			.replace('\r', ' ')
			.replace('\n', ' ');
		
		// The address columns stay empty when the person has no active address.
		String street = "";
		String city = "";
		String postcode = "";
		String county = "";
		String country = "";
		// Only the active address is exported. The house number is appended to the street after a
		// space, and a missing street with a house number gives " house".
		ServiceResult<DomAddress> addressResult = personReadService.getActiveAddress(person.getId());
		if (addressResult.isFailure()) {
			throw new SQLException(
					addressResult.getError() == null ? "Failed to load address for export." : addressResult.getError().getMessage(),
					addressResult.getError() == null ? null : addressResult.getError().getCause());
		}
		DomAddress address = addressResult.getValue();
		
		if (address != null) {
			street = (address.getStreet() != null ? address.getStreet() : "") + (address.getHouse() != null ? " " + address.getHouse() : "");
			city = address.getCity() != null ? address.getCity() : "";
			postcode = address.getPostcode() != null ? address.getPostcode() : "";
			county = address.getCounty() != null ? address.getCounty() : "";
			country = address.getCountry() != null ? address.getCountry() : "";
		}
		
		ServiceResult<List<DomPerson>> childrenResult = personReadService.getChildren(person.getId());
		if (childrenResult.isFailure()) {
			throw new SQLException(
					childrenResult.getError() == null ? "Failed to load children for export." : childrenResult.getError().getMessage(),
					childrenResult.getError() == null ? null : childrenResult.getError().getCause());
		}
		List<DomPerson> dchildren = childrenResult.getValue();
		// Children are joined as "Last First, ". For example, two children give "A B, C D, ",
		// which the trim below shortens to "A B, C D".
		StringBuilder children = new StringBuilder();
		for (DomPerson dchild : dchildren) {
			children.append(dchild.getLastName())
				.append(" ")
				.append(dchild.getFirstName())
				.append(", ");
		}
		//remove last comma
		if (children.length() > 2) {
			// Removes the final ", ". With no children the builder is empty, the length check
			// fails, and the column stays empty.
			children = new StringBuilder(children.substring(0, children.length() - 2));
		}
		
		DomBaptism dbaptism = null;
		DomConfirmation dconfirmation = null;
		DomWedding dwedding = null;
		DomFuneral dfuneral = null;

		// The person's data is loaded again here only to read the event records. A failure at this
		// point is not thrown; the four event columns just stay empty.
		ServiceResult<PersonEditLoadResult> personDataResult = personLoadService.loadPersonEditData(person.getId());
		if (personDataResult.isSuccess()) {
			PersonEditLoadResult personData = personDataResult.getValue();
			dbaptism = personData.getBaptism();
			dconfirmation = personData.getConfirmation();
			dwedding = personData.getWedding();
			dfuneral = personData.getFuneral();
		}
			
		// Each event column uses the same "date-fuzzyDate" format as the birth and death dates,
		// and is empty when the event record is absent.
		String baptism = dbaptism != null ? 
				(dbaptism.getEventDate() != null ? dbaptism.getEventDate().toString() : "") + 
				(dbaptism.getEventFuzzyDate() != null ? "-" + dbaptism.getEventFuzzyDate().toString() : "") : "";
		String confirmation = dconfirmation != null ? 
				(dconfirmation.getEventDate() != null ? dconfirmation.getEventDate().toString() : "") + 
				(dconfirmation.getEventFuzzyDate() != null ? "-" + dconfirmation.getEventFuzzyDate().toString() : "") : "";
		String wedding = dwedding != null ? 
				(dwedding.getEventDate() != null ? dwedding.getEventDate().toString() : "") + 
				(dwedding.getEventFuzzyDate() != null ? "-" + dwedding.getEventFuzzyDate().toString() : "") : "";
		String funeral = dfuneral != null ? 
				(dfuneral.getEventDate() != null ? dfuneral.getEventDate().toString() : "") + 
				(dfuneral.getEventFuzzyDate() != null ? "-" + dfuneral.getEventFuzzyDate().toString() : "") : "";
		
		ServiceResult<DomPerson> spouseResult = personReadService.getSpouse(person.getId());
		if (spouseResult.isFailure()) {
			throw new SQLException(
					spouseResult.getError() == null ? "Failed to load spouse for export." : spouseResult.getError().getMessage(),
					spouseResult.getError() == null ? null : spouseResult.getError().getCause());
		}
		DomPerson dspouse = spouseResult.getValue();
		// The spouse is shown as "Last First". A null name part prints as the text "null" because
		// it is concatenated directly.
		String spouse = dspouse != null ? dspouse.getLastName() + " " + dspouse.getFirstName() : "";
		
		ServiceResult<List<DomDonationWithTypeName>> donationListResult = donationPreviewService.listMyDonations(person.getId());
		if (donationListResult.isFailure()) {
			throw new SQLException(
					donationListResult.getError() == null ? "Failed to load donations for export." : donationListResult.getError().getMessage(),
					donationListResult.getError() == null ? null : donationListResult.getError().getCause());
		}
		// The sums arrive newest year first. Each non-null sum is rounded with Math.round, so
		// 12.50 becomes 13 and 12.49 becomes 12. Years without donations stay empty.
		BigDecimal donationsSums[] = sumDonationsByYear(donationListResult.getValue());
		String donations[] = new String[EXPORT_YEARS];
		for (int i = 0; i < EXPORT_YEARS; i++)
			donations[i] = donationsSums[i] != null ? 
					"" + Math.round(donationsSums[i].doubleValue()) : "";
		
		// Works as a set of the attribute ids this person has. Only presence matters, because
		// every stored value is true.
		Hashtable<Integer, Boolean> attributes = new Hashtable<Integer, Boolean>();
		ServiceResult<List<DomAttribute>> attributesResult = personReadService.getAttributes(person.getId());
		if (attributesResult.isFailure()) {
			throw new SQLException(
					attributesResult.getError() == null ? "Failed to load attributes for export." : attributesResult.getError().getMessage(),
					attributesResult.getError() == null ? null : attributesResult.getError().getCause());
		}
		List<DomAttribute> dattributes = attributesResult.getValue();
		for (DomAttribute attribute : dattributes) {
			attributes.put(attribute.getId(), true);
		}
		
		// Values must follow the header order in ExportData exactly. Any tabs inside a value are
		// written unchanged.
		out.print(lastName + "\t" + 
				firstName + "\t" + 
				maidenName + "\t" + 
				code + "\t" + 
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
		
		// Prints the twelve donation cells after the funeral column, matching the year headers.
		for (String donation : donations)
			out.print("\t" + donation);
		
		// The full attribute list is fetched again for each person so that one marker cell is
		// written per header column. A person with an attribute gets the hasAttribute label, and
		// everyone else gets an empty cell.
		ServiceResult<List<DomAttribute>> attributesListResult = attributeAdminService.listAttributes();
		if (attributesListResult.isFailure()) {
			throw new SQLException(attributesListResult.getError().getMessage(), attributesListResult.getError().getCause());
		}
		for (DomAttribute attribute : attributesListResult.getValue())
			out.print("\t" + 
					(attributes.get(attribute.getId()) != null ? Resources.getString("export.hasAttribute") : "") 
					);
		
		// Ends the record. In wedding mode this method runs twice for one result, producing two
		// lines.
		out.println();
	}

    /**
     * Sums donation amounts per year for the last EXPORT_YEARS years, newest year first.
     */
    private BigDecimal[] sumDonationsByYear(List<eelk.koguja.lib.model.DomDonationWithTypeName> donations)
            throws NumberFormatException, SQLException {
		
		// Slot 0 holds the newest year. A slot stays null until some donation with an amount lands
		// in it, which lets the caller tell "no donations" apart from a zero total.
		BigDecimal[] result = new BigDecimal[EXPORT_YEARS];
		Calendar cal = Calendar.getInstance();
		ServiceResult<Integer> lastYearServiceResult = donationPreviewService.getLastDonationYear();
		// Same base year as the header: the last donation year plus one, or the current calendar
		// year if the service fails.
		int currentYear = lastYearServiceResult.isSuccess() ? lastYearServiceResult.getValue() + 1 : cal.get(Calendar.YEAR);
		Iterator<eelk.koguja.lib.model.DomDonationWithTypeName> i = donations.iterator();
		
		while (i.hasNext()) {
			eelk.koguja.lib.model.DomDonationWithTypeName donation = i.next();
			// The shared Calendar is reused to pull out the year of each donation date.
			cal.setTime(donation.getDonationDate());
			// Keeps years within the window currentYear-11 through currentYear. With currentYear
			// Y, a donation in Y-3 is added at index 3, one in Y-12 is skipped, and donations with
			// a null amount are ignored.
			if (currentYear - EXPORT_YEARS < cal.get(Calendar.YEAR) && cal.get(Calendar.YEAR) <= currentYear)
				if (donation.getAmount() != null) 
					if (result[currentYear - cal.get(Calendar.YEAR)] != null)
						result[currentYear - cal.get(Calendar.YEAR)] = result[currentYear - cal.get(Calendar.YEAR)].add(donation.getAmount());
					else
						result[currentYear - cal.get(Calendar.YEAR)] = donation.getAmount();
		}
		return result;
	}
}
