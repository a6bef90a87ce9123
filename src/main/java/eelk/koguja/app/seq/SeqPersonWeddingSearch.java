/*
 * Settles which wedding record a person belongs to. After a write-permission check, it looks up a
 * wedding already stored for the person and event date. The selection dialog then lets the user
 * reuse that record or build a default one. The person's sex decides whether they are treated as
 * groom (sex 0) or bride (any other value), both when linking a found wedding and when building a
 * new one. Person and event date must be set on the base class first. The result is read back
 * through getEvent and isNewEvent.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingEditService;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * When person is selected then check if there is an wedding
 * already for person.
 * Use returned wedding as default.
 */
public class SeqPersonWeddingSearch extends SeqPersonEventSearch<DomWedding> {
	private static final Logger logger = LogManager.getLogger(SeqPersonWeddingSearch.class);
	private static final WeddingEditService weddingEditService = new WeddingEditService();

	private DlgSelectEvent dlgSelectEvent;

	public SeqPersonWeddingSearch(Shell parent) {
        super(parent);
    }

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
			return SeqResult.SeqFailed;
		}
		
		// initialize wedding (search wedding for same data)
		findWedding();
		
		// now show dialog
		if (dlgSelectEvent == null) {
			dlgSelectEvent = new DlgSelectEvent(modalParent);
		}
		
		// Reusing is enabled only when a wedding was found; a failed or empty lookup leaves the
		// event null.
		dlgSelectEvent.setCanUseFound(getEvent() != null);
		
		if (dlgSelectEvent.open() != Window.OK) {
			return SeqResult.SeqCancelled;
		}
	
		if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
			setEvent(createWedding());
			setIsNewEvent(true);
		} else {
			setIsNewEvent(false);
			// A reused wedding gets the person in the groom slot when sex is 0, and in the bride
			// slot for any other value.
			if (getPerson().getSex() == 0) { // groom
				getEvent().setGroomId(getPerson().getId());
			} else { // bride
				getEvent().setBrideId(getPerson().getId());
			}
		}
		
		return SeqResult.SeqCompleted;
	}
	
	/**
	 * Create default wedding information from matching person.
	 * @return Wedding object
	 */
	private DomWedding createWedding() {
		
		// Birth date for the unknown partner: a java.sql.Date at millisecond 0 of the epoch.
		final Date DEFAULT_BIRTHDATE = new Date(0); 
		DomWedding result = new DomWedding();
		
		result.setState(DEFAULT_STATE);
		
		result.setCongregationName(Resources.getGenString("Unknown"));
		result.setEventDate(new Date(getEventDate().getTime()));
	
		// Store person as groom or bride
		if (getPerson().getSex() == 0) { // groom
			result.setGroomId(getPerson().getId());
			result.setGroomFirstName(getPerson().getFirstName());
			result.setGroomLastName(getPerson().getLastName());
			result.setGroomBirthdate(getPerson().getBirthDate());
			result.setGroomCode(getPerson().getCode());
			
			// and set "indeterminable" bride
			result.setBrideFirstName(Resources.getGenString("Unknown"));
			result.setBrideLastName(Resources.getGenString("Unknown"));
			result.setBrideBirthdate(DEFAULT_BIRTHDATE);
		} else { // bride
			result.setBrideId(getPerson().getId());
			result.setBrideFirstName(getPerson().getFirstName());
			result.setBrideLastName(getPerson().getLastName());
			result.setBrideBirthdate(getPerson().getBirthDate());
			result.setBrideCode(getPerson().getCode());
			
			// and set "indeterminable" groom
			result.setGroomFirstName(Resources.getGenString("Unknown"));
			result.setGroomLastName(Resources.getGenString("Unknown"));
			result.setGroomBirthdate(DEFAULT_BIRTHDATE);
		}
		
		// Both registration flags start false on a newly built wedding.
		result.setMarriageIsRegistered(false);
		result.setMarriageConvetionVerified(false);
		
		return result;
	}
	
	private void findWedding() {
		// Reset before the lookup, so that a wedding from a previous run cannot outlive a failure.
		setEvent(null);
		
		Operation.run(parent, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);

					// The base class's java.util.Date is converted to java.sql.Date for the
					// service call.
					ServiceResult<DomWedding> weddingResult = weddingEditService.loadWeddingForPerson(
							new Date(getEventDate().getTime()), getPerson());
					if (weddingResult.isFailure()) {
						// The failure becomes an SQLException that the catch below handles,
						// closing the monitor and showing the load error.
						throw new SQLException(weddingResult.getError().getMessage(), weddingResult.getError().getCause());
					}
					setEvent(weddingResult.getValue());
					
					p.done();
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
			}
		});
		
	}
}
