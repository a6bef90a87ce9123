/*
 * Signs a user in and exposes data needed right after login. login opens a session through
 * ConnectionService, then records the token in SessionManager and in Configuration.sessionToken.
 * Next it resolves the current user, first from the session and otherwise from MUser, and stores
 * that user on the session. If either of these later steps fails, the session is closed and the
 * error is returned in place of the token.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MUpdateIsFullyQualified;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

public class LoginService {

	/**
	 * Static, so one CongregationAdminService is shared by every LoginService instance.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();

	private final ConnectionService connectionService;

	/**
	 * The no-argument constructor makes its own ConnectionService. The second constructor lets
	 * callers supply one.
	 */
	public LoginService() {
		this(new ConnectionService());
	}

	public LoginService(ConnectionService connectionService) {
		this.connectionService = connectionService;
	}

	public ServiceResult<List<DomCongregation>> listMyCongregations() {
		// Only congregations where the user holds the Admin permission are listed.
		return congregationAdminService.listMyCongregations(IDbUtil.Permission.Admin);
	}

	public ServiceResult<DomCongregation> getCongregation(int congregationId) {
		return congregationAdminService.getCongregation(congregationId);
	}

	public ServiceResult<DomUser> getCurrentUser() {
		Optional<SessionContext> current = SessionManager.instance().getCurrentSession();
		if (current.isPresent()) {
			DomUser sessionUser = current.get().getUser();
			// A session user is accepted only if it has a username and a positive personId. A
			// partly filled session user falls through to the database lookup.
			if (sessionUser != null
					&& sessionUser.getUsername() != null
					&& sessionUser.getPersonId() != null
					&& sessionUser.getPersonId() > 0) {
				return ServiceResult.success(sessionUser);
			}
		}

		try {
			DomUser full = MUser.instance().getCurrent();
			if (full != null) {
				return ServiceResult.success(full);
			}
			// A null user from MUser is reported as an infrastructure failure with no cause
			// attached.
			return ServiceResult.failure(ServiceError.infrastructure("Current user not found.", null));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load current user.", e));
		}
	}

	public ServiceResult<DomPerson> getProfile(int personId) {
		try {
			return ServiceResult.success(MPerson.instance().getProfile(personId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND, "Person profile not found.", e));
		}
	}

	public ServiceResult<Void> updateIsFullyQualified() {
		try {
			MUpdateIsFullyQualified.instance().UpdateIsFullyQualified();
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to update full qualification flag.", e));
		}
	}

	public ServiceResult<String> login(DomConnectionConfiguration conn, String username, String password) {
		ServiceResult<String> result = connectionService.openSession(conn, username, password);
		if (result.isSuccess()) {
			String token = result.getValue();
			// The token must be current before getCurrentUser runs, because that method reads the
			// current session first.
			SessionManager.instance().setCurrentSession(token);
			Configuration.sessionToken = token;

			ServiceResult<DomUser> userResult = getCurrentUser();
			if (userResult.isFailure()) {
				SessionManager.instance().closeSession(token);
				return ServiceResult.failure(userResult.getError());
			}

			ServiceResult<Void> setUserResult = new SessionService().setUser(token, userResult.getValue());
			if (setUserResult.isFailure()) {
				SessionManager.instance().closeSession(token);
				return ServiceResult.failure(setUserResult.getError());
			}
		}
		// On a failed openSession its result is returned unchanged, and no session state is set.
		return result;
	}
}
