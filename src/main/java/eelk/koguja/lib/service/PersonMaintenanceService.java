/*
 * Wraps person-level DAO writes in ServiceResult and merges two person records into one. The
 * wrappers turn the DAO's checked exceptions into infrastructure errors. A merge keeps the first
 * person: its empty fields are filled from the second, and the second person's user link, events,
 * donations, relationships, addresses and congregations are moved across. Only then is the second
 * person deleted and the first saved, so deletion comes after every reference has been repointed
 * to the first id.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MPersonAddress;
import eelk.koguja.lib.dao.MRelationship;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationWithTypeName;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

public class PersonMaintenanceService {
	/**
	 * Passes the DAO's integer result through unchanged; an SQLException becomes an infrastructure
	 * failure.
	 */
	public ServiceResult<Integer> setPersonAddresses(int personId, List<DomPersonAddress> addresses) {
		try {
			return ServiceResult.success(MPerson.instance().setPersonAddresses(personId, addresses));
		} catch (SQLException e) {
			return ServiceResult.failure(
					ServiceError.infrastructure("Failed to set person addresses.", e));
		}
	}

	/**
	 * Only ObjectNotFound is caught here, and it is reported as an infrastructure error rather
	 * than NOT_FOUND.
	 */
	public ServiceResult<Integer> deletePerson(int personId) {
		try {
			return ServiceResult.success(MPerson.instance().delete(personId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete person.", e));
		}
	}

	public ServiceResult<DomPerson> modifyPerson(DomPerson person) {
		try {
			return ServiceResult.success(MPerson.instance().modify(person, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify person.", e));
		}
	}

	/**
	 * Merges personId2 into personId1, and personId1 survives. Both persons are read first, so an
	 * ObjectNotFound from either get ends the merge before anything is written.
	 */
	public ServiceResult<Void> mergePersons(int personId1, int personId2) {
		try {
			DomPerson person1 = MPerson.instance().get(personId1);
			DomPerson person2 = MPerson.instance().get(personId2);
			// Each scalar field is copied only where the first person's value is null, so a value
			// the first person already has always wins.
			if (person1.getMaidenName() == null && person2.getMaidenName() != null) {
				person1.setMaidenName(person2.getMaidenName());
			}
			if (person1.getCode() == null && person2.getCode() != null) {
				person1.setCode(person2.getCode());
			}
			if (person1.getMaritalStatus() == null && person2.getMaritalStatus() != null) {
				person1.setMaritalStatus(person2.getMaritalStatus());
			}
			if (person1.getBirthPlace() == null && person2.getBirthPlace() != null) {
				person1.setBirthPlace(person2.getBirthPlace());
			}
			if (person1.getBirthDate() == null && person2.getBirthDate() != null) {
				person1.setBirthDate(person2.getBirthDate());
			}
			if (person1.getBirthDateFuzzyEnd() == null && person2.getBirthDateFuzzyEnd() != null) {
				person1.setBirthDateFuzzyEnd(person2.getBirthDateFuzzyEnd());
			}
			if (person1.getDeathDate() == null && person2.getDeathDate() != null) {
				person1.setDeathDate(person2.getDeathDate());
			}
			if (person1.getDeathDateFuzzyEnd() == null && person2.getDeathDateFuzzyEnd() != null) {
				person1.setDeathDateFuzzyEnd(person2.getDeathDateFuzzyEnd());
			}
			if (person1.getMembercard() == null && person2.getMembercard() != null) {
				person1.setMembercard(person2.getMembercard());
			}
			if (person1.getProfession() == null && person2.getProfession() != null) {
				person1.setProfession(person2.getProfession());
			}
			if (person1.getEmail() == null && person2.getEmail() != null) {
				person1.setEmail(person2.getEmail());
			}
			if (person1.getLink() == null && person2.getLink() != null) {
				person1.setLink(person2.getLink());
			}
			if (person1.getPhone() == null && person2.getPhone() != null) {
				person1.setPhone(person2.getPhone());
			}
			if (person1.getNationalityId() == null && person2.getNationalityId() != null) {
				person1.setNationalityId(person2.getNationalityId());
			}
			if (person1.getReligionId() == null && person2.getReligionId() != null) {
				person1.setReligionId(person2.getReligionId());
			}
			// Comments are the one field that is combined. Two different non-null comments are
			// joined with a separator line, so "A" and "B" become A, then a line --liidetud--,
			// then B. Equal comments are kept once.
			if (person1.getComment() == null && person2.getComment() != null) {
				person1.setComment(person2.getComment());
			} else if (person2.getComment() != null &&
					person1.getComment() != null &&
					!person1.getComment().equals(person2.getComment())) {
				person1.setComment(person1.getComment() + "\n--liidetud--\n" + person2.getComment());
			}
			if (person1.getBook() == null && person2.getBook() != null) {
				person1.setBook(person2.getBook());
			}
			if (person1.getPage() == null && person2.getPage() != null) {
				person1.setPage(person2.getPage());
			}

			// merge person-events to first person (user)
			DomUser u1 = MUser.instance().getByPersonId(personId1);
			DomUser u2 = MUser.instance().getByPersonId(personId2);
			// The user moves only when the first person has none; if both have one, the second
			// person's user is left untouched.
			if (u1 == null && u2 != null) {
				u2.setPersonId(personId1);
				MUser.instance().modify(u2, true);
			}

			DomBaptism b1 = MBaptism.getBaptismForPerson(personId1);
			DomBaptism b2 = MBaptism.getBaptismForPerson(personId2);
			// Baptism, confirmation and funeral follow the same rule: the second person's record
			// is moved only when the first person has none.
			if (b1 == null && b2 != null) {
				b2.setPersonId(personId1);
				MBaptism.instance().modify(b2, true);
			}

			DomConfirmation c1 = MConfirmation.getConfirmationForPerson(personId1);
			DomConfirmation c2 = MConfirmation.getConfirmationForPerson(personId2);
			if (c1 == null && c2 != null) {
				c2.setPersonId(personId1);
				MConfirmation.instance().modify(c2, true);
			}

			DomWedding w1 = MWedding.getWeddingForPerson(personId1);
			DomWedding w2 = MWedding.getWeddingForPerson(personId2);
			// The wedding moves only when both persons have the same sex value, because the first
			// person takes over the same slot. A value of 0 means the groom slot; any other value
			// means the bride slot.
			if (w1 == null && w2 != null && person1.getSex().equals(person2.getSex())) {
				if (person1.getSex().intValue() == 0) {
					w2.setGroomId(personId1);
				} else {
					w2.setBrideId(personId1);
				}
				MWedding.instance().modify(w2, true);
			}

			DomFuneral f1 = MFuneral.instance().getFuneralForPerson(personId1);
			DomFuneral f2 = MFuneral.instance().getFuneralForPerson(personId2);
			if (f1 == null && f2 != null) {
				f2.setPersonId(personId1);
				MFuneral.instance().modify(f2, true);
			}

			List<DomDonationWithTypeName> donations1 = MDonation.listMyDonations(personId1);
			List<DomDonationWithTypeName> donations2 = MDonation.listMyDonations(personId2);
			DomDonation d2;
			for (DomDonationWithTypeName donation2 : donations2) {
				// contains relies on the equals of DomDonationWithTypeName. Each donation of the
				// second person not found among the first person's donations is reloaded as a full
				// DomDonation and reassigned.
				if (!donations1.contains(donation2)) {
					d2 = MDonation.instance().get(donation2.getId());
					d2.setPersonId(personId1);
					MDonation.instance().modify(d2, true);
				}
			}

			List<DomRelationship> rels1 = MRelationship.listMyRelationships(personId1);
			List<DomRelationship> rels2 = MRelationship.listMyRelationships(personId2);
			boolean modify;
			Integer p1;
			Integer p2;
			// Each relationship of the second person is repointed to the first, unless its other
			// side is already the first person; links between the two persons are left alone.
			// Example with personId1=1 and personId2=2: a relationship (2,5) becomes (1,5), and
			// p1=2, p2=5 keep the old pair.
			for (DomRelationship rel2 : rels2) {
				modify = false;
				p1 = null;
				p2 = null;
				if (rel2.getPerson1Id().intValue() == personId2 &&
						rel2.getPerson2Id().intValue() != personId1) {
					p1 = rel2.getPerson1Id();
					p2 = rel2.getPerson2Id();
					rel2.setPerson1Id(personId1);
					modify = true;
				} else if (rel2.getPerson2Id().intValue() == personId2 &&
						rel2.getPerson1Id().intValue() != personId1) {
					p1 = rel2.getPerson2Id();
					p2 = rel2.getPerson1Id();
					rel2.setPerson2Id(personId1);
					modify = true;
				}
				if (modify) {
					// A repointed relationship is saved only if the first person has no
					// relationship of the same type with the same pair, in either order. So an
					// existing (1,5) or (5,1) of that type blocks the save.
					for (DomRelationship rel1 : rels1) {
						if ((Objects.equals(rel1.getPerson1Id(), rel2.getPerson1Id()) && Objects.equals(rel1.getPerson2Id(), rel2.getPerson2Id()) ||
								Objects.equals(rel1.getPerson1Id(), rel2.getPerson2Id()) && Objects.equals(rel1.getPerson2Id(), rel2.getPerson1Id())) &&
								Objects.equals(rel1.getTypeId(), rel2.getTypeId())) {
							modify = false;
							break;
						}
					}
					if (modify) {
						MRelationship.instance().set(rel2);
					}
					// Ends the old pair in its original order, whether or not the new one was
					// saved. For (2,5), person2Id is still 5, so end(2,5) runs; for (5,2),
					// person2Id became 1, so end(5,2) runs.
					if (p2.equals(rel2.getPerson2Id())) {
						MRelationship.instance().end(p1, p2);
					} else {
						MRelationship.instance().end(p2, p1);
					}
				}
			}

			List<DomPersonAddress> addr = MPerson.getPersonAddresses(personId2);
			// The address move is called only when the second person has at least one address.
			if (addr.size() > 0) {
				MPersonAddress.instance().changePerson(personId2, personId1);
			}

			MPerson.instance().alterPersonCongregations(personId2, personId1);

			// The second person is deleted before the first is saved. If either step fails, its
			// own error is returned as the merge result.
			ServiceResult<Integer> deleteResult = deletePerson(personId2);
			if (deleteResult.isFailure()) {
				return ServiceResult.failure(deleteResult.getError());
			}

			ServiceResult<DomPerson> modifyResult = modifyPerson(person1);
			if (modifyResult.isFailure()) {
				return ServiceResult.failure(modifyResult.getError());
			}

			return ServiceResult.success(null);
		} catch (SQLException | ObjectNotFound e) {
			return ServiceResult.failure(
					ServiceError.infrastructure("Failed to merge persons.", e));
		}
	}
}
