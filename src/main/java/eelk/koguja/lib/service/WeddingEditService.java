/*
 * Loads and saves weddings for editing. load builds a WeddingEditLoadResult: either a blank
 * wedding with the congregation's next document number, or a stored wedding with its spouses and
 * participants. save applies a WeddingSaveRequest in a fixed order: marital status, the wedding
 * itself, participants, then congregation moves on completion. The remaining methods wrap single
 * MWedding calls and turn checked exceptions into infrastructure failures.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class WeddingEditService {
    public ServiceResult<WeddingEditLoadResult> load(Integer weddingId, ServiceSessionProvider sessionProvider) {
        try {
            WeddingEditLoadResult result = new WeddingEditLoadResult();
            // A null id means a new wedding. It gets an empty participant list and no groom or
            // bride. Only this path needs the congregation id, which is used to fetch the next
            // document number.
            if (weddingId == null) {
                result.setWedding(new DomWedding());
                result.setParticipants(new ArrayList<>());
                int congId = sessionProvider.requireCongregationId();
                result.setNextDocumentNumber(MWedding.getNextDocNr(congId));
                return ServiceResult.success(result);
            }

            DomWedding wedding = MWedding.instance().get(weddingId);
            result.setWedding(wedding);
            // Both spouses are looked up with getFromAll. A missing id gives a null person instead
            // of a lookup.
            result.setGroom(wedding.getGroomId() == null ? null : MPerson.instance().getFromAll(wedding.getGroomId()));
            result.setBride(wedding.getBrideId() == null ? null : MPerson.instance().getFromAll(wedding.getBrideId()));
            result.setParticipants(MWedding.instance().getParticipants(weddingId));
            return ServiceResult.success(result);
        } catch (SQLException | ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load wedding data.", e));
        }
    }

    public ServiceResult<WeddingEditLoadResult> load(Integer weddingId) {
        // Convenience overload that resolves the congregation through
        // DefaultServiceSessionProvider.
        return load(weddingId, new DefaultServiceSessionProvider());
    }

    public ServiceResult<Integer> save(WeddingSaveRequest request) {
        try {
            DomWedding wedding = request.getWedding();
            // Before the wedding is saved, any state other than COMPLETED is copied as the marital
            // status of each person id given in the request. A null state skips this step.
            if (wedding.getState() != null && wedding.getState().intValue() != DomEvent.COMPLETED) {
                if (request.getGroomPersonId() != null) {
                    MPerson.instance().setMaritalStatus(request.getGroomPersonId(), wedding.getState());
                }
                if (request.getBridePersonId() != null) {
                    MPerson.instance().setMaritalStatus(request.getBridePersonId(), wedding.getState());
                }
            }

            int weddingId;
            // create returns the new id, while modify keeps the id already on the wedding, so in
            // edit mode the wedding must already carry its id.
            if (request.isCreateMode()) {
                weddingId = MWedding.instance().create(wedding, true);
            } else {
                MWedding.instance().modify(wedding, true);
                weddingId = wedding.getId();
            }

            // Participants are written after the wedding so that a newly created id is available.
            // The same id variable serves both modes.
            MWedding.instance().setParticipants(weddingId, request.getParticipants());

            // Only a completed wedding with a target congregation moves the spouses there. The
            // third setCongregation argument is passed as null.
            if (wedding.getState() != null
                    && wedding.getState().intValue() == DomEvent.COMPLETED
                    && wedding.getNewCongregationId() != null) {
                if (request.getGroomPersonId() != null) {
                    MPerson.instance().setCongregation(
                            request.getGroomPersonId(), wedding.getNewCongregationId(),
                            null);
                }
                if (request.getBridePersonId() != null) {
                    MPerson.instance().setCongregation(
                            request.getBridePersonId(), wedding.getNewCongregationId(),
                            null);
                }
            }

            return ServiceResult.success(weddingId);
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to save wedding data.", e));
        }
    }

    public ServiceResult<Boolean> isDirty(DomWedding wedding) {
        try {
            return ServiceResult.success(MWedding.isDirty(wedding));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to check wedding changes.", e));
        }
    }

    public ServiceResult<DomWedding> loadWeddingForPerson(Date eventDate, DomPerson person) {
        try {
            // Converts the java.util.Date to a java.sql.Date through its epoch milliseconds, so
            // eventDate must not be null.
            return ServiceResult.success(
                    MWedding.getWeddingForPerson(new java.sql.Date(eventDate.getTime()), person));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load wedding for person.", e));
        }
    }

    public ServiceResult<Integer> deleteWedding(int weddingId) {
        try {
            return ServiceResult.success(MWedding.instance().delete(weddingId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to delete wedding.", e));
        }
    }
}
