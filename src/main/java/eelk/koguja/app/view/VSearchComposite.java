/*
 * Hosts simple and advanced search forms for six record kinds (person, baptism, confirmation,
 * wedding, funeral, donation), shows one form at a time, and runs the chosen search. The pair of
 * fields isSimple and mode picks the visible pane through get(), which indexes two lists by
 * SearchMode.getMode(). Button clicks and Enter presses go to widgetSelected and keyPressed, then
 * to doSearch(int), which maps a popup index to a result mode, then to doSearch(ResultMode), which
 * builds and executes a SeqSearch. initControls must build the widgets before any setter runs, and
 * a mode must be set before the refresh methods can find a pane. History from the advanced panes
 * is saved to and loaded from the preference store under keys of the form search.<mode
 * name>.<index>.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.gui.ArrowButton;
import eelk.koguja.app.gui.StackLayout;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqSearch;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.DonationExpression;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.IndividualEventExpression;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.service.BaptismSearchService;
import eelk.koguja.lib.service.ConfirmationSearchService;
import eelk.koguja.lib.service.DonationSearchService;
import eelk.koguja.lib.service.FuneralSearchService;
import eelk.koguja.lib.service.PersonSearchService;
import eelk.koguja.lib.service.WeddingSearchService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Registers itself as the selection listener for its buttons and as the key listener for panes
 * that submit on Enter, so every user action arrives at widgetSelected or keyPressed.
 */
public class VSearchComposite extends View implements SelectionListener, KeyListener {
	private final static Logger logger = LogManager.getLogger(VSearchComposite.class);

	/**
	 * These public pane fields hold the same objects as lstSimpleSearch and lstAdvancedSearch; the
	 * typed getters below read the fields, while get() reads the lists.
	 */
	public VPersonSearchAdvanced vPersonSearchAdvanced;
	public VPersonSearchSimple vPersonSearchSimple;

	public VBaptismSearchAdvanced vBaptismSearchAdvanced;
	public VBaptismSearchSimple vBaptismSearchSimple;

	public VConfirmationSearchAdvanced vConfirmationSearchAdvanced;
	public VConfirmationSearchSimple vConfirmationSearchSimple;

	public VWeddingSearchAdvanced vWeddingSearchAdvanced;
	public VWeddingSearchSimple vWeddingSearchSimple;

	public VFuneralSearchAdvanced vFuneralSearchAdvanced;
	public VFuneralSearchSimple vFuneralSearchSimple;

	public VDonationSearchAdvanced vDonationSearchAdvanced;
	public VDonationSearchSimple vDonationSearchSimple;

	/**
	 * initControls sets this directly to true, so no copy or refresh happens at startup.
	 */
	private boolean isSimple;
	/**
	 * Stays null until the first setMode call; while it is null, get() and getCurrent() return
	 * null.
	 */
	private SearchMode mode;

	/**
	 * There is one service per mode, and doSearch casts each one to IDao before handing it to
	 * SeqSearch.
	 */
	private final PersonSearchService personSearchService = new PersonSearchService();
	private final BaptismSearchService baptismSearchService = new BaptismSearchService();
	private final ConfirmationSearchService confirmationSearchService = new ConfirmationSearchService();
	private final WeddingSearchService weddingSearchService = new WeddingSearchService();
	private final FuneralSearchService funeralSearchService = new FuneralSearchService();
	private final DonationSearchService donationSearchService = new DonationSearchService();

	private ScrolledComposite cmpAllScr;
	private Composite cmpAll;
	private Composite cmpModeButtons;
	private Button btnShowSimple;
	private Button btnShowAdv;
	private Composite cmpSearch;

	private Composite cmpSrchButtons;
	private Composite cmpSmplSearchButtons;
	private ArrowButton btnSmplSearch;
	private Button btnClearSmpl;
	private Composite cmpAdvSearchButtons;
	private ArrowButton btnTypicals;
	private ArrowButton btnHistory;
	private ArrowButton btnAdvSearch;
	private Button btnClearAdv;

	/**
	 * laySearch picks which pane cmpSearch shows; layButtons picks the simple or advanced button
	 * group inside cmpSrchButtons.
	 */
	private StackLayout laySearch;
	private StackLayout layButtons;

	/**
	 * Both lists are indexed by SearchMode.getMode() and hold six slots, filled in
	 * initSimpleSearch and initAdvSearch.
	 */
	private List<VSimpleSearch<? extends Expression>> lstSimpleSearch;
	private List<VAdvancedSearch<? extends Expression>> lstAdvancedSearch;

