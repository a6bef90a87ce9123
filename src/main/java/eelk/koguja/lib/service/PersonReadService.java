/*
 * Wraps the read-only person lookups of the MPerson and MUser data-access classes so that callers
 * get a ServiceResult instead of checked exceptions. Each method makes one or more DAO calls and
 * returns success with the value. A SQLException becomes an infrastructure failure with a message
 * naming the operation. loadPersonData and getCongregationName also call CongregationAdminService,
 * so they combine a person lookup with a congregation lookup. The class holds no state, so one
 * instance can be shared between callers.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.PersonResult;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public class PersonReadService {

    /**
     * getPerson is the only method here that maps ObjectNotFound to a NOT_FOUND error, so callers
     * can tell a missing id from a database failure.
     */
    public ServiceResult<DomPerson> getPerson(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getFromAll(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load person.", e));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND, "Person not found.", e));
        }
    }

    /**
     * isDirty calls a static MPerson method, not the singleton, and only passes on its answer.
     */
    public ServiceResult<Boolean> isDirty(DomPerson person) {
        try {
            return ServiceResult.success(MPerson.isDirty(person));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to check person state.", e));
        }
    }

    /**
     * This short form always passes null birthday and personal id and sets showPrivatePersons to
     * true. It is the same as calling the five-argument form with (first, last, null, null, true).
     */
    public ServiceResult<List<DomPerson>> listPublicPersons(String firstName, String lastName) {
        try {
            return ServiceResult.success(MPerson.listPublicPersons(firstName, lastName, null, null, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list public persons.", e));
        }
    }

    public ServiceResult<List<DomPerson>> listPublicPersons(String firstName, String lastName, Date birthday,
            String personalId, boolean showPrivatePersons) {
        try {
            return ServiceResult.success(
                    MPerson.listPublicPersons(firstName, lastName, birthday, personalId, showPrivatePersons));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list public persons.", e));
        }
    }

    /**
     * The list comes from MUser rather than MPerson, but it is still returned as DomPerson
     * objects.
     */
    public ServiceResult<List<DomPerson>> congregationUsers(Integer congregationId, String firstName, String lastName) {
        try {
            return ServiceResult.success(MUser.congregationUsers(congregationId, firstName, lastName));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregation users.", e));
        }
    }

    /**
     * levelOfRelationship is passed to the DAO unchanged; this method does not check its range.
     */
    public ServiceResult<List<PersonResult>> findRelatives(int personId, int levelOfRelationship) {
        try {
            return ServiceResult.success(MPerson.instance().findRelatives(personId, levelOfRelationship));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to find relatives.", e));
        }
    }

    /**
     * Here ObjectNotFound is reported as an infrastructure failure, so callers cannot tell a
     * missing person from a SQL error as they can with getPerson.
     */
    public ServiceResult<Integer> getCitizenshipId(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getCitizenshipId(personId));
        } catch (SQLException | ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load citizenship.", e));
        }
    }

    public ServiceResult<Integer> getCongregationId(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getCongregation(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load congregation.", e));
        }
    }

    public ServiceResult<DomAddress> getActiveAddress(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getPersonsActiveAddress(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load active address.", e));
        }
    }

    /**
     * As with getCitizenshipId, a missing person and a SQL error both come back as the same
     * infrastructure failure.
     */
    public ServiceResult<List<DomPerson>> getChildren(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getChildren(personId));
        } catch (SQLException | ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load children.", e));
        }
    }

    public ServiceResult<DomPerson> getSpouse(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().getSpouse(personId));
        } catch (SQLException | ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load spouse.", e));
        }
    }

    public ServiceResult<List<DomAttribute>> getAttributes(int personId) {
        try {
            return ServiceResult.success(MPerson.getAttributes(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load person attributes.", e));
        }
    }

    /**
     * The two flags choose whether the person and the active address are loaded, but the
     * congregation is always looked up. With both flags false, the result holds only the
     * congregation. If any DAO call throws, the partly filled result is dropped and one failure is
     * returned.
     */
    public ServiceResult<PersonDataLoadResult> loadPersonData(int personId, boolean includePerson, boolean includeAddress) {
        try {
            PersonDataLoadResult result = new PersonDataLoadResult();
            if (includePerson) {
                result.setPerson(MPerson.instance().getFromAll(personId));
            }

            Integer congId = MPerson.instance().getCongregation(personId);
            DomCongregation congregation = null;
            // A null congregation id skips the second service call and stores null as the
            // congregation.
            if (congId != null) {
                // Only getValue of the nested result is used, so its error details are not passed
                // on to the caller.
                congregation = new CongregationAdminService().getCongregation(congId).getValue();
            }
            result.setCongregation(congregation);

            if (includeAddress) {
                result.setActiveAddress(MPerson.instance().getPersonsActiveAddress(personId));
            }
            return ServiceResult.success(result);
        } catch (SQLException | ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load person data.", e));
        }
    }

    public ServiceResult<Boolean> exists(int personId) {
        try {
            return ServiceResult.success(MPerson.instance().exists(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to verify person existence.", e));
        }
    }

    /**
     * A null personId gives success with an empty string and no database access. The same empty
     * string is returned when the person has no congregation or the congregation lookup gives
     * null, so "" means "no name" in all three cases.
     */
    public ServiceResult<String> getCongregationName(Integer personId) {
        if (personId == null) {
            return ServiceResult.success("");
        }
        try {
            Integer congId = MPerson.instance().getCongregation(personId);
            if (congId == null) {
                return ServiceResult.success("");
            }
            DomCongregation cong = new CongregationAdminService().getCongregation(congId).getValue();
            return ServiceResult.success(cong != null ? cong.getName() : "");
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load person congregation.", e));
        }
    }

    public ServiceResult<List<DomPersonAddress>> getPersonAddresses(int personId) {
        try {
            return ServiceResult.success(MPerson.getPersonAddresses(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load person addresses.", e));
        }
    }

    /**
     * addrPkey is the address key; the list holds the persons the DAO links to that address.
     */
    public ServiceResult<List<DomPerson>> listPublicPersonsWithAddress(Integer addrPkey) {
        try {
            return ServiceResult.success(MPerson.listPublicPersonsWithAddress(addrPkey));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list persons using address.", e));
        }
    }
}
