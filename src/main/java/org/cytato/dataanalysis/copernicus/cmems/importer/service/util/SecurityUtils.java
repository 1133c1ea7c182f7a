/*
 * Gathers the current request's security token, scope and caller client id from the shared
 * provider instances into a new SubmissionInfo. Each value is read once and logged. The token is
 * logged only as present or absent.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.service.util;

import org.cytato.common.authorization.library.provider.AuthorizationProvider;
import org.cytato.common.authorization.library.provider.SecurityTokenProvider;
import org.cytato.common.authorization.library.utils.Caller;
import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.dataanalysis.copernicus.cmems.importer.task.SubmissionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityUtils {
	
	
	private static Logger logger=LoggerFactory.getLogger(SecurityUtils.class);
	
	public SubmissionInfo getCurrentSubmissionInfo() {
		SubmissionInfo out=new SubmissionInfo();
		String token=SecurityTokenProvider.instance.get();
		logger.debug("token is set? "+(token!=null));
		out.setToken(token);
		String scope = ScopeProvider.instance.get();
		logger.debug("scope is "+scope);
		out.setScope(scope);
		String user=null;
		Caller caller= AuthorizationProvider.instance.get();
		// The user stays null when there is no caller or the caller has no client, and that null
		// is stored in the SubmissionInfo.
		if (caller!=null && caller.getClient()!=null) {
			user=caller.getClient().getId();
		}
		logger.debug("user is "+user);
		out.setUser(user);
		return out;
	}
}
