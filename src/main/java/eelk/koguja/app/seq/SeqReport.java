/*
 * Runs a report in a fixed order: an optional setup dialog (supplied by the subclass), saving of
 * user preferences, a data query run under a progress monitor, and then the Jasper report with its
 * parameters. Query constraints combine the ids of the given search results with any constraints
 * from the dialog. The report title and sort order are kept in the preference store under keys
 * built from the report's file name, and loadReporOrderFields reads back what
 * saveReportOrderFields wrote. Subclasses provide the field list, the dialog, the query and the
 * report path.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportManager;
import eelk.koguja.app.report.report.ReportSetup;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqReport extends Sequence {
  private static final Logger logger = LogManager.getLogger(SeqReport.class);
  
  /**
   * Preference keys. For a report named "baptismdetails", the second sort column is stored under
   * "report.baptismdetails.sort2".
   */
  private final String REPORT_TITLE;
  private final String REPORT_SORT_N;
  private final String REPORT_ASC_N;
  
  protected ReportSetup dlgSetup;
  protected JRDataSource dataSource;
  protected final String title;
  private final boolean showConfigureDlg;
  
  private final List<Result> results;
  
  public SeqReport(Shell parent, String title, List<Result> results) {
    this(parent, title, results, true);
  }
  
  public SeqReport(Shell parent, String title, List<Result> results, boolean configure) {
	  super(parent);
	  // getReportName calls the overridable getReportPath during construction, before any subclass
	  // field is initialised, so getReportPath implementations must return a constant.
	  REPORT_TITLE = "report." + getReportName() + ".title";
	  REPORT_SORT_N = "report." + getReportName() + ".sort%d";
	  REPORT_ASC_N = "report." + getReportName() + ".asc%d";
	  // set default values for title according to last store 
	  if (Preferences.getStore().contains(REPORT_TITLE)
			  && Util.c(Preferences.getStore().getString(REPORT_TITLE)) != null)
		title = Preferences.getStore().getString(REPORT_TITLE);
	  // At this point the title may already have been replaced by the one stored in preferences.
	  this.title = title;
	  this.results = results;
	  this.showConfigureDlg = configure;
  }

  protected String getReportName() {
	  return Util.getBaseFilename(getReportPath());
  }
  
  protected Sequence.SeqResult exec() {
    // configureAndShowDlgSetup must return SeqProceeded to continue; any other result, such as a
    // cancel, is returned unchanged.
    Sequence.SeqResult seqResult = Sequence.SeqResult.SeqProceeded;
    // configure report
    if (showConfigureDlg && (seqResult = configureAndShowDlgSetup()) != Sequence.SeqResult.SeqProceeded)
      return seqResult;
    
    // save userfriendly setup
    savePreferences();

    // query data
    IRunnableWithProgress r = new IRunnableWithProgress() {
      public void run(IProgressMonitor p)  {
    	// With no results the total is -1, which equals IProgressMonitor.UNKNOWN, so the monitor
    	// shows indeterminate progress.
    	int len = results == null ? -1 : results.size();
        p.beginTask(Resources.getMsgString("LoadingReport"), len);
        try {
          // Without a setup dialog, no sort order is passed to doQuery.
          dataSource = doQuery(dlgSetup == null ? null : dlgSetup.getReportOrder(), createConstraints(), p);
          p.done();
        } catch (SQLException e) {
          p.done();
          // After an SQL error, dataSource keeps its earlier value, which is null on the first
          // run.
          SwtExceptionHandler.instance().Ex(e, SeqReport.logger, Resources.getErrString("Report.Data"));
        }
      }
    };
    Operation.run(parent, true, r);
    // A query that was cancelled (doQuery returned null) or that failed on the first run ends here
    // without showing a report.
    if (dataSource == null) {
    	return SeqResult.SeqCancelled;
    }
    // show report
    ReportManager.runReport(parent, getReportPath(), getReportParameters(), dataSource);
    seqResult = SeqResult.SeqCompleted;
    return seqResult;
  }
  
  protected Map<String, Object> getReportParameters() {
  	Map<String, Object> prm;
	  // Without a dialog, TITLE is the only parameter before the common ones are added below.
	  if (dlgSetup == null) {
	    prm = new Hashtable<String, Object>() {
			private static final long serialVersionUID = 1L;
			{
	  		this.put("TITLE", title);
	  	}};
	  } else {
	  	prm = dlgSetup.getReportParameters();
	  }
	  // These two report types must produce a MultiRSDataSource; any other data source type would
	  // fail this cast.
	  if (this instanceof SeqReportBaptismList || this instanceof SeqReportFuneralList) {
		prm.put("EVENT_PARTICIPANTS", ((MultiRSDataSource)dataSource).getSubDataSets());
	  }

	  String userName;
	  // Any exception while building the profile name, for example from a missing profile, falls
	  // back to the login user name.
	  try {
		  DomPerson user = Configuration.profile;
		  userName = user.getFirstName() + " "
				  + user.getLastName();
	  } catch (Exception e) {
		  userName = Configuration.user.getUsername();
	  }
	  prm.put("USERNAME", userName);
	  // Without a congregation, the parameter is an empty string, not null.
	  String congName = Configuration.congregation != null ? Configuration.congregation.getName() : "";
	  prm.put("CONGREGATION", congName);
	  return prm;
  }
  
  /**
   * Key "id" holds the ids of all results, in their order. Dialog constraints are added
   * afterwards, so a dialog entry with the same key replaces the id list.
   */
  private Map<String, Object> createConstraints() {
	  Map<String, Object> result = new HashMap<String, Object>();

	  // add constraints from results
	  if (results != null) {
		  List<Integer> ids = new ArrayList<Integer>();
		  for(Result r : results)
			  ids.add(r.getId());
		  result.put("id", ids);
	  }
	  
	  // add constraints from report dialogbox
	  Map<String, Object> rc;
	  // Relies on dlgSetup having been set whenever showConfigureDlg is true.
	  if (showConfigureDlg && ((rc = dlgSetup.getReportConstraints()) != null))
		  result.putAll(rc);
	  
	  return result;
  }
  
  protected abstract List<DomReportField> getReportFields(); // override
  
  protected abstract Sequence.SeqResult configureAndShowDlgSetup(); // override
  
  /**
   * Hook that subclasses can extend. The base version saves only the title.
   */
  protected void savePreferences() {
	  saveReportTitle();
  }
  
  protected void saveReportTitle() {
	  if (!showConfigureDlg)
		  return;
	  // The title is stored only when it differs from this.title, which may itself be a title
	  // loaded from preferences earlier.
	  if (dlgSetup.getReportParameters().containsKey("TITLE")) {
		  String title = (String)dlgSetup.getReportParameters().get("TITLE");
		  if (!title.equals(this.title))
			  // internal title changed
				Preferences.getStore().setValue(REPORT_TITLE, title);
	  }
  }
	  
  protected void saveReportOrderFields() {
	  if (!showConfigureDlg)
		  return;
	  // save order fields
	  List<DomReportField> fields = dlgSetup.getReportOrder();
	  // Numbering starts at 1, and fields with no column name do not use a number, so stored keys
	  // stay contiguous: fields [a, unnamed, b] give sort1=a and sort2=b.
	  int cFld = 1;
	  for (DomReportField fld : fields) {
		  if (Util.c(fld.getColumnName()) == null) {
			  continue; // skip fields with not set name
		  }
		  Preferences.getStore().setValue(String.format(REPORT_SORT_N, cFld), fld.getColumnName());
		  Preferences.getStore().setValue(String.format(REPORT_ASC_N, cFld), fld.isAsc());
		  cFld++;
	  }
	  
	  // cleanup additional stored columns
	  while (Preferences.getStore().contains(String.format(REPORT_SORT_N, cFld))) {
		  // user has chosen less sort columns than stored previously
		  Preferences.getStore().setValue(String.format(REPORT_SORT_N, cFld), "-");
		  if (Preferences.getStore().contains(String.format(REPORT_ASC_N, cFld))) {
			  Preferences.getStore().setValue(String.format(REPORT_ASC_N, cFld), "-");
		  }
		  cFld++; // next column 
	  }
  }
  
  protected void loadReporOrderFields() {
	  // try to find in allfields
	  List<DomReportField> allFields = getReportFields();

	  List<DomReportField> orderFields = new ArrayList<DomReportField>();
	  // Reading stops at the first missing key or "-" entry.
	  for (int cFld = 1; Preferences.getStore().contains(String.format(REPORT_SORT_N, cFld)) && 
			  !Preferences.getStore().getString(String.format(REPORT_SORT_N, cFld)).equals("-"); cFld++) {
		  // load column name
		  DomReportField fld = DomReportField.find(allFields, Preferences.getStore().getString(String.format(REPORT_SORT_N, cFld)));
		  // A stored column that is not among the current report fields is skipped, and later
		  // stored columns are still read.
		  if (fld != null) {
			  // load ASC/DESC
			  if (Preferences.getStore().contains(String.format(REPORT_ASC_N, cFld)) && 
					  !Preferences.getStore().getString(String.format(REPORT_ASC_N, cFld)).equals("-")) {
				  // The stored direction is applied only when it is present and not "-"; otherwise
				  // the field keeps its default.
				  fld.setAsc(Preferences.getStore().getBoolean(String.format(REPORT_ASC_N, cFld)));
			  }
			  orderFields.add(fld);
		  }
	  }
	  dlgSetup.setReportOrder(orderFields);
  }

  protected abstract JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p) throws SQLException; // override
  
  protected abstract String getReportPath(); // override
}
