/*
 * Exercises the donation services against the database the DbTestSupport login opened. The first
 * test creates a donation with the next document number and loads it back. It checks that the next
 * number has advanced, opens the donation in the edit view, modifies it so a second history entry
 * appears, and finds it by search. The other tests check that a donation outside the user's
 * congregations is refused. They also run create, modify, list and delete for banks, donation
 * methods, donation types and intended uses, each ending with a refused nameless create except
 * banks and methods.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.app.view.VDonationEdit;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.DonationExpression;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Donations with their document numbers and search, and banks and donation methods through the admin services
 * (against the database of db/start).
 */
class DonationServiceTest extends DbTestSupport {

	private static int congId() {
		return Configuration.congregation.getId();
	}

	@Test
	void donationGetsNextDocumentNumberAndIsFound() throws SQLException, ObjectNotFound {
		DonationEditService service = new DonationEditService();
		// Fetched before the save; the donation is given this number, and the same number must
		// come back on load.
		String docNr = service.getNextDocumentNumber(congId()).getValue();
		DomDonationType type = service.listDonationTypes().getValue().get(0);
		// The test relies on the first listed type being a membership donation type.
		assertTrue(type.getIsMbsDonation(), "membership donation type listed first");

		DomDonation donation = new DomDonation();
		donation.setCongregationId(congId());
		donation.setDocNr(docNr);
		donation.setTypeId(type.getId());
		donation.setDonationFrom(0);
		// The donor is the logged-in user's own person.
		donation.setPersonId(Configuration.user.getPersonId());
		donation.setDonationDate(Date.valueOf("2024-03-01"));
		donation.setAmount(new BigDecimal("25.50"));
		// true saves a new donation; the later save with false stores changes to an existing one.
		ServiceResult<Integer> created = service.save(donation, true);
		assertTrue(created.isSuccess(), () -> created.getError().getMessage());
		int id = created.getValue();

		DomDonation loaded = service.loadDonation(id).getValue();
		assertEquals(docNr, loaded.getDocNr());
		// BigDecimal.equals compares scale too, so the stored amount must come back as 25.50, not
		// 25.5.
		assertEquals(new BigDecimal("25.50"), loaded.getAmount());
		String nextDocNr = service.getNextDocumentNumber(congId()).getValue();
		// The next number must equal the one DocumentNumberService derives from the number just
		// used.
		assertEquals(new DocumentNumberService().getNextDocNr(docNr).getValue(), nextDocNr);

		// opened for modifying (SeqModifyDonation), the donation keeps its number
		Shell shell = new Shell(Display.getDefault());
		VDonationEdit view = new VDonationEdit(shell);
		view.setObjectID(id);
		view.load(new NullProgressMonitor());
		// Loading an existing donation into the view keeps its stored number.
		assertEquals(docNr, view.getDonation().getDocNr());
		shell.dispose();

		loaded.setAmount(new BigDecimal("30"));
		loaded.setModifiedComment("parandus");
		assertTrue(service.save(loaded, false).isSuccess());
		// The creation and this modification give two history entries.
		assertEquals(2, new DonationPreviewService().loadHistory(id).getValue().size());

		DonationExpression search = new DonationExpression();
		search.lastName.setValue(loaded.getPersonLastName());
		// The lower amount bound is the new amount 30, and the result amount is compared at scale
		// 2, as 30.00.
		search.amountFrom.setValue(30f);
		assertTrue(new DonationSearchService().search(search).stream()
				.anyMatch(r -> r.getId() == id && new BigDecimal("30.00").equals(r.amount)));
	}

	@Test
	void donationOutsideMyCongregationsIsRefused() {
		DonationEditService service = new DonationEditService();
		// An unknown id gives a NOT_FOUND error in the result.
		assertEquals(ServiceErrorType.NOT_FOUND, service.loadDonation(-1).getError().getType());

		DomDonation donation = new DomDonation();
		// Congregation -1 is not one of the user's, so the save must fail.
		donation.setCongregationId(-1);
		donation.setDonationFrom(2);
		donation.setDonationDate(Date.valueOf("2024-03-01"));
		assertTrue(service.save(donation, true).isFailure());
	}

