/*
 * Builds the main window's menu bar as JFace MenuManager trees, one static factory per top-level
 * menu, and looks up each label in Resources by key. Every action gets the main dialog except most
 * Edit entries, whose constructors take only a label. A few actions are also kept in static fields
 * so other code can reach them through the getters. Those fields stay null until the matching
 * factory runs, and a later call replaces them with new instances. The order of adds in each
 * factory is the order the user sees, and Separator entries split the groups.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class MainMenu {
	/**
	 * Set by createFileMenu and returned by getActFileModify, so other code can reach the File
	 * menu's Modify command.
	 */
	private static AFileModify actFileModify;
	/**
	 * Check-box View commands set by createViewMenu; each starts checked and is exposed through
	 * its getter so other code can read or change its state.
	 */
	private static AViewToolbar actViewToolbar;
	private static AViewSearchPanel actViewSearchPanel;
	private static AViewNaviPanel actViewNaviPanel;
	private static AViewResultsPanel actViewResultsPanel;
	private static AViewPreviewPanel actViewPreviewPanel;

	/**
	 * File menu: a New submenu for the six record kinds, then View and Modify, Export, Logout and
	 * Exit, with a separator between each group.
	 */
	public static MenuManager createFileMenu(DlgMain rMainDlg) {
		MenuManager miFile = new MenuManager(Resources.getString("MainMenu.miFile"));

		// The New submenu is filled before it is attached, and it comes first in the File menu
		// because it is added first.
		MenuManager miFileNew = new MenuManager(Resources.getString("MainMenu.miFile.miFileNew"));
		miFileNew.add(new ANewPerson(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewPerson")));
		miFileNew.add(new ANewBaptism(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewBaptism")));
		miFileNew.add(new ANewConfirmation(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewConf")));
		miFileNew.add(new ANewWedding(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewWedding")));
		miFileNew.add(new ANewFuneral(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewFuneral")));
		miFileNew.add(new ANewDonation(rMainDlg, Resources.getString("MainMenu.miFile.actFileNewDonation")));
		miFile.add(miFileNew);

		miFile.add(new AFileView(rMainDlg, Resources.getString("MainMenu.miFile.actFileView")));
		// Kept in a static field, unlike its neighbours, so getActFileModify can hand it out once
		// the menu is built.
		actFileModify = new AFileModify(rMainDlg, Resources.getString("MainMenu.miFile.actFileModify"));
		miFile.add(actFileModify);

		miFile.add(new Separator());
		miFile.add(new AFileExport(rMainDlg, Resources.getString("MainMenu.miFile.actFileExport")));

		miFile.add(new Separator());
		miFile.add(new AFileLogout(rMainDlg, Resources.getString("MainMenu.miFile.actFileLogout")));

		miFile.add(new Separator());
		miFile.add(new AFileExit(rMainDlg, Resources.getString("MainMenu.miFile.actFileExit")));

		return miFile;
	}

	/**
	 * Edit menu: clipboard, clear and select-all commands plus remove-selected and merge, the only
	 * two entries given the main dialog; it has no separators.
	 */
	public static MenuManager createEditMenu(DlgMain rMainDlg) {
		MenuManager miEdit = new MenuManager(Resources.getString("MainMenu.miEdit"));
		miEdit.add(new AEditCut(Resources.getString("MainMenu.miEdit.actEditCut")));
		miEdit.add(new AEditCopy(Resources.getString("MainMenu.miEdit.actEditCopy")));
		miEdit.add(new AEditPaste(Resources.getString("MainMenu.miEdit.actEditPaste")));
		miEdit.add(new AEditRemoveSelected(rMainDlg, Resources.getString("MainMenu.miEdit.actEditRemoveSelected")));
		miEdit.add(new AEditClear(Resources.getString("MainMenu.miEdit.actEditClear")));
		miEdit.add(new AEditSelectAll(Resources.getString("MainMenu.miEdit.actEditSelectAll")));

		miEdit.add(new AEditMerge(rMainDlg, Resources.getString("MainMenu.miEdit.actEditMerge")));
		return miEdit;
	}

	/**
	 * View menu: a navigation submenu with one entry per record kind, a second submenu of AActi
	 * entries for navigation, search, result and preview, then check boxes for the toolbar and
	 * four panels, and a command to close the preview tab.
	 */
	public static MenuManager createViewMenu(DlgMain rMainDlg) {
		MenuManager miView = new MenuManager(Resources.getString("MainMenu.miView"));

		MenuManager miViewNavi = new MenuManager(Resources.getString("MainMenu.miView.miNavi"));
		miViewNavi.add(new ANaviPerson(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Person")));
		miViewNavi.add(new ANaviBaptism(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Baptism")));
		miViewNavi.add(new ANaviConfirmation(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Confirmation")));
		miViewNavi.add(new ANaviWedding(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Wedding")));
		miViewNavi.add(new ANaviFuneral(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Funeral")));
		miViewNavi.add(new ANaviDonation(rMainDlg, Resources.getString("MainMenu.miView.miNavi.Donation")));
		miView.add(miViewNavi);

		miView.add(new Separator());
		MenuManager miViewActi = new MenuManager(Resources.getString("MainMenu.miView.miActi"));
		miViewActi.add(new AActiNavi(rMainDlg, Resources.getString("MainMenu.miView.miActi.Navi")));
		miViewActi.add(new AActiSearch(rMainDlg, Resources.getString("MainMenu.miView.miActi.Search")));
		miViewActi.add(new AActiResult(rMainDlg, Resources.getString("MainMenu.miView.miActi.Result")));
		miViewActi.add(new AActiPreview(rMainDlg, Resources.getString("MainMenu.miView.miActi.Preview")));
		miView.add(miViewActi);

		miView.add(new Separator());

		// Each check box is created, set checked and then added, so every one starts ticked; the
		// instance is also stored for its getter.
		actViewToolbar = new AViewToolbar(rMainDlg, Resources.getString("MainMenu.miView.actViewToolbar"));
		actViewToolbar.setChecked(true);
		miView.add(actViewToolbar);

		actViewSearchPanel = new AViewSearchPanel(rMainDlg, Resources.getString("MainMenu.miView.actViewSearchPanel"));
		actViewSearchPanel.setChecked(true);
		miView.add(actViewSearchPanel);

		actViewNaviPanel = new AViewNaviPanel(rMainDlg, Resources.getString("MainMenu.miView.actViewNaviPanel"));
		actViewNaviPanel.setChecked(true);
		miView.add(actViewNaviPanel);

		actViewResultsPanel = new AViewResultsPanel(rMainDlg, Resources.getString("MainMenu.miView.actViewResultsPanel"));
		actViewResultsPanel.setChecked(true);
		miView.add(actViewResultsPanel);

		actViewPreviewPanel = new AViewPreviewPanel(rMainDlg, Resources.getString("MainMenu.miView.actViewPreviewPanel"));
		actViewPreviewPanel.setChecked(true);
		miView.add(actViewPreviewPanel);
		// A separator sets the close-preview-tab command apart from the panel toggles.
		miView.add(new Separator());
		miView.add(new AClosePreviewTab(rMainDlg, Resources.getString("MainMenu.miView.actViewClosePreviewTab")));
		return miView;
	}

	/**
	 * Reports menu: six submenus, one per record kind, each holding list and detail reports; the
	 * person and donation submenus carry further report kinds.
	 */
	public static MenuManager createReportMenu(DlgMain rMainDlg) {
		MenuManager miReports = new MenuManager(Resources.getString("MainMenu.miReports"));

		// Person reports: name, contact and detail lists, statements, and member reports by age
		// and by year, then after a separator two address-label entries and a send-mail command.
		MenuManager miReportsPerson = new MenuManager(Resources.getString("MainMenu.miReports.miPerson"));
		miReportsPerson.add(new AReportPersonNamesList(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonNamesList")));
		miReportsPerson.add(new AReportPersonContactsList(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonContactsList")));
		miReportsPerson.add(new AReportPersonContactsListWide(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonContactsListWide")));
		miReportsPerson.add(new AReportPersonDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonDetails")));
		miReportsPerson.add(new AReportPersonStatement(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonStatement")));
		miReportsPerson.add(new AReportPersonList(rMainDlg, Resources.getString("MainMenu.miReports.actReportPersonList")));
		miReportsPerson.add(new AReportMembersByAge(rMainDlg, Resources.getString("MainMenu.miReports.actReportMembersByAge")));
		miReportsPerson.add(new AReportMembersByYear(rMainDlg, Resources.getString("MainMenu.miReports.actReportMembersByYear")));
		miReportsPerson.add(new Separator());
		miReportsPerson.add(new AReportAddressLabels(rMainDlg, Resources.getString("MainMenu.miReports.actReportAddressLabelsFamily")));
		// Uses the same action class as the entry above, with its own label and an extra false
		// argument to the constructor; the other entry uses the two-argument constructor.
		miReportsPerson.add(new AReportAddressLabels(rMainDlg, Resources.getString("MainMenu.miReports.actReportAddressLabels"), false));
		miReportsPerson.add(new AReportSendMail(rMainDlg, Resources.getString("MainMenu.miReports.actReportSendMail")));

		MenuManager miReportsBaptism = new MenuManager(Resources.getString("MainMenu.miReports.miBaptism"));
		miReportsBaptism.add(new AReportBaptismList(rMainDlg, Resources.getString("MainMenu.miReports.actReportBaptismList")));
		miReportsBaptism.add(new AReportBaptismDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportBaptismDetails")));

		MenuManager miReportsConfirmation = new MenuManager(Resources.getString("MainMenu.miReports.miConfirmation"));
		miReportsConfirmation.add(new AReportConfirmationList(rMainDlg, Resources.getString("MainMenu.miReports.actReportConfirmationList")));
		miReportsConfirmation.add(new AReportConfirmationDetails(rMainDlg,
				Resources.getString("MainMenu.miReports.actReportConfirmationDetails")));

		MenuManager miReportsWedding = new MenuManager(Resources.getString("MainMenu.miReports.miWedding"));
		// This entry is AReportWeddingList, which reports the selected wedding results or, with no
		// selection, all of them.
		miReportsWedding.add(new AReportWeddingList(rMainDlg, Resources.getString("MainMenu.miReports.actReportWeddingList")));
		miReportsWedding.add(new AReportWeddingDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportWeddingDetails")));

		MenuManager miReportsFuneral = new MenuManager(Resources.getString("MainMenu.miReports.miFuneral"));
		miReportsFuneral.add(new AReportFuneralList(rMainDlg, Resources.getString("MainMenu.miReports.actReportFuneralList")));
		miReportsFuneral.add(new AReportFuneralDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportFuneralDetails")));

		MenuManager miReportsDonation = new MenuManager(Resources.getString("MainMenu.miReports.miDonation"));
		miReportsDonation.add(new AReportDonationList(rMainDlg, Resources.getString("MainMenu.miReports.actReportDonationList")));
		miReportsDonation.add(new AReportDonationListWithDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportDonationListWithDetails")));
		miReportsDonation.add(new AReportDonationDetails(rMainDlg, Resources.getString("MainMenu.miReports.actReportDonationDetails")));
		miReportsDonation.add(new AReportDonationStatistics(rMainDlg, Resources.getString("MainMenu.miReports.actReportDonationStatistics")));
		miReportsDonation.add(new AReportDonationINF4(rMainDlg, Resources.getString("MainMenu.miReports.actReportDonationINF4")));

		// The submenus are built first and only attached here, so this block sets their order in
		// the Reports menu.
		miReports.add(miReportsPerson);
		miReports.add(miReportsBaptism);
		miReports.add(miReportsConfirmation);
		miReports.add(miReportsWedding);
		miReports.add(miReportsFuneral);
		miReports.add(miReportsDonation);
		return miReports;
	}

	/**
	 * Admin menu: user, congregation, group, group name and role administration, a donations
	 * submenu for donation types, uses, banks and methods, then access persons and extra person
	 * info.
	 */
	public static MenuManager createAdminMenu(DlgMain rMainDlg) {
		// The second argument gives this MenuManager the id admin, so other code can find it by
		// id, for example through a parent manager's find.
		MenuManager miAdmin = new MenuManager(Resources.getString("MainMenu.miAdmin"), "admin");
		miAdmin.add(new AAdminUsers(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminUsers")));
		miAdmin.add(new AAdminCongregations(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminCongregations")));
		miAdmin.add(new AAdminGroups(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminGroups")));
		miAdmin.add(new AAdminGroupNames(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminGroupNames")));
		miAdmin.add(new AAdminRoles(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminRoles")));

		// The donation-related admin entries get their own submenu, placed between the role and
		// access-person entries.
		MenuManager miAdminDonations = new MenuManager(Resources.getString("MainMenu.miAdmin.miAdminDonations"));
		miAdminDonations.add(new AAdminDonationTypes(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminDonationTypes")));
		miAdminDonations.add(new AAdminDonationUses(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminDonationUses")));
		miAdminDonations.add(new AAdminBanks(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminBanks")));
		miAdminDonations.add(new AAdminDonationMethods(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminDonationMethods")));
		miAdmin.add(miAdminDonations);

		miAdmin.add(new AAdminAccessPersons(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminAccessPersons")));
		miAdmin.add(new AAdminPersonsExtraInfo(rMainDlg, Resources.getString("MainMenu.miAdmin.actAdminPersonExtra")));
		return miAdmin;
	}

	/**
	 * Help menu with a contents entry and an about entry.
	 */
	public static MenuManager createHelpMenu(DlgMain rMainDlg) {
		MenuManager miHelp = new MenuManager(Resources.getString("MainMenu.miHelp"));
		miHelp.add(new AHelpContents(rMainDlg, Resources.getString("MainMenu.miHelp.actHelpContents")));
		miHelp.add(new AHelpAbout(rMainDlg, Resources.getString("MainMenu.miHelp.actHelpAbout")));
		return miHelp;
	}

	/**
	 * Returns null until createFileMenu has run.
	 */
	public static AFileModify getActFileModify() {
		return actFileModify;
	}

	/**
	 * These view getters return null until createViewMenu has run, and after that they return the
	 * instances from its latest call.
	 */
	public static AViewToolbar getViewToolbar() {
		return actViewToolbar;
	}

	public static AViewSearchPanel getViewSearchPanel() {
		return actViewSearchPanel;
	}

	public static AViewNaviPanel getViewNaviPanel() {
		return actViewNaviPanel;
	}

	public static AViewResultsPanel getViewResultsPanel() {
		return actViewResultsPanel;
	}

	public static AViewPreviewPanel getViewPreviewPanel() {
		return actViewPreviewPanel;
	}

}
