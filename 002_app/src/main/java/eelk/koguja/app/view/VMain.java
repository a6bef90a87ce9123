package eelk.koguja.app.view;

import eelk.koguja.app.action.MainMenu;
import eelk.koguja.app.dao.dao.MGroupSwt;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MAttribute;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MDonationType;
import eelk.koguja.lib.dao.MEventLocation;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.BaptismResult;
import eelk.koguja.lib.search.ConfirmationResult;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.WeddingResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;

/**
 * VMain is the main window for the Koguja application.
 */
public class VMain extends View implements SelectionListener,
		ControlListener, ILoad, MouseListener, KeyListener {

	// Preference keys (used to load and save user preferences)
	private static final String MAIN_WIDTH = "main.width"; // width of the main
	// window
	private static final String MAIN_HEIGHT = "main.height"; // height of the
	// main window
	private static final String MAIN_X = "main.x"; // x-position of the main
	// window
	private static final String MAIN_Y = "main.y"; // y-position of the main
	// window
	private static final String MAIN_MAXIMIZED = "main.maximized"; // is the
	// main
	// window
	// maximized
	private static final String MAIN_MODE = "main.mode"; // current search mode
	// (number)
	private static final String SEARCH_SMP_HEIGHT = "search.height"; // weight
	private static final String SEARCH_SHOW = "search.show"; // is the search
	// pane visible
	private static final String NAVI_WIDTH = "navi.width"; // width of the
	// navigation panel
	private static final String NAVI_SHOW = "navi.show"; // is the navigation
	// panel visible
	private static final String RESULT_HEIGHT = "result.height"; // weight
	private static final String RESULT_SHOW = "result.show"; // is the result
	// pane visible
	private static final String PREVIEW_HEIGHT = "preview.height"; // weight
	private static final String PREVIEW_SHOW = "preview.show"; // is the
																// preview pane
	// visible

	// Store the width of the navigation bar while it is shrunk (available at
	// run-time)
	private int naviWidth;

	// Flag to indicate whether the following SWT events should be ignored
	private boolean skipResize;

	// The sash form that controls the search (top), result (middle) and preview
	// (bottom) panels
	private Splitter shfContentPanels;
	// Container on the left, controls search modes (persons, baptisms, etc)
	private VNavi vwNavi;
	// The sash that splits the navi and search,result,preview bars
	private Sash shNavi;
	// The composite that contains the search fields
	private VSearchComposite vwSearchPanel;
	// The composite that contains the results
	private VResultComposite vwResultPanel;
	// The preview of the object
	private VPreviewComposite vwPreviewPanel;

	// The list of all congregations that are available
	private List<DomCongregation> congregations;

	private List<DomGroup> groups;

	private List<DomEventLocation> eventLocations;

	private List<String> eventTypes;

	private List<DomAttributeSearch> attributes;

	private List<DomDonationType> donationTypes;
	
	// Create a new blank form with the default style
	public VMain(Composite parent) {
		// Invoke the two-argument constructor with a style value indicating the
		// default behavior
		this(parent, SWT.NULL);
	}

	// Create a new blank form
	public VMain(Composite parent, int style) {
		super(parent, style);
	}

	public Integer getObjectID() {
		return null;
	}

	public void setObjectID(Integer id) {

	}

	/**
	 * loads data for the Main window: the list of congregations, groups and
	 * gift types
	 */
	public void load(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask(Resources.getMsgString("Load.Loading"), 6);

		// congregations
		monitor.subTask(Resources.getMsgString("LoadingCongregations"));
		setCongregations(MCongregation.instance().listCongregations());
		MCongregation.instance().populateCashedCongs();
		monitor.worked(1);

		DomCongregation congregation = Session.current().getCongregation();
		if (congregation != null) {
			// groups
			monitor.subTask(Resources.getMsgString("LoadingGroups"));
			setGroups(MGroupSwt.instance().listGroups(congregation.getId()));
			MGroupSwt.instance().populateCashedCongs();
			monitor.worked(2);

			// event locations
			monitor.subTask(Resources.getMsgString("LoadingLocations"));
			setEventLocations(MEventLocation.instance().listEventLocations(congregation.getId()));
			MEventLocation.instance().populateCashedLocations(congregation.getId());
			monitor.worked(3);
		}

		// attributes
		monitor.subTask(Resources.getMsgString("LoadingAttributes"));
		attributes = MAttribute.listAttributesForSearch();
		MAttribute.instance().populateCashedSearchAttributes();
		monitor.worked(4);

		// event types
		monitor.subTask(Resources.getMsgString("LoadingEventTypes"));
		eventTypes = new ArrayList<String>();
		eventTypes.add(Resources
				.getString("VPersonSearchAdvanced.cmbEventType.Baptism"));
		eventTypes.add(Resources
				.getString("VPersonSearchAdvanced.cmbEventType.Confirmation"));
		eventTypes.add(Resources
				.getString("VPersonSearchAdvanced.cmbEventType.Wedding"));
		eventTypes.add(Resources
				.getString("VPersonSearchAdvanced.cmbEventType.Funeral"));
		monitor.worked(5);

		// donation types
		monitor.subTask(Resources.getMsgString("LoadingDonationTypes"));
		setDonationTypes(MDonationType.instance().listDonationTypes(true));
		monitor.worked(6);
	}

	/**
	 * Refresh the form with the currently loaded data.
	 */
	public void refresh() {
		VSearchComposite v = getSearchComposite();
		// set the congregation list
		if (congregations != null) {
			v.vPersonSearchAdvanced.setCongregations(congregations);
			v.vBaptismSearchAdvanced.setCongregations(congregations);
			v.vConfirmationSearchAdvanced.setCongregations(congregations);
			v.vWeddingSearchAdvanced.setCongregations(congregations);
			v.vFuneralSearchAdvanced.setCongregations(congregations);
			v.vDonationSearchAdvanced.setCongregations(congregations);
		}

		if (eventLocations != null) {
			v.vBaptismSearchAdvanced.setEventLocations(eventLocations);
			v.vConfirmationSearchAdvanced.setEventLocations(eventLocations);
			v.vFuneralSearchAdvanced.setEventLocations(eventLocations);
			v.vWeddingSearchAdvanced.setEventLocations(eventLocations);
		}
		if (groups != null) {
			v.vDonationSearchAdvanced.setGroups(groups);
			v.vPersonSearchAdvanced.setGroups(groups);
			v.vPersonSearchSimple.setGroups(groups);
		}
		if (attributes != null) {
			v.vPersonSearchAdvanced.setAttributes(attributes);
		}
		if (donationTypes != null) {
			v.vPersonSearchAdvanced.setDonationTypes(donationTypes);
		}
		if (eventTypes != null) {
			v.vPersonSearchAdvanced.setEventTypes(eventTypes);
		}

		v.vDonationSearchAdvanced.setDefaults();
		v.loadSearchPrefs();
	}

	public static enum SearchMode {
		BAPTISM(0,"baptism"), CONFIRMATION(1,"confirmation"), DONATION(2,"donation"), FUNERAL(3,"funeral"), PERSON(4,"person"), WEDDING(5,"wedding");

		private final int mode;
		private final String name;
		
		private SearchMode(int mode, String name){
			this.mode = mode;
			this.name = name;
		}
		
		public int getMode(){return mode;}
		public String getName(){return name;}
	}

	/**
	 * Get the currently selected search mode.
	 */
	public SearchMode getMode() {
		return vwSearchPanel.getMode();
	}

	/**
	 * Set the current search mode.
	 */
	public void setMode(SearchMode mode) {
		if (getMode() == mode){
			return;
		}
		vwSearchPanel.setMode(mode);
		vwResultPanel.setMode(mode);
		vwNavi.setMode(mode);
		return;
	}

	/**
	 * Get the visibility of the search pane.
	 */
	public boolean getSearchVisible() {
		return vwSearchPanel.getVisible();
	}

	/**
	 * Set the visibility of the search pane.
	 */
	public void setSearchVisible(boolean value) {
		if (getSearchVisible() == value){
			return;
		}
		shfContentPanels.setVisible(vwSearchPanel, value);
		MainMenu.getViewSearchPanel().setChecked(value);
		shfContentPanels.layout();
		vwSearchPanel.refreshSearchPane();
	}

	/**
	 * Get the visibility of the navigation bar.
	 */
	public boolean getNaviVisible() {
		return vwNavi.getVisible();
	}

	/**
	 * Set the visibility of the navigation bar.
	 */
	public void setNaviVisible(boolean value) {
		if (getNaviVisible() == value){
			return;
		}
		vwNavi.setVisible(value);
		if (shNavi != null){
			shNavi.setEnabled(value);
		}
		MainMenu.getViewNaviPanel().setChecked(value);

		// Hide by shrinking, as opposed to removing
		FormData formData = (FormData) vwNavi.getLayoutData();
		if (value) {
			formData.width = naviWidth;
		} else {
			naviWidth = vwNavi.getSize().x;
			formData.width = 1;
		}
		layout();
	}

	/**
	 * Get the visibility of the result pane.
	 */
	public boolean getResultsVisible() {
		return vwResultPanel.getVisible();
	}

	/**
	 * Set the visibility of the result pane.
	 */
	public void setResultsVisible(boolean value) {
		if (getResultsVisible() == value){
			return;
		}
		shfContentPanels.setVisible(vwResultPanel, value);
		MainMenu.getViewResultsPanel().setChecked(value);

		shfContentPanels.layout();
		vwSearchPanel.refreshSearchPane();
	}

	/**
	 * Get the visibility of the preview pane.
	 */
	public boolean getPreviewVisible() {
		return vwPreviewPanel.getVisible();
	}

	/**
	 * Set the visibility of the preview pane.
	 */
	public void setPreviewVisible(boolean value) {
		if (getPreviewVisible() == value){
			return;
		}
		shfContentPanels.setVisible(vwPreviewPanel, value);
		MainMenu.getViewPreviewPanel().setChecked(value);

		shfContentPanels.layout();
		vwSearchPanel.refreshSearchPane();
	}

	/**
	 * Return all of the results for a given search mode
	 */
	public List<Result> getResults(SearchMode s){
		return getResultComposite().getResult(s).getResults();
	}

	/**
	 * Return all of the results for the current search mode
	 */
	public List<Result> getCurrentResults(){
		return getResults(getMode());
	}
	
	/**
	 * Return  the selected results for a given search mode
	 */
	public List<Result> getSelectedResults(SearchMode s){
		return getResultComposite().getResult(s).getSelectedResults();
	}

	/**
	 * Return  the selected results for the current search mode
	 */
	public List<Result> getCurrentSelectedResults(){
		return getSelectedResults(getMode());
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * Get the search form composite.
	 */
	public VSearchComposite getSearchComposite() {
		return vwSearchPanel;
	}

	/**
	 * Get the result form composite.
	 */
	public VResultComposite getResultComposite() {
		return vwResultPanel;
	}

	/**
	 * Get the navigation bar form composite.
	 */
	public VNavi getVNavi() {
		return vwNavi;
	}

	/**
	 * Get the object preview form composite
	 */
	public VPreviewComposite getPreviewComposite() {
		return vwPreviewPanel;
	}

	public void controlResized(ControlEvent e) {
		// Make sure this is the view the user is actually resizing
		if (vwSearchPanel == e.getSource()) {
			updateSearchHeight(e.data);
		}
	}

	public void widgetSelected(SelectionEvent e) {
		if (shNavi.equals(e.getSource())) {
			updateNaviBarWidth(e.x);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetDefaultSelected(e);
	}

	/**
	 * Load all controls and initialize.
	 */
	@Override
	protected void initControls() {
		final IPreferenceStore store = Preferences.getStore();

		setLayout(new FormLayout());

		// Add the navigation bar
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		// Restore the stored width of the bar
		if (store.contains(NAVI_WIDTH) && store.getInt(NAVI_WIDTH) >= 0) {
			naviWidth = store.getInt(NAVI_WIDTH);
			formData.width = naviWidth;
		}

		// Add the navigation buttons
		vwNavi = new VNavi(this);
		vwNavi.setLayoutData(formData);
		vwNavi.setMain(this);

		if (store.contains(NAVI_SHOW))
			setNaviVisible(store.getBoolean(NAVI_SHOW));

		if (!getNaviVisible()) {
			// Remember a width to use once the bar is shown again
			if (store.contains(NAVI_WIDTH) && store.getInt(NAVI_WIDTH) >= 0) {
				naviWidth = store.getInt(NAVI_WIDTH);
			} else {
				naviWidth = vwNavi.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			}
		}

		// Add the navigation bar sash with default form layout
		formData = new FormData();
		formData.left = new FormAttachment(vwNavi);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		shNavi = new Sash(this, SWT.VERTICAL);
		shNavi.setLayoutData(formData);
		shNavi.addSelectionListener(this);

		// Add the splitter holding the search, result and preview panels
		formData = new FormData();
		formData.left = new FormAttachment(shNavi);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		shfContentPanels = new Splitter(this, SWT.VERTICAL);
		shfContentPanels.setLayoutData(formData);
		shfContentPanels.setLayout(new FormLayout());

		vwSearchPanel = new VSearchComposite(shfContentPanels, SWT.BORDER);
		vwSearchPanel.addControlListener(this);

		vwResultPanel = new VResultComposite(shfContentPanels, SWT.BORDER);

		vwPreviewPanel = new VPreviewComposite(shfContentPanels, SWT.BORDER);

		int[] weights = {100, 100, 100};

		if (store.contains(SEARCH_SMP_HEIGHT)
				&& store.getInt(SEARCH_SMP_HEIGHT) > 0)
			weights[0] = store.getInt(SEARCH_SMP_HEIGHT);

		if (store.contains(SEARCH_SHOW))
			setSearchVisible(store.getBoolean(SEARCH_SHOW));

		if (store.contains(RESULT_HEIGHT) && store.getInt(RESULT_HEIGHT) > 0)
			weights[1] = store.getInt(RESULT_HEIGHT);

		if (store.contains(RESULT_SHOW))
			setResultsVisible(store.getBoolean(RESULT_SHOW));

		if (store.contains(PREVIEW_HEIGHT)
				&& store.getInt(PREVIEW_HEIGHT) > 0)
			weights[2] = store.getInt(PREVIEW_HEIGHT);

		if (store.contains(PREVIEW_SHOW))
			setPreviewVisible(store.getBoolean(PREVIEW_SHOW));

		shfContentPanels.setWeights(weights);

		// Restore the search mode
		if (store.contains(MAIN_MODE) && store.getInt(MAIN_MODE) >= 0
				&& store.getInt(MAIN_MODE) < SearchMode.values().length) {
			setMode(SearchMode.values()[store.getInt(MAIN_MODE)]);
			vwNavi.setMode(SearchMode.values()[store.getInt(MAIN_MODE)]);
		} else
			setMode(SearchMode.PERSON);

		skipResize = true;
		pack();
		skipResize = false;

		if (store.contains(MAIN_WIDTH) && store.contains(MAIN_HEIGHT))
			getShell().setSize(store.getInt(MAIN_WIDTH),
					store.getInt(MAIN_HEIGHT));

		if (store.contains(MAIN_X) && store.contains(MAIN_Y))
			getShell().setLocation(store.getInt(MAIN_X), store.getInt(MAIN_Y));

		// If the main window should be maximized on startup
		if (store.contains(MAIN_MAXIMIZED))
			getShell().setMaximized(store.getBoolean(MAIN_MAXIMIZED));

		// Add mouse listener
		for (VResult vw : vwResultPanel.getLstResult()) {
			vw.getTblResult().addMouseListener(this);
		}
		vwSearchPanel.refreshSearchPane();
	}

	/**
	 * Save all user preferences for the window.
	 */
	public void saveMainPreferences() {
		final IPreferenceStore store = Preferences.getStore();
		store.setValue(MAIN_WIDTH, getShell().getSize().x);
		store.setValue(MAIN_HEIGHT, getShell().getSize().y);
		store.setValue(MAIN_X, getShell().getLocation().x);
		store.setValue(MAIN_Y, getShell().getLocation().y);
		store.setValue(MAIN_MAXIMIZED, getShell().getMaximized());
		store.setValue(MAIN_MODE, getMode().ordinal());
		store.setValue(NAVI_SHOW, getNaviVisible());
		store.setValue(NAVI_WIDTH, naviWidth);
		store.setValue(SEARCH_SHOW, getSearchVisible());
		store.setValue(RESULT_SHOW, getResultsVisible());
		store.setValue(PREVIEW_SHOW, getPreviewVisible());

		int[] weights = shfContentPanels.getWeights();
		store.setValue(SEARCH_SMP_HEIGHT, weights[0]);
		store.setValue(RESULT_HEIGHT, weights[1]);
		store.setValue(PREVIEW_HEIGHT, weights[2]);
	}

	private void updateNaviBarWidth(int width) {
		// Only run this after the form has been built
		if (skipResize) {
			return;
		}

		// Update the widths of the hidden/shown material instantly
		if (getNaviVisible())
			naviWidth = width;
		FormData tdata = (FormData) vwNavi.getLayoutData();
		tdata.width = width;
		layout();
	}

	/**
	 * Add newly opened objects to the list of previews in the preview panel
	 */
	public void addObjectPreview(List<Result> results, int count) {
		// Determine number of previews to add
		int upperBound = Math.min(count, results.size());

		for (int i = 0; i < upperBound; i++) {
			Result result = results.get(i);

			if (result instanceof PersonResult) {
				vwPreviewPanel.addPerson(result.getId());
			} else if (result instanceof BaptismResult) {
				vwPreviewPanel.addBaptism(result.getId());
			} else if (result instanceof ConfirmationResult) {
				vwPreviewPanel.addConfirmation(result.getId());
			} else if (result instanceof FuneralResult) {
				vwPreviewPanel.addFuneral(result.getId());
			} else if (result instanceof WeddingResult) {
				vwPreviewPanel.addWedding(result.getId());
			} else if (result instanceof DonationResult) {
				vwPreviewPanel.addDonation(result.getId());
			}
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		if (e.getSource().equals(
				vwResultPanel.getCurrent().getTblResult()))
			addObjectPreview(vwResultPanel.getCurrent()
					.getSelectedResults(), 1);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	private void updateSearchHeight(Object h) {
		if (h == null || !(h instanceof Integer)) {
			return;
		}
		int[] weights = shfContentPanels.getWeights();
		int hs = ((Integer) h).intValue();
		int hr = vwResultPanel.getSize().y;
		int hp = vwPreviewPanel.getSize().y;

		if (hs > 0 && hr >= 0 && hp > 0) {
			if (vwResultPanel.getVisible()) {
				hr = vwSearchPanel.getSize().y
						+ vwResultPanel.getSize().y
						+ vwPreviewPanel.getSize().y - hs
						- hp;
				if (hr <= 0) {
					hp = hp + (hr - 31);
					hr = 30;
				}
				weights[0] = hs + 6;
				weights[1] = hr - 6;
				weights[2] = hp - 1;
			} else {
				weights[0] = hs + 6;
				weights[2] = shfContentPanels.getSize().y - hs;
			}
			shfContentPanels.setWeights(weights);
		}
		return;
	}

	public void setGroups(List<DomGroup> groups) {
		this.groups = new ArrayList<DomGroup>();
		this.groups.addAll(groups);
		this.groups.add(0, new DomGroup());
	}

	private void setCongregations(List<DomCongregation> congregations) {
		this.congregations = new ArrayList<DomCongregation>();
		this.congregations.addAll(congregations);
		this.congregations.add(0, new DomCongregation());
	}

	private void setEventLocations(List<DomEventLocation> eventLocations) {
		this.eventLocations = new ArrayList<DomEventLocation>();
		this.eventLocations.addAll(eventLocations);
		this.eventLocations.add(0, new DomEventLocation());
	}

	private void setDonationTypes(List<DomDonationType> donationTypes) {
		this.donationTypes = new ArrayList<DomDonationType>(donationTypes
				.size());
		this.donationTypes.addAll(donationTypes);
		this.donationTypes.add(0, new DomDonationType());
	}

}