	@Test
	void bankAndDonationMethodAreAdministered() {
		BankAdminService banks = new BankAdminService();
		DomBank bank = new DomBank();
		bank.setName("Pank " + System.nanoTime());
		bank.setSwift("TESTEE2X");
		ServiceResult<Integer> bankId = banks.createBank(bank);
		assertTrue(bankId.isSuccess(), () -> bankId.getError().getMessage());
		bank.setId(bankId.getValue());
		// The full name is changed after creation, so the list check proves the modify was stored.
		bank.setFullName("Testpank AS");
		assertTrue(banks.modifyBank(bank).isSuccess());
		assertTrue(banks.listBanks().getValue().stream()
				.anyMatch(b -> b.getId() == bank.getId() && "Testpank AS".equals(b.getFullName())));

		DonationMethodAdminService methods = new DonationMethodAdminService();
		DomDonationMethod method = new DomDonationMethod();
		method.setCongregationId(congId());
		// The method refers to the new bank, so the method is deleted before the bank.
		method.setBankId(bank.getId());
		method.setName("Arveldusarve");
		method.setBankAccountNo("EE001");
		ServiceResult<Integer> methodId = methods.createDonationMethod(method);
		assertTrue(methodId.isSuccess(), () -> methodId.getError().getMessage());
		method.setId(methodId.getValue());
		method.setBankAccountNo("EE002");
		assertTrue(methods.modifyDonationMethod(method).isSuccess());
		assertTrue(methods.listDonationMethods(congId()).getValue().stream()
				.anyMatch(m -> m.getId() == method.getId() && "EE002".equals(m.getBankAccountNo())));

		// This delete takes the whole method object rather than an id.
		assertTrue(methods.deleteDonationMethod(method).isSuccess());
		assertFalse(methods.listDonationMethods(congId()).getValue().stream().anyMatch(m -> m.getId() == method.getId()));
		assertTrue(banks.deleteBank(bank.getId()).isSuccess());
		assertFalse(banks.listBanks().getValue().stream().anyMatch(b -> b.getId() == bank.getId()));
	}

	@Test
	void donationTypeIsAdministered() {
		DonationTypeAdminService service = new DonationTypeAdminService();
		DomDonationType type = new DomDonationType();
		type.setName("Annetus " + System.nanoTime());
		type.setIsMbsDonation(false);
		ServiceResult<Integer> id = service.createDonationType(type);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		type.setId(id.getValue());
		// Switched to a membership type, so the donation dialog's list must show it as one.
		type.setIsMbsDonation(true);
		assertTrue(service.modifyDonationType(type).isSuccess());
		// the donation dialog lists the membership donation types first
		assertTrue(new DonationEditService().listDonationTypes().getValue().stream()
				.anyMatch(t -> t.getId() == type.getId() && t.getIsMbsDonation()));

		assertTrue(service.deleteDonationType(type.getId()).isSuccess());
		assertFalse(service.listDonationTypes(false).getValue().stream().anyMatch(t -> t.getId() == type.getId()));
		// The deleted type is reused with its name cleared, and the create must refuse it.
		type.setName(null);
		assertTrue(service.createDonationType(type).isFailure(), "a donation type needs a name");
	}

	@Test
	void donationIntendedUseIsAdministered() {
		DonationUseAdminService service = new DonationUseAdminService();
		DomDonationUse use = new DomDonationUse();
		use.setName("Orel " + System.nanoTime());
		use.setCongregationId(congId());
		ServiceResult<Integer> id = service.createDonationUse(use);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		use.setId(id.getValue());
		use.setName(use.getName() + " remont");
		assertTrue(service.modifyDonationUse(use).isSuccess());
		assertTrue(service.listDonationUses(congId()).getValue().stream()
				.anyMatch(u -> u.getId() == use.getId() && use.getName().equals(u.getName())));

		assertTrue(service.deleteDonationUse(use.getId()).isSuccess());
		assertFalse(service.listDonationUses(congId()).getValue().stream().anyMatch(u -> u.getId() == use.getId()));
		// The deleted use is reused with its name cleared, and the create must refuse it.
		use.setName(null);
		assertTrue(service.createDonationUse(use).isFailure(), "an intended use needs a name");
	}
}
