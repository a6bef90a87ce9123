/*
 * Loads, checks, deletes and saves baptism records through MBaptism, returning each outcome as a
 * ServiceResult. Saving writes the baptism first, then stores its participants and godparents
 * under the resulting id. It then makes sure each godparent has a type 4 relationship with the
 * baptised person, creating one through MRelationship when none exists in either direction. Helper
 * calls give the next document number for a congregation, whether a person already has a baptism,
 * and the result of the isDirty check.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.dao.MRelationship;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Application-facing service for loading and saving baptism edit data.
 */
public class BaptismEditService {
	/**
	 * Loads baptism details.
	 *
	 * @param baptismId optional baptism id (null creates an empty baptism)
	 * @return baptism details
	 */
	public ServiceResult<DomBaptism> loadBaptism(Integer baptismId) {
		try {
			// A null id skips the database and returns a new, empty DomBaptism.
			if (baptismId == null) {
				return ServiceResult.success(new DomBaptism());
			}

			return ServiceResult.success(MBaptism.instance().get(baptismId));
		} catch (ObjectNotFound e) {
			// A missing baptism is reported as NOT_FOUND; other failures are not caught here.
			return ServiceResult.failure(new ServiceError(
				ServiceErrorType.NOT_FOUND,
				"Loading baptism failed: object was not found.",
				e
			));
		}
	}

	/**
	 * The id is passed to the DAO as given, including null.
	 */
	public ServiceResult<List<DomPerson>> listGodParents(Integer baptismId) {
		try {
			return ServiceResult.success(MBaptism.instance().getGodParents(baptismId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load baptism godparents.", e));
		}
	}

	public ServiceResult<List<DomParticipant>> listParticipants(Integer baptismId) {
		try {
			return ServiceResult.success(MBaptism.instance().getParticipants(baptismId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load baptism participants.", e));
		}
	}

	public ServiceResult<String> getNextDocumentNumber(int congregationId) {
		try {
			return ServiceResult.success(MBaptism.getNextDocNr(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load baptism document number.", e));
		}
	}

	public ServiceResult<Boolean> hasBaptismForPerson(int personId) {
		try {
			// Reduces the lookup to whether any baptism came back at all; the record itself is
			// discarded.
			return ServiceResult.success(MBaptism.getBaptismForPerson(personId) != null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to check baptism existence.", e));
		}
	}

	public ServiceResult<Boolean> isDirty(DomBaptism baptism) {
		try {
			return ServiceResult.success(MBaptism.isDirty(baptism));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to check baptism changes.", e));
		}
	}

	public ServiceResult<DomBaptism> loadBaptismForPerson(Date eventDate, DomPerson person) {
		try {
			// Converts java.util.Date to java.sql.Date through epoch milliseconds, so eventDate
			// must not be null or getTime throws a NullPointerException.
			return ServiceResult.success(MBaptism.getBaptismForPerson(new java.sql.Date(eventDate.getTime()), person));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load baptism for person.", e));
		}
	}

	public ServiceResult<Integer> deleteBaptism(int baptismId) {
		try {
			// As with address deletion, ObjectNotFound maps to NOT_FOUND, and any other exception
			// becomes an infrastructure error.
			return ServiceResult.success(MBaptism.instance().delete(baptismId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(
				ServiceErrorType.NOT_FOUND,
				"Deleting baptism failed: object was not found.",
				e
			));
		} catch (Exception e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete baptism.", e));
		}
	}

	/**
	 * Saves baptism data and related participants/godparents/relationships.
	 *
	 * @param baptism baptism details
	 * @param participants participants list
	 * @param godParents god parents list
	 * @param createMode true to create, false to update
	 * @return saved baptism id
	 */
	public ServiceResult<Integer> save(
		DomBaptism baptism,
		List<DomParticipant> participants,
		List<DomPerson> godParents,
		boolean createMode
	) {
		try {
			int baptismId;
			// In create mode the id comes from create; in update mode the id already on the
			// baptism is used, so it must be set before saving.
			if (createMode) {
				baptismId = MBaptism.instance().create(baptism, true);
			} else {
				MBaptism.instance().modify(baptism, true);
				baptismId = baptism.getId();
			}

			// Participants and godparents are stored only after the baptism row is written,
			// because they are keyed by its id.
			MBaptism.instance().setParticipants(baptismId, participants);
			MBaptism.instance().setGodParents(baptismId, godParents);

			// godParents must not be null, since the for-each loop would throw on it.
			for (DomPerson godParent : godParents) {
				// Skipped when the baptism has no person, or when the godparent is the baptised
				// person.
				if (baptism.getPersonId() != null && !baptism.getPersonId().equals(godParent.getId())) {
					// The person's existing relationships are loaded again for every godparent.
					List<DomRelationship> relationships = MRelationship.listMyRelationships(baptism.getPersonId());
					boolean createRelationship = true;

					// type 4: godparent relationship
					for (DomRelationship relationship : relationships) {
						if (relationship.getTypeId() == 4) {
							// Because && binds tighter than ||, this matches either direction: the
							// person as person1 with the godparent as person2, or the reverse.
							if (
								baptism.getPersonId().equals(relationship.getPerson1Id())
									&& relationship.getPerson2Id() == godParent.getId()
									|| baptism.getPersonId().equals(relationship.getPerson2Id())
									&& relationship.getPerson1Id() == godParent.getId()
							) {
								createRelationship = false;
								break;
							}
						}
					}

					if (createRelationship) {
						// The new link puts the godparent in person1 and the baptised person in
						// person2, starting on the baptism's event date; for godparent 12 and
						// person 30 it stores person1 12, person2 30, type 4.
						DomRelationship relationship = new DomRelationship();
						relationship.setPerson1Id(godParent.getId());
						relationship.setPerson2Id(baptism.getPersonId());
						relationship.setTypeId(4);
						relationship.setStartDate(baptism.getEventDate());
						MRelationship.instance().set(relationship);
					}
				}
			}

			return ServiceResult.success(baptismId);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to save baptism data.", e));
		}
	}
}
