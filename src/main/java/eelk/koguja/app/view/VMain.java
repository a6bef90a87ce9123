/*
 * Builds and runs the application's main window: a navigation panel on the left, a draggable
 * vertical sash, and a Splitter that stacks the search, result and preview panels. load() fetches
 * reference data through the admin and read services while reporting to a progress monitor, and
 * refresh() then pushes that data into the search panel's dropdowns. initControls() creates the
 * widgets and restores sizes, visibility and mode from the preference store, and
 * saveMainPreferences() writes the same keys back. The visibility toggles, search-height updates
 * and a one-shot resize listener all call computeContentWeights, which keeps every visible content
 * panel above its minimum height.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.action.MainMenu;
import eelk.koguja.app.preference.preference.Preferences;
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
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingResult;
import eelk.koguja.lib.service.AttributeAdminService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.DonationTypeAdminService;
import eelk.koguja.lib.service.EventLocationService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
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
 * Main application view with navigation, search, result and preview panels.
 */
public class VMain extends View
    implements SelectionListener, ControlListener, ILoad, MouseListener, KeyListener {

  /** Reference to the application's group read service */
  private final GroupReadService groupReadService = new GroupReadService();

  /** Reference to the application's congregation admin service */
  private final CongregationAdminService congregationAdminService = new CongregationAdminService();

  /** Reference to the application's event location service */
  private final EventLocationService eventLocationService = new EventLocationService();

  /** Reference to the application's attribute admin service */
  private final AttributeAdminService attributeAdminService = new AttributeAdminService();

  /** Reference to the application's donation type admin service */
  private final DonationTypeAdminService donationTypeAdminService = new DonationTypeAdminService();

  private static final Logger logger = LogManager.getLogger(VMain.class);
  // UI preferences
  private static final String MAIN_WIDTH = "main.width";
  private static final String MAIN_HEIGHT = "main.height";
  private static final String MAIN_X = "main.x";
  private static final String MAIN_Y = "main.y";
  private static final String MAIN_MAXIMIZED = "main.maximized";
  private static final String MAIN_MODE = "main.mode";
  /**
   * Holds the search panel's splitter weight (index 0), not a separate pixel value, but
   * computeContentWeights fills weights with pixel amounts, so the stored number also works as a
   * height.
   */
  private static final String SEARCH_SMP_HEIGHT = "search.height";
  private static final String SEARCH_SHOW = "search.show";
  private static final String NAVI_WIDTH = "navi.width";
  private static final String NAVI_SHOW = "navi.show";
  private static final String RESULT_HEIGHT = "result.height";
  private static final String RESULT_SHOW = "result.show";
  private static final String PREVIEW_HEIGHT = "preview.height";
  private static final String PREVIEW_SHOW = "preview.show";

  // Controls
  private int naviWidth;
  /**
   * Set only around pack() in initControls, so that controlResized and updateNaviBarWidth ignore
   * the resize and selection events fired while packing.
   */
  private boolean skipResize;

  // Minimum frame heights for content panels
  private static final int MIN_SEARCH = 40;
  /**
   * Used with MIN_SEARCH by computeContentWeights; the three minimums add up to 100, so content
   * areas under 100 pixels cannot give every panel its minimum.
   */
  private static final int MIN_RESULT = 30;
  private static final int MIN_PREVIEW = 30;

  /**
   * Its children are created in the order search, result, preview, so weight indices 0, 1 and 2
   * always refer to those panels.
   */
  private Splitter shfContentPanels;
  /**
   * Hidden by shrinking its FormData width to 1 rather than removing it; the last visible width is
   * kept in naviWidth.
   */
  private VNavi vwNavi;
  private Sash shNavi;
  private VSearchComposite vwSearchPanel;
  private VResultComposite vwResultPanel;
  private VPreviewComposite vwPreviewPanel;

  // Model data
  private List<DomCongregation> congregations;
  /**
   * Each of these lists is built by a setter that copies the loaded items and puts an empty
   * placeholder object at index 0; attributes and eventTypes get no placeholder.
   */
  private List<DomGroup> groups;
  private List<DomEventLocation> eventLocations;
  private List<String> eventTypes;
  private List<DomAttributeSearch> attributes;
  private List<DomDonationType> donationTypes;

  /**
   * Delegates to the two-argument constructor with no style bits.
   */
  public VMain(Composite parent) {
    this(parent, SWT.NONE);
  }

  public VMain(Composite parent, int style) {
    super(parent, style);

  }

  /**
   * No single database object backs this view, so there is no ID to return.
   */
  @Override
  public Integer getObjectID() {
    return null;
  }

  @Override
  public void setObjectID(Integer o) {
    // Not used
  }

  @Override
  public void load(IProgressMonitor p) throws SQLException {
    // Declares six units of work in total; each worked() call below reports progress after a group
    // of service calls has finished.
    p.beginTask(Resources.getMsgString("Load.Loading"), 6);

    p.subTask(Resources.getMsgString("LoadingCongregations"));
    ServiceResult<List<DomCongregation>> congsResult = congregationAdminService.listCongregations();
    // Every service failure in this method is rethrown as an SQLException carrying the service
    // error's message and cause, which stops loading at that step.
    if (congsResult.isFailure()) {
      throw new SQLException(congsResult.getError().getMessage(), congsResult.getError().getCause());
    }
    // Stores a copy with an empty DomCongregation first, rather than the service's own list.
    setCongregations(congsResult.getValue());

    // Runs only after the listing has succeeded, because a failed listing throws before the cache
    // is filled.
    ServiceResult<Void> cacheCongsResult = congregationAdminService.populateCongregationCache();
    if (cacheCongsResult.isFailure()) {
      throw new SQLException(cacheCongsResult.getError().getMessage(), cacheCongsResult.getError().getCause());
    }
    p.worked(1);

    // Groups and event locations are scoped to the session's congregation; with no session
    // context, or a context without a congregation, both steps are skipped.
    ServiceSessionProvider prov = new DefaultServiceSessionProvider();
    Optional<SessionContext> ctx = prov.getSessionContext();
    DomCongregation congregation = null;
    if (ctx.isPresent()) {
      congregation = ctx.get().getCongregation();
    }
    // When skipped, groups and eventLocations keep whatever they held before, which is null on a
    // first load, and refresh() then leaves those dropdowns alone.
    if (congregation != null) {
      p.subTask(Resources.getMsgString("LoadingGroups"));
      ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(congregation.getId());
      if (groupsResult.isFailure()) {
        throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
      }
      setGroups(groupsResult.getValue());

      ServiceResult<Void> cacheResult = groupReadService.populateCashedCongs(congregation.getId());
      if (cacheResult.isFailure()) {
        throw new SQLException(cacheResult.getError().getMessage(), cacheResult.getError().getCause());
      }
      p.worked(2);

      p.subTask(Resources.getMsgString("LoadingLocations"));
      ServiceResult<List<DomEventLocation>> locationsResult = eventLocationService.listEventLocations(congregation.getId());
      if (locationsResult.isFailure()) {
        throw new SQLException(locationsResult.getError().getMessage(), locationsResult.getError().getCause());
      }
      setEventLocations(locationsResult.getValue());

      ServiceResult<Void> locationCacheResult = eventLocationService.populateCashedLocations(congregation.getId());
      if (locationCacheResult.isFailure()) {
        throw new SQLException(locationCacheResult.getError().getMessage(), locationCacheResult.getError().getCause());
      }
      p.worked(3);
    }

    p.subTask(Resources.getMsgString("LoadingAttributes"));
    ServiceResult<List<DomAttributeSearch>> attributesResult = attributeAdminService.listAttributesForSearch();
    if (attributesResult.isFailure()) {
      throw new SQLException(attributesResult.getError().getMessage(), attributesResult.getError().getCause());
    }
    // Assigned directly, so the attribute list has no empty leading entry, unlike the
    // congregation, group, location and donation-type lists.
    attributes = attributesResult.getValue();

    ServiceResult<Void> attributeCacheResult = attributeAdminService.populateAttributeCache();
    if (attributeCacheResult.isFailure()) {
      throw new SQLException(attributeCacheResult.getError().getMessage(), attributeCacheResult.getError().getCause());
    }
    p.worked(4);

    p.subTask(Resources.getMsgString("LoadingEventTypes"));
    // Built from resource strings with no service call, in the fixed order baptism, confirmation,
    // wedding, funeral.
    eventTypes = new ArrayList<String>();
    eventTypes.add(Resources.getString("VPersonSearchAdvanced.cmbEventType.Baptism"));
    eventTypes.add(Resources.getString("VPersonSearchAdvanced.cmbEventType.Confirmation"));
    eventTypes.add(Resources.getString("VPersonSearchAdvanced.cmbEventType.Wedding"));
    eventTypes.add(Resources.getString("VPersonSearchAdvanced.cmbEventType.Funeral"));
    p.worked(5);

    p.subTask(Resources.getMsgString("LoadingDonationTypes"));
    ServiceResult<List<DomDonationType>> donationTypesResult = donationTypeAdminService.listDonationTypes(true);
    if (donationTypesResult.isFailure()) {
      throw new SQLException(donationTypesResult.getError().getMessage(), donationTypesResult.getError().getCause());
    }
    // Goes through setDonationTypes, which adds an empty DomDonationType at index 0.
    setDonationTypes(donationTypesResult.getValue());
    p.worked(6);
  }

  @Override
  public void refresh() {
    // Relies on initControls having already created the search composite; each list is pushed only
    // if it is non-null, so calling this before load() fills nothing.
    VSearchComposite v = getSearchComposite();
    // Populate dropdowns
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
    // The donation defaults and the saved search preferences are applied after all dropdowns have
    // received their items.
    v.vDonationSearchAdvanced.setDefaults();
    v.loadSearchPrefs();
  }

  /** Returns the mode (search type) of the VMain (i.e. Person, Donations, etc.) */
  public SearchMode getMode() {
    return vwSearchPanel.getMode();
  }

  /** Sets the mode and the search pane of this VMain to the specified value */
  public void setMode(SearchMode mode) {
    // Returns early when the mode is unchanged; otherwise the search, result and navigation panels
    // are switched together so they stay on the same SearchMode.
    if (getMode() == mode)
      return;
    vwSearchPanel.setMode(mode);
    vwResultPanel.setMode(mode);
    vwNavi.setMode(mode);
  }

  /** Returns whether the search panel is visible */
  public boolean getSearchVisible() {
    return vwSearchPanel.getVisible();
  }

  /** Set whether the search panel is visible. */
  public void setSearchVisible(boolean value) {
    // Does nothing when visibility already matches, so no weights are recomputed and no preference
    // is written in that case.
    if (getSearchVisible() == value)
      return;
    IPreferenceStore store = Preferences.getStore();

    logger.debug("setSearchVisible start: value={}, currentVisible={}, storeHasSearchHeight={}",
        value, getSearchVisible(), store.contains(SEARCH_SMP_HEIGHT));

    // The panel's visibility changes before the weights are computed, so computeContentWeights
    // sees the new state; when hiding, it gives the search panel 0.
    shfContentPanels.setVisible(vwSearchPanel, value);
    MainMenu.getViewSearchPanel().setChecked(value);

    if (value) {
      // Determine desired search height: select a base, then ensure a 3-way split
      int saved = (store.contains(SEARCH_SMP_HEIGHT) && store.getInt(SEARCH_SMP_HEIGHT) > 0)
          ? store.getInt(SEARCH_SMP_HEIGHT)
          : Math.max(80, shfContentPanels.getSize().y / 3);

      int[] weights = computeContentWeights(saved);
      shfContentPanels.setWeights(weights);
      logger.debug("setSearchVisible weights(after)={}, vwSearchSizeY={}, vwResultSizeY={}, vwPreviewSizeY={}",
          Arrays.toString(weights), vwSearchPanel.getSize().y, vwResultPanel.getSize().y, vwPreviewPanel.getSize().y);
    } else {
      // Save current height for next show
      int[] current = shfContentPanels.getWeights();
      // Saves only a positive weight, so hiding an already collapsed panel does not overwrite a
      // useful saved height with 0.
      if (current[0] > 0) {
        store.setValue(SEARCH_SMP_HEIGHT, current[0]);
      }

      int[] weights = computeContentWeights(0);
      shfContentPanels.setWeights(weights);
      logger.debug("setSearchVisible collapsed applyWeights={}, vwSearchSizeY={}, vwResultSizeY={}, vwPreviewSizeY={}",
          Arrays.toString(weights), vwSearchPanel.getSize().y, vwResultPanel.getSize().y, vwPreviewPanel.getSize().y);
    }

    // Ensure container layout recomputes so child sizes reflect new weights
    shfContentPanels.layout();

    // Runs after the layout pass so the search pane is refreshed with its final size.
    vwSearchPanel.refreshSearchPane();
  }

  /** Returns whether the navigation panel is visible. */
  public boolean getNaviVisible() {
    return vwNavi.getVisible();
  }

  /** Set whether the navigation panel is visible. */
  public void setNaviVisible(boolean value) {
    // Note that initControls calls this before shNavi exists, which is why the sash is checked for
    // null below.
    if (getNaviVisible() == value)
      return;

    vwNavi.setVisible(value);
    if (null != shNavi)
      shNavi.setEnabled(value);
    MainMenu.getViewNaviPanel().setChecked(value);
    // Assumes the FormData set in initControls; the navigation panel is attached only on its left,
    // top and bottom, so this width alone sets its size.
    FormData formData = (FormData) vwNavi.getLayoutData();
    if (value) {
      formData.width = naviWidth;
    } else {
      // Saves the current width before collapsing, so showing the panel again restores the width
      // it had when hidden.
      naviWidth = vwNavi.getSize().x;
      formData.width = 1;
    }
    layout();
  }

  /** Returns whether the result panel is visible */
  public boolean getResultsVisible() {
    return vwResultPanel.getVisible();
  }

  /** Set whether the result panel is visible */
  public void setResultsVisible(boolean value) {
    if (getResultsVisible() == value)
      return;

    // Unlike setSearchVisible, this only changes visibility and re-lays out the splitter; it does
    // not recompute the weights.
    shfContentPanels.setVisible(vwResultPanel, value);
    MainMenu.getViewResultsPanel().setChecked(value);
    shfContentPanels.layout();
    vwSearchPanel.refreshSearchPane();
  }

  /** Returns whether the preview panel is visible. */
  public boolean getPreviewVisible() {
    return vwPreviewPanel.getVisible();
  }

  /** Set whether the preview panel is visible. */
  public void setPreviewVisible(boolean value) {
    if (getPreviewVisible() == value)
      return;

    shfContentPanels.setVisible(vwPreviewPanel, value);
    MainMenu.getViewPreviewPanel().setChecked(value);
    shfContentPanels.layout();
    vwSearchPanel.refreshSearchPane();
  }

  /** Returns this VMain's result member for the specified SearchMode */
  public List<Result> getResults(SearchMode s) {
    // Each SearchMode has its own result view, so results for other modes stay available while a
    // different mode is shown.
    return getResultComposite().getResult(s).getResults();
  }

  /** Returns the results for this VMain's currently selected SearchMode */
  public List<Result> getCurrentResults() {
    return getResults(getMode());
  }

  /** Returns the selected results for this VMain's specified SearchMode */
  public List<Result> getSelectedResults(SearchMode s) {
    return getResultComposite().getResult(s).getSelectedResults();
  }

  /** Returns the selected results for this VMain's currently selected SearchMode */
  public List<Result> getCurrentSelectedResults() {
    return getSelectedResults(getMode());
  }

  /** Required by ControlListener interface but not used */
  public void controlMoved(ControlEvent e) {
  }

  
  public VSearchComposite getSearchComposite() {
    return vwSearchPanel;
  }

  public VResultComposite getResultComposite() {
    return vwResultPanel;
  }

  public VNavi getVNavi() {
    return vwNavi;
  }

  public VPreviewComposite getPreviewComposite() {
    return vwPreviewPanel;
  }

  @Override
  public void controlResized(ControlEvent e) {
    // Ignores the resize events fired during pack() in initControls.
    if (skipResize)
      return;
    // Only the search panel is registered with this listener; the requested height is read from
    // the event's data field, and updateSearchHeight ignores it unless it is an Integer.
    if (vwSearchPanel == e.getSource()) {
      updateSearchHeight(e.data);
    }
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The navigation panel is attached at x = 0 and the sash sits right after it, so the sash's
    // new x is used directly as the navigation width.
    if (shNavi.equals(e.getSource())) {
      updateNaviBarWidth(e.x);
    }
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // Treats the sash's default selection the same as a normal drag.
    widgetSelected(e);
  }

  @Override
  protected void initControls() {
    IPreferenceStore store = Preferences.getStore();
    // Widgets are created left to right: navigation, sash, content splitter, each attached to the
    // one before it.
    setLayout(new FormLayout());
    FormData formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    formData.top = new FormAttachment(0, 0);
    formData.bottom = new FormAttachment(100, 0);
    // Restore naviWidth early if available (so layout and packing use correct initial width)
    if (store.contains(NAVI_WIDTH) && store.getInt(NAVI_WIDTH) >= 0) {
      naviWidth = store.getInt(NAVI_WIDTH);
      formData.width = naviWidth;
    }
    vwNavi = new VNavi(this);
    vwNavi.setLayoutData(formData);
    vwNavi.setMain(this);
    // This runs before the sash is created, which setNaviVisible tolerates through its null check.
    if (store.contains(NAVI_SHOW))
      setNaviVisible(store.getBoolean(NAVI_SHOW));
    // Hiding the panel above records its size before any layout, so naviWidth is reset here from
    // the stored width or, failing that, from the panel's preferred width, so that showing it
    // later gives a usable width.
    if (!getNaviVisible()) {
      if (store.contains(NAVI_WIDTH) && store.getInt(NAVI_WIDTH) >= 0)
        naviWidth = store.getInt(NAVI_WIDTH);
      else
        naviWidth = vwNavi.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    }
    formData = new FormData();
    formData.left = new FormAttachment(vwNavi);
    formData.top = new FormAttachment(0, 0);
    formData.bottom = new FormAttachment(100, 0);
    shNavi = new Sash(this, SWT.VERTICAL);
    shNavi.setLayoutData(formData);
    shNavi.addSelectionListener(this);
    formData = new FormData();
    formData.left = new FormAttachment(shNavi);
    formData.top = new FormAttachment(0, 0);
    formData.right = new FormAttachment(100, 0);
    formData.bottom = new FormAttachment(100, 0);
    shfContentPanels = new Splitter(this, SWT.VERTICAL);
    shfContentPanels.setLayoutData(formData);
    shfContentPanels.setLayout(new FormLayout());
    // Only the search panel reports resizes to this class; the result and preview panels are sized
    // only through the weights.
    vwSearchPanel = new VSearchComposite(shfContentPanels, SWT.BORDER);
    vwSearchPanel.addControlListener(this);
    vwResultPanel = new VResultComposite(shfContentPanels, SWT.BORDER);
    vwPreviewPanel = new VPreviewComposite(shfContentPanels, SWT.BORDER);
    // Equal default weights, each replaced by a positive stored value; this array is applied only
    // when no search visibility is stored.
    int[] weights = {100, 100, 100};
    if (store.contains(SEARCH_SMP_HEIGHT) && store.getInt(SEARCH_SMP_HEIGHT) > 0)
      weights[0] = store.getInt(SEARCH_SMP_HEIGHT);
    if (store.contains(RESULT_HEIGHT) && store.getInt(RESULT_HEIGHT) > 0)
      weights[1] = store.getInt(RESULT_HEIGHT);
    if (store.contains(PREVIEW_HEIGHT) && store.getInt(PREVIEW_HEIGHT) > 0)
      weights[2] = store.getInt(PREVIEW_HEIGHT);
    logger.debug(
      "Restoring main view preferences: search show: {}, search height: {}, result height: {}, preview height: {}",
      store.contains(SEARCH_SHOW) ? store.getBoolean(SEARCH_SHOW) : "n/a",
      store.contains(SEARCH_SMP_HEIGHT) ? store.getInt(SEARCH_SMP_HEIGHT) : "n/a",
      store.contains(RESULT_HEIGHT) ? store.getInt(RESULT_HEIGHT) : "n/a",
      store.contains(PREVIEW_HEIGHT) ? store.getInt(PREVIEW_HEIGHT) : "n/a");
    // The mode is stored as an ordinal and bounds-checked against SearchMode, falling back to
    // PERSON. vwNavi.setMode is also called directly because setMode returns early when the search
    // panel already has that mode, which would leave the navigation panel unchanged.
    if (store.contains(MAIN_MODE) && store.getInt(MAIN_MODE) >= 0 && store.getInt(MAIN_MODE) < SearchMode.values().length) {
      setMode(SearchMode.values()[store.getInt(MAIN_MODE)]);
      vwNavi.setMode(SearchMode.values()[store.getInt(MAIN_MODE)]);
    } else {
      setMode(SearchMode.PERSON);
    }
    // Suppresses controlResized and updateNaviBarWidth while pack() fires resize events.
    skipResize = true;
    pack();
    skipResize = false;
    // With a stored visibility, setSearchVisible computes the weights itself, unless it returns
    // early because the visibility already matches; the finalizer below applies weights on the
    // first real resize in every case.
    if (store.contains(SEARCH_SHOW))
      setSearchVisible(store.getBoolean(SEARCH_SHOW));
    else
      shfContentPanels.setWeights(weights);
    if (store.contains(RESULT_SHOW))
      setResultsVisible(store.getBoolean(RESULT_SHOW));
    if (store.contains(PREVIEW_SHOW))
      setPreviewVisible(store.getBoolean(PREVIEW_SHOW));

    // Ensure weights are applied once the sash is actually resized (robust fallback)
    // This listener runs once on first resize then removes itself.
    ControlListener finalizer = new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        // The finally block removes this listener whatever happens, including when total is zero
        // or an exception is logged, so it acts on only the first resize event.
        try {
          if (isDisposed())
            return;
          int total = shfContentPanels.getSize().y;
          if (total <= 0)
            return;
          IPreferenceStore s = Preferences.getStore();
          // Prefers the stored visibility, falling back to the panel's actual state when none is
          // stored.
          boolean searchVisible = s.contains(SEARCH_SHOW) ? s.getBoolean(SEARCH_SHOW) : vwSearchPanel.getVisible();
          int savedSearch = (s.contains(SEARCH_SMP_HEIGHT) && s.getInt(SEARCH_SMP_HEIGHT) > 0)
              ? s.getInt(SEARCH_SMP_HEIGHT)
              : Math.max(80, total / 3);
          // A hidden search panel requests 0, which computeContentWeights keeps at 0.
          int requested = searchVisible ? savedSearch : 0;
          int[] newW = computeContentWeights(requested);
          logger.debug("finalizer applyWeights={}, total={}", Arrays.toString(newW), total);
          shfContentPanels.setWeights(newW);
          shfContentPanels.layout();
          VMain.this.layout();
          vwSearchPanel.refreshSearchPane();
        } catch (Throwable t) {
          // Failures are logged at debug level and not rethrown, so a problem here cannot break
          // the resize event.
          logger.debug("finalizer failed", t);
        } finally {
          shfContentPanels.removeControlListener(this);
        }
      }
    };
    // Registered before the shell's size, location and maximized state are restored below.
    shfContentPanels.addControlListener(finalizer);
    if (store.contains(MAIN_WIDTH) && store.contains(MAIN_HEIGHT))
      getShell().setSize(store.getInt(MAIN_WIDTH), store.getInt(MAIN_HEIGHT));
    if (store.contains(MAIN_X) && store.contains(MAIN_Y))
      getShell().setLocation(store.getInt(MAIN_X), store.getInt(MAIN_Y));
    if (store.contains(MAIN_MAXIMIZED))
      getShell().setMaximized(store.getBoolean(MAIN_MAXIMIZED));

    // Each per-mode result table reports mouse events here; only double-clicks are acted on.
    for (VResult vw : vwResultPanel.getLstResult()) {
      vw.getTblResult().addMouseListener(this);
    }
  }

  /** Saves all main related user preferences */
  public void saveMainPreferences() {
    IPreferenceStore store = Preferences.getStore();
    // Shell size and location are stored even when maximized, alongside the maximized flag.
    store.setValue(MAIN_WIDTH, getShell().getSize().x);
    store.setValue(MAIN_HEIGHT, getShell().getSize().y);
    store.setValue(MAIN_X, getShell().getLocation().x);
    store.setValue(MAIN_Y, getShell().getLocation().y);
    store.setValue(MAIN_MAXIMIZED, getShell().getMaximized());
    // Stored as an ordinal, so reordering the SearchMode constants changes which mode is restored.
    store.setValue(MAIN_MODE, getMode().ordinal());
    store.setValue(NAVI_SHOW, getNaviVisible());
    // Saved even when the panel is hidden, because naviWidth then still holds the last visible
    // width.
    store.setValue(NAVI_WIDTH, naviWidth);
    store.setValue(SEARCH_SHOW, getSearchVisible());
    store.setValue(RESULT_SHOW, getResultsVisible());
    store.setValue(PREVIEW_SHOW, getPreviewVisible());
    // The raw splitter weights are stored, and initControls reads them back as heights.
    int[] weights = shfContentPanels.getWeights();
    store.setValue(SEARCH_SMP_HEIGHT, weights[0]);
    store.setValue(RESULT_HEIGHT, weights[1]);
    store.setValue(PREVIEW_HEIGHT, weights[2]);
  }

  /** Updates navigation bar's width to the specified value */
  private void updateNaviBarWidth(int width) {
    // Ignores sash events fired during pack() in initControls.
    if (skipResize)
      return;
    // naviWidth changes only while the panel is visible, but the layout width always follows the
    // sash.
    if (getNaviVisible())
      naviWidth = width;
    ((FormData) vwNavi.getLayoutData()).width = width;
    layout();
  }

  /**
   * Adds the first (up to) count item(s) of the specified list to the preview panel.
   * 
   * @param results - results to preview
   * @param count - maximum number of results to add
   */
  public void addObjectPreview(List<Result> results, int count) {
    // Limits the count to the list size, so a count of 0 or less, or an empty list, adds nothing;
    // results of a type not matched below are skipped.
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

  /** Adds the first among the currently selected result(s) to the preview tab on double-click */
  @Override
  public void mouseDoubleClick(MouseEvent e) {
    // Reacts only to the result table of the current mode, and previews just the first selected
    // result; with nothing selected, nothing is added.
    if (e.getSource().equals(vwResultPanel.getCurrent().getTblResult())) {
      addObjectPreview(vwResultPanel.getCurrent().getSelectedResults(), 1);
    }
  }

  /** Required by KeyListener but not used */
  @Override
  public void keyPressed(KeyEvent e) {
   
  }

  /** Required by KeyListener but not used */
  @Override
  public void keyReleased(KeyEvent e) {
   
  }

  /** Required by MouseListener but not used */
  @Override
  public void mouseDown(MouseEvent e) {
  }

  /** Required by MouseListener but not used */
  @Override
  public void mouseUp(MouseEvent e) {
  }

  /** Updates the search panel's height */
  private void updateSearchHeight(Object h) {
    // Plain SWT resize events carry no data, so only events whose data is an Integer change the
    // weights.
    if (h == null || !(h instanceof Integer))
      return;
    int requested = (Integer) h;
    int[] weights = computeContentWeights(requested);
    shfContentPanels.setWeights(weights);
    logger.debug("updateSearchHeight weights(after)={}, requested={}, total={}",
        Arrays.toString(weights), requested, shfContentPanels.getSize().y);
  }

  /**
   * Compute weights for shfContentPanels so that panels never overlap or get < 0
   * pixels. This enforces minimum heights for visible panels and distributes
   * remaining space among result and preview panels proportionally to their
   * current sizes (when available).
   */
  private int[] computeContentWeights(int requestedSearchHeight) {
    // If the splitter has no height yet, e.g. before its first layout, the current weights are
    // returned unchanged.
    int[] weights = shfContentPanels.getWeights();
    int total = shfContentPanels.getSize().y;
    if (total <= 0)
      return weights;

    // Choose search height respecting its minimum and leaving room for others
    int maxSearch = Math.max(MIN_SEARCH, total - MIN_RESULT - MIN_PREVIEW);
    int hs = vwSearchPanel.getVisible() ? Math.max(MIN_SEARCH, Math.min(requestedSearchHeight, maxSearch)) : 0;

    // Space left for result and preview
    int remaining = total - hs;

    // If remaining is too small to satisfy minimums, shrink hs as needed
    if (remaining < (MIN_RESULT + MIN_PREVIEW)) {
      // Reached only when total is below 100, e.g. total 80: hs = max(40, 20) = 40 and remaining =
      // 40; a hidden search panel still ends with 0.
      hs = Math.max(MIN_SEARCH, total - (MIN_RESULT + MIN_PREVIEW));
      remaining = total - hs;
      if (!vwSearchPanel.getVisible())
        hs = 0;
    }

    // Distribute remaining between result and preview based on current sizes if
    // available
    if (vwResultPanel.getVisible()) {
      // Splits the remaining space in proportion to the panels' current heights, each counted as
      // at least 1.
      int prev1 = Math.max(1, vwResultPanel.getSize().y);
      int prev2 = Math.max(1, vwPreviewPanel.getSize().y);
      // If sizes are not available yet, fall back to current weights if meaningful
      if (prev1 <= 1 && prev2 <= 1) {
        // Both heights at 1 or less mean the panels have not been laid out yet, so the existing
        // weights are used as the ratio.
        prev1 = Math.max(1, weights[1]);
        prev2 = Math.max(1, weights[2]);
      }
      int sum = Math.max(1, prev1 + prev2);
      // Example: remaining 60 with heights 100 and 50 gives hr = 60 * 100 / 150 = 40 and hp = 20,
      // which the preview minimum raises to 30.
      int hr = remaining > 0 ? (remaining * prev1) / sum : 0;
      int hp = Math.max(0, remaining - hr);
      // Apply with minimums
      weights[0] = hs;
      weights[1] = Math.max(MIN_RESULT, hr);
      weights[2] = Math.max(MIN_PREVIEW, hp);
    } else {
      // Only search + preview
      weights[0] = hs;
      // With the result panel hidden, its weight is 0 and the preview gets all remaining space, at
      // least MIN_PREVIEW.
      weights[1] = 0;
      weights[2] = Math.max(MIN_PREVIEW, remaining);
    }

    // Small adjustments for rounding issues to fill total
    int sumWeights = weights[0] + weights[1] + weights[2];
    int diff = total - sumWeights;
    // Continuing the example: 340 + 40 + 30 = 410, so diff is -10 and the result weight becomes
    // 30, bringing the sum back to 400. The correction goes to the result panel when it has
    // weight, otherwise to the preview, and clamping to a minimum can leave the sum above total.
    if (diff != 0) {
      if (weights[1] > 0) {
        weights[1] += diff;
        if (weights[1] < MIN_RESULT)
          weights[1] = MIN_RESULT;
      } else {
        weights[2] += diff;
        if (weights[2] < MIN_PREVIEW)
          weights[2] = MIN_PREVIEW;
      }
    }
    return weights;
  }

  /**
   * Copies the given list, so the caller's list is not changed, and puts an empty DomGroup at
   * index 0 ahead of the loaded groups.
   */
  public void setGroups(List<DomGroup> groups) {
    this.groups = new ArrayList<DomGroup>();
    this.groups.addAll(groups);
    this.groups.add(0, new DomGroup()); // Add an empty DomGroup
  }

  private void setCongregations(List<DomCongregation> congregations) {
    this.congregations = new ArrayList<DomCongregation>();
    this.congregations.addAll(congregations);
    // Index 0 is an empty DomCongregation, so the loaded congregations start at index 1 in every
    // dropdown that refresh() fills.
    this.congregations.add(0, new DomCongregation());
  }

  private void setEventLocations(List<DomEventLocation> eventLocations) {
    this.eventLocations = new ArrayList<DomEventLocation>();
    this.eventLocations.addAll(eventLocations);
    // Same pattern as setGroups: a fresh copy with an empty DomEventLocation at index 0.
    this.eventLocations.add(0, new DomEventLocation());
  }

  private void setDonationTypes(List<DomDonationType> donationTypes) {
    // Sized to the loaded list; adding the empty DomDonationType at index 0 makes it grow by one.
    this.donationTypes = new ArrayList<DomDonationType>(donationTypes.size());
    this.donationTypes.addAll(donationTypes);
    this.donationTypes.add(0, new DomDonationType());
  }
}
