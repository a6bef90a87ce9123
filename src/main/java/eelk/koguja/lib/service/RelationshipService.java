/*
 * Wraps the relationship and relationship-type data-access calls in ServiceResult values. Each
 * method makes a single call to MRelationship or MRelationshipType and turns a SQLException into
 * an infrastructure failure with a message naming the operation. Methods that only write return a
 * successful Void result carrying null.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MRelationship;
import eelk.koguja.lib.dao.MRelationshipType;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomRelationshipType;

import java.sql.SQLException;
import java.util.List;

public class RelationshipService {

    public ServiceResult<List<DomRelationshipType>> listRelationshipTypes() {
        try {
            return ServiceResult.success(MRelationshipType.instance().listRelationshipTypes());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list relationship types.", e));
        }
    }

    /**
     * The two ids are passed in the order given; this method does not sort or swap them.
     */
    public ServiceResult<DomRelationship> getRelationship(int person1Id, int person2Id) {
        try {
            return ServiceResult.success(MRelationship.instance().get(person1Id, person2Id));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to get relationship.", e));
        }
    }

    /**
     * Success carries null because Void has no value; callers should check only success or
     * failure.
     */
    public ServiceResult<Void> setRelationship(DomRelationship relationship) {
        try {
            MRelationship.instance().set(relationship);
            return ServiceResult.success(null);
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to set relationship.", e));
        }
    }

    /**
     * Ends the relationship between the two persons through MRelationship.end; there is no return
     * value apart from success or failure.
     */
    public ServiceResult<Void> endRelationship(int person1Id, int person2Id) {
        try {
            MRelationship.instance().end(person1Id, person2Id);
            return ServiceResult.success(null);
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to end relationship.", e));
        }
    }

    /**
     * The integer returned by the DAO create call is returned as the success value, and true is
     * always passed as its second argument.
     */
    public ServiceResult<Integer> createRelationship(DomRelationship relationship) {
        try {
            return ServiceResult.success(MRelationship.instance().create(relationship, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to create relationship.", e));
        }
    }

    /**
     * personId is boxed, so null reaches the static DAO method unchanged.
     */
    public ServiceResult<List<DomRelationship>> listMyRelationships(Integer personId) {
        try {
            return ServiceResult.success(MRelationship.listMyRelationships(personId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list relationships.", e));
        }
    }
}