	public VSearchComposite(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VSearchComposite(Composite parent, int style) {
		super(parent, style);
	}

	public boolean isSimple() {
		return isSimple;
	}

	public void setSimple(boolean simple) {
		// The early return matters because copySearchData would otherwise copy the hidden pane's
		// names over the visible pane.
		if (simple == isSimple()) {
			return;
		}
		logger.debug("setSimple changing from {} to {}", Boolean.valueOf(isSimple), Boolean.valueOf(simple));
		isSimple = simple;
		// This runs after isSimple flips, so inside copySearchData the "new" pane is the one about
		// to be shown and the "old" pane is the one being hidden.
		copySearchData();
		refreshButtons();
		refreshSearchPane();
		refreshHistoryMenu();
		refreshStandardMenu();
	}

	public SearchMode getMode() {
		return mode;
	}

	public void setMode(SearchMode mode) {
		// Modes are compared by their numeric index; on the first call mode is null, so the change
		// always goes through.
		if (getMode() != null && getMode().getMode() == mode.getMode()) {
			return;
		}
		logger.debug("setMode changing from {} to {}", getMode(), mode);
		this.mode = mode;
		// The pane is refreshed before the menus so the menus rebuild from the pane that is now
		// current.
		refreshSearchPane();
		refreshHistoryMenu();
		refreshStandardMenu();
	}

	public VSearch<? extends Expression> getCurrent() {
		return get(getMode(), isSimple());
	}

	public VSearch<PersonExpression> getPerson() {
		return isSimple() ? vPersonSearchSimple : vPersonSearchAdvanced;
	}

	public VSearch<BaptismExpression> getBaptism() {
		return isSimple() ? vBaptismSearchSimple : vBaptismSearchAdvanced;
	}

	public VSearch<ConfirmationExpression> getConfirmation() {
		return isSimple() ? vConfirmationSearchSimple : vConfirmationSearchAdvanced;
	}

	public VSearch<WeddingExpression> getWedding() {
		return isSimple() ? vWeddingSearchSimple : vWeddingSearchAdvanced;
	}

	public VSearch<FuneralExpression> getFuneral() {
		return isSimple() ? vFuneralSearchSimple : vFuneralSearchAdvanced;
	}

	public VSearch<DonationExpression> getDonation() {
		return isSimple() ? vDonationSearchSimple : vDonationSearchAdvanced;
	}

	/**
	 * Looks up the pane by the mode's index in the simple or advanced list, and returns null when
	 * no mode is set.
	 */
	public VSearch<? extends Expression> get(SearchMode searchMode, boolean simple) {
		if (searchMode == null)
			return null;

		return simple ? lstSimpleSearch.get(searchMode.getMode()) : lstAdvancedSearch.get(searchMode.getMode());
	}

	/**
	 * Pairs the visible pane for the current mode with the current result view, that mode's
	 * service, the result mode and a resource key for the found-count message. If the mode matches
	 * none of the branches, or is null, no sequence runs.
	 */
	private void doSearch(VResult.ResultMode resultMode) {
		SeqSearch<?, ?> seqSearch = null;
		// The result view is looked up again on every search through the main dialog singleton, so
		// it follows whichever result tab is current.
		VResult vResult = DlgMain.instance().getVMain().getResultComposite().getCurrent();

		if (getMode() == SearchMode.PERSON) {
			seqSearch = new SeqSearch<>(getPerson(), vResult, (IDao) personSearchService,
					resultMode, "Found.Persons");
		} else if (getMode() == SearchMode.BAPTISM) {
			seqSearch = new SeqSearch<>(getBaptism(), vResult, (IDao) baptismSearchService,
					resultMode, "Found.Baptisms");
		} else if (getMode() == SearchMode.CONFIRMATION) {
			seqSearch = new SeqSearch<>(getConfirmation(), vResult, (IDao) confirmationSearchService,
					resultMode, "Found.Confirmations");
		} else if (getMode() == SearchMode.WEDDING) {
			seqSearch = new SeqSearch<>(getWedding(), vResult, (IDao) weddingSearchService,
					resultMode, "Found.Weddings");
		} else if (getMode() == SearchMode.FUNERAL) {
			seqSearch = new SeqSearch<>(getFuneral(), vResult, (IDao) funeralSearchService,
					resultMode, "Found.Funerals");
		} else if (getMode() == SearchMode.DONATION) {
			seqSearch = new SeqSearch<>(getDonation(), vResult, (IDao) donationSearchService,
					resultMode, "Found.Donations");
		}

		if (seqSearch != null) {
			Sequence.execSequence(seqSearch);
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any Throwable from a handler is logged here instead of escaping into the SWT event
		// dispatch.
		try {
			if (btnShowAdv == e.getSource()) {
				setSimple(false);
			} else if (btnShowSimple == e.getSource()) {
				setSimple(true);
			} else if (btnSmplSearch == e.getSource()) {
				doSearch(btnSmplSearch.getSelectedIndex());
			} else if (btnAdvSearch == e.getSource()) {
				doSearch(btnAdvSearch.getSelectedIndex());
			} else if (btnHistory == e.getSource()) {
				// A negative index means no popup item is chosen, so the first history entry is
				// loaded.
				if (btnHistory.getSelectedIndex() < 0) {
					loadHistory(0);
				} else {
					loadHistory(btnHistory.getSelectedIndex());
				}
			} else if (btnClearSmpl == e.getSource() || btnClearAdv == e.getSource()) {
				// Both clear buttons act on whichever pane is current, simple or advanced.
				getCurrent().clearFields();
			} else if (btnTypicals == e.getSource()) {
				// As with history, a negative index falls back to the first standard item.
				if (btnTypicals.getSelectedIndex() < 0) {
					loadStandard(0);
				} else {
					loadStandard(btnTypicals.getSelectedIndex());
				}
			}
		} catch (Throwable ex) {
			logger.error(ex);
		}
	}

	/**
	 * Popup indexes follow the order of the items added in initButtons: 0 clears, 1 keeps, 2
	 * intersects and 3 subtracts. For example, index 2 runs IntersectExisting. An index of -1,
	 * meaning nothing chosen, behaves like 0, and any other value does nothing.
	 */
	private void doSearch(int selectedIndex) {
		switch (selectedIndex)
		{
		case -1:
		case 0:
			doSearch(VResult.ResultMode.ClearExisting);
			break;
		case 1:
			doSearch(VResult.ResultMode.KeepExisting);
			break;
		case 2:
			doSearch(VResult.ResultMode.IntersectExisting);
			break;
		case 3:
			doSearch(VResult.ResultMode.Subtract);
			break;
		default:
			break;
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// No non-default behavior
	}

	private void loadHistory(int selectedIndex) {
		// The raw VSearch type lets the call go through without capturing the wildcard.
		VSearch search = getCurrent();
		search.loadHistoryItem(selectedIndex);
	}

	private void loadStandard(int selectedIndex) {
		VSearch search = getCurrent();
		search.loadStandardItem(selectedIndex);
	}

	/**
	 * Clears and rebuilds the popup each time, so entries from the previous pane disappear, and
	 * entry positions match the indexes that loadHistoryItem later receives.
	 */
	public void refreshHistoryMenu() {
		btnHistory.removeAllPopupitems();
		for (Expression e : getCurrent().getHistory()) {
			btnHistory.addPopupItem(e.toString());
		}
	}

	/**
	 * Rebuilt the same way as the history menu, from the current pane's standard expressions.
	 */
	public void refreshStandardMenu() {
		btnTypicals.removeAllPopupitems();
		for (Expression e : getCurrent().getStandard()) {
			btnTypicals.addPopupItem(e.toString());
		}
	}

	/**
	 * Brings the current pane and its matching button group to the top of their stacks, lays
	 * everything out again, and updates the scroll and size information.
	 */
	protected void refreshSearchPane() {
		VSearch<? extends Expression> pane = get(getMode(), isSimple());

		// updateControls runs before the pane becomes topControl, so it is up to date when shown.
		pane.updateControls();
		laySearch.topControl = pane;

		layButtons.topControl = isSimple() ? cmpSmplSearchButtons : cmpAdvSearchButtons;

		// Get the composite's preferred size
		Point p = cmpAll.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// The inner composites are laid out before cmpAll so that the outer grid arranges children
		// that are already sized.
		cmpSearch.layout();
		cmpSrchButtons.layout();
		cmpAll.layout();

		// inform the scrollable control of the minimum size required
		cmpAllScr.setMinSize(p);

		// When visible, a Resize event carries the preferred height in e.data, letting listeners
		// resize the surrounding area; when hidden, no event is sent.
		if (this.isVisible()) {
			logger.debug("refreshSearchPane: visible=true, preferredHeight={}", p.y);
			Event e = new Event();
			e.data = p.y;
			this.notifyListeners(SWT.Resize, e);
		} else {
			logger.debug("refreshSearchPane: visible=false, skipping notify, preferredHeight={}", p.y);
		}
	}

	/**
	 * Only one arrow shows at a time: the down arrow in simple mode opens the advanced form, and
	 * the up arrow in advanced mode goes back.
	 */
	protected void refreshButtons() {
		boolean simple = isSimple();
		btnShowAdv.setVisible(simple);
		btnShowSimple.setVisible(!simple);
	}

	/**
	 * Only the advanced panes' history is saved, at most HISTORY_SIZE entries per pane, written
	 * from index 0. For example, a pane with three entries writes keys ending .0, .1 and .2; panes
	 * with empty history are skipped, and nothing happens without a store.
	 */
	public void storeSearchPrefs() {
		IPreferenceStore store = Preferences.getStore();
		if (store == null) {
			return;
		}
		for (VSearch<? extends Expression> searchPane : lstAdvancedSearch) {
			List<? extends Expression> historyList = searchPane.getHistory();
			if (historyList.isEmpty()) {
				continue;
			}
			for (int i = 0, count = Math.min(historyList.size(), searchPane.HISTORY_SIZE); i < count; i++) {
				// The key is built from the pane's mode name plus the entry index, and each value
				// is the expression's own encode() string.
				String pref = MessageFormat.format("search." + searchPane.getMode().getName() + ".{0}", Integer.valueOf(i));
				Expression e = historyList.get(i);
				store.setValue(pref, e.encode());
			}
		}
	}

	/**
	 * Reads back the keys storeSearchPrefs writes, in index order from 0 to HISTORY_SIZE-1.
	 * Missing keys are skipped, and each value found is passed to the pane as an encoded history
	 * item.
	 */
	public void loadSearchPrefs() {
		IPreferenceStore store = Preferences.getStore();
		if (store == null) {
			return;
		}
		for (VSearch<? extends Expression> searchPane : lstAdvancedSearch) {
			for (int i = 0; i < searchPane.HISTORY_SIZE; i++) {
				String name = MessageFormat.format("search." + searchPane.getMode().getName() + ".{0}", Integer.valueOf(i));
				if (store.contains(name)) {
					String value = store.getString(name);
					searchPane.addEncodedHistoryItem(value);
				}
			}
		}
	}

	@Override
	protected void initControls() {
		// The three-column grid on cmpAll puts the mode arrows, the pane stack and the button
		// stack in creation order, so the order of the constructors below sets the columns.
		this.setLayout(new FillLayout());

		cmpAllScr = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		cmpAllScr.setExpandHorizontal(true);
		cmpAllScr.setExpandVertical(true);

		cmpAll = new Composite(cmpAllScr, SWT.NONE);
		cmpAll.setLayout(new GridLayout(3, false));

		// With both expand flags set, cmpAll fills the viewport, and the minimum size set in
		// refreshSearchPane decides when scrollbars appear.
		cmpAllScr.setContent(cmpAll);

		cmpModeButtons = new Composite(cmpAll, SWT.NONE);
		cmpModeButtons.setLayout(new FormLayout());

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		cmpModeButtons.setLayoutData(gridData);

		cmpSearch = new Composite(cmpAll, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		cmpSearch.setLayoutData(gridData);
		laySearch = new StackLayout(false);
		cmpSearch.setLayout(laySearch);

		layButtons = new StackLayout(false);
		cmpSrchButtons = new Composite(cmpAll, SWT.NONE);
		cmpSrchButtons.setLayout(layButtons);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		cmpSrchButtons.setLayoutData(gridData);

		// initButtons needs cmpModeButtons and cmpSrchButtons to exist, because it creates its
		// buttons inside them.
		initButtons();

		// The panes become children of cmpSearch, so they must be created after it.
		initSimpleSearch();
		initAdvSearch();

		isSimple = true;
	}

	private void initButtons() {
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		// Both arrow buttons are pinned to the same top-left corner and overlap; refreshButtons
		// keeps only one visible.
		btnShowSimple = new Button(cmpModeButtons, SWT.ARROW | SWT.UP);
		btnShowSimple.setLayoutData(formData);
		btnShowSimple.setVisible(false);
		btnShowSimple.addSelectionListener(this);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		btnShowAdv = new Button(cmpModeButtons, SWT.ARROW | SWT.DOWN);
		btnShowAdv.setLayoutData(formData);
		btnShowAdv.setVisible(true);
		btnShowAdv.addSelectionListener(this);

		final int gridStyle = GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING;

		// The two button groups are children of the stack composite, and layButtons shows one of
		// them.
		cmpSmplSearchButtons = new Composite(cmpSrchButtons, SWT.NONE);
		cmpSmplSearchButtons.setLayout(new GridLayout(2, true));

		cmpAdvSearchButtons = new Composite(cmpSrchButtons, SWT.NONE);
		cmpAdvSearchButtons.setLayout(new GridLayout(1, false));

		btnSmplSearch = new ArrowButton(cmpSmplSearchButtons, SWT.PUSH);
		btnSmplSearch.setText(Resources.getGenString("Search"));
		GridData gridData = new GridData(gridStyle);
		btnSmplSearch.setLayoutData(gridData);
		btnSmplSearch.addSelectionListener(this);
		// The order of these popup items fixes the index mapping in doSearch(int); the advanced
		// button adds them in the same order.
		btnSmplSearch.addPopupItem(Resources.getString("VSearchComposite.SearchClearExisting"));
		btnSmplSearch.addPopupItem(Resources.getString("VSearchComposite.SearchKeepExisting"));
		btnSmplSearch.addPopupItem(Resources.getString("VSearchComposite.SearchIntersectExisting"));
		btnSmplSearch.addPopupItem(Resources.getString("VSearchComposite.Subtract"));

		btnClearSmpl = new Button(cmpSmplSearchButtons, SWT.PUSH);
		btnClearSmpl.setText(Resources.getGenString("Clear"));
		gridData = new GridData(gridStyle);
		btnSmplSearch.setLayoutData(gridData);
		btnClearSmpl.addSelectionListener(this);

		btnAdvSearch = new ArrowButton(cmpAdvSearchButtons, SWT.PUSH);
		btnAdvSearch.setText(Resources.getGenString("Search"));
		gridData = new GridData(gridStyle);
		btnAdvSearch.setLayoutData(gridData);
		btnAdvSearch.addSelectionListener(this);
		btnAdvSearch.addPopupItem(Resources.getString("VSearchComposite.SearchClearExisting"));
		btnAdvSearch.addPopupItem(Resources.getString("VSearchComposite.SearchKeepExisting"));
		btnAdvSearch.addPopupItem(Resources.getString("VSearchComposite.SearchIntersectExisting"));
		btnAdvSearch.addPopupItem(Resources.getString("VSearchComposite.Subtract"));

		btnClearAdv = new Button(cmpAdvSearchButtons, SWT.PUSH);
		btnClearAdv.setText(Resources.getGenString("Clear"));
		gridData = new GridData(gridStyle);
		btnAdvSearch.setLayoutData(gridData);
		btnClearAdv.addSelectionListener(this);

		// The standard-items and history buttons start hidden.
		btnTypicals = new ArrowButton(cmpAdvSearchButtons, SWT.NONE);
		btnTypicals.setText(Resources.getString("VSearchComposite.btnTypicals"));
		gridData = new GridData(gridStyle);
		btnTypicals.setLayoutData(gridData);
		btnTypicals.setVisible(false);
		btnTypicals.addSelectionListener(this);

		btnHistory = new ArrowButton(cmpAdvSearchButtons, SWT.PUSH);
		btnHistory.setText(Resources.getString("VSearchComposite.btnHistory"));
		gridData = new GridData(gridStyle);
		btnHistory.setLayoutData(gridData);
		btnHistory.setVisible(false);
		btnHistory.addSelectionListener(this);
	}
	
	/**
	 * Most simple panes register this composite for Enter, which sends the key press to
	 * keyPressed.
	 */
	private void initSimpleSearch() {
		vPersonSearchSimple = new VPersonSearchSimple(cmpSearch);
		vPersonSearchSimple.registerSubmitOnEnter(this);

		vBaptismSearchSimple = new VBaptismSearchSimple(cmpSearch);
		vBaptismSearchSimple.registerSubmitOnEnter(this);

		vConfirmationSearchSimple = new VConfirmationSearchSimple(cmpSearch);
		vConfirmationSearchSimple.registerSubmitOnEnter(this);

		vWeddingSearchSimple = new VWeddingSearchSimple(cmpSearch);

		vFuneralSearchSimple = new VFuneralSearchSimple(cmpSearch);
		vFuneralSearchSimple.registerSubmitOnEnter(this);

		vDonationSearchSimple = new VDonationSearchSimple(cmpSearch);
		vDonationSearchSimple.registerSubmitOnEnter(this);

		// ArrayList.set needs each index to be below the list size, so the list is first filled to
		// six entries and each slot is then replaced by its mode's index.
		lstSimpleSearch = new ArrayList<>();
		Util.fill(lstSimpleSearch, 6);
		lstSimpleSearch.set(SearchMode.PERSON.getMode(), vPersonSearchSimple);
		lstSimpleSearch.set(SearchMode.BAPTISM.getMode(), vBaptismSearchSimple);
		lstSimpleSearch.set(SearchMode.CONFIRMATION.getMode(), vConfirmationSearchSimple);
		lstSimpleSearch.set(SearchMode.WEDDING.getMode(), vWeddingSearchSimple);
		lstSimpleSearch.set(SearchMode.FUNERAL.getMode(), vFuneralSearchSimple);
		lstSimpleSearch.set(SearchMode.DONATION.getMode(), vDonationSearchSimple);
	}

	private void initAdvSearch() {
		vPersonSearchAdvanced = new VPersonSearchAdvanced(cmpSearch);

		vBaptismSearchAdvanced = new VBaptismSearchAdvanced(cmpSearch);

		vConfirmationSearchAdvanced = new VConfirmationSearchAdvanced(cmpSearch);

		vWeddingSearchAdvanced =  new VWeddingSearchAdvanced(cmpSearch);
		
		vFuneralSearchAdvanced =  new VFuneralSearchAdvanced(cmpSearch);

		vDonationSearchAdvanced = new VDonationSearchAdvanced(cmpSearch);

		// The advanced list is sized and filled the same way as the simple one, one slot per mode
		// index.
		lstAdvancedSearch = new ArrayList<>(6);
		Util.fill(lstAdvancedSearch, 6);

		lstAdvancedSearch.set(SearchMode.PERSON.getMode(), vPersonSearchAdvanced);
		lstAdvancedSearch.set(SearchMode.BAPTISM.getMode(), vBaptismSearchAdvanced);
		lstAdvancedSearch.set(SearchMode.CONFIRMATION.getMode(), vConfirmationSearchAdvanced);
		lstAdvancedSearch.set(SearchMode.WEDDING.getMode(), vWeddingSearchAdvanced);
		lstAdvancedSearch.set(SearchMode.FUNERAL.getMode(), vFuneralSearchAdvanced);
		lstAdvancedSearch.set(SearchMode.DONATION.getMode(), vDonationSearchAdvanced);
	}

	/**
	 * When switching between the simple and advanced forms of the same mode, name fields are
	 * carried from the hidden pane to the shown one, and the shown pane is reloaded with the
	 * updated expression. Individual-event expressions carry first and last name, wedding
	 * expressions carry the bride's and groom's last names, and other types copy nothing.
	 */
	private void copySearchData() {
		VSearch<? extends Expression> newPane = get(getMode(), isSimple());
		VSearch<? extends Expression> oldPane = get(getMode(), !isSimple());

		Expression expNew = newPane.getExp();
		Expression expOld = oldPane.getExp();

		// The branch is chosen by the old expression's type, and the new expression is cast to
		// that same type.
		if (expOld instanceof IndividualEventExpression) {
			IndividualEventExpression oldIndividual = (IndividualEventExpression) expOld;
			IndividualEventExpression newIndividual = (IndividualEventExpression) expNew;
			newIndividual.firstName = oldIndividual.firstName;
			newIndividual.lastName = oldIndividual.lastName;
			((VSearch) get(getMode(), isSimple())).loadExp(expNew);
		} else if (expOld instanceof WeddingExpression) {
			WeddingExpression oldWedding = (WeddingExpression) expOld;
			WeddingExpression newWedding = (WeddingExpression) expNew;
			newWedding.brideLastName = oldWedding.brideLastName;
			newWedding.groomLastName = oldWedding.groomLastName;
			((VSearch) get(getMode(), isSimple())).loadExp(expNew);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter runs the same search as clicking the visible form's search button, using that
		// button's currently selected popup index.
		if (e.keyCode == SWT.CR) {
			doSearch(isSimple() ? btnSmplSearch.getSelectedIndex() : btnAdvSearch.getSelectedIndex());
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// no-op
	}
}
