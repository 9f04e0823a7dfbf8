package com.ca.endevor.model;

import com.ca.endevor.core.utils.WSUtils;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URISyntaxException;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Hands out the REST resources of a connection's SCM service. Each resource gets its own client,
 * with the features registered explicitly (the plug-in runs in OSGi, where Jersey does not find
 * them by itself), the connection timeout of the preferences and HTTP Basic authentication with
 * the connection's user and password, or its pass ticket when multi-factor authentication is on.
 * The credentials are read from the connection at each request.
 */
public class EndevorRestManager {

	private static final String AUTHENTICATION = "Authentication"; //$NON-NLS-1$

	private static EndevorRestManager instance;

	/** Builds a resource from a client, the base URI and the data source. */
	private interface ResourceFactory<R> {
		R create(Client client, URI baseURI, String datasource);
	}

	private EndevorRestManager() {
	}

	/**
	 * @return the only instance
	 */
	public static synchronized EndevorRestManager getInstance() {
		if (instance == null) {
			instance = new EndevorRestManager();
		}
		return instance;
	}

	/**
	 * @return stages of an environment
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnum stageAPIResource(Connection conn, String env) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest.datasourceEnvEnvironmentStgnum(client, uri, ds,
				any(env)));
	}

	/**
	 * @return systems of a stage
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys systemAPIResource(Connection conn, String env,
			String stage) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest.datasourceEnvEnvironmentStgnumStageSys(client,
				uri, ds, any(env), any(stage)));
	}

	/**
	 * @return subsystems of a system
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys subsystemAPIResource(Connection conn,
			String env, String stage, String system) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest
				.datasourceEnvEnvironmentStgnumStageSysSystemSubsys(client, uri, ds, any(env), any(stage), any(system)));
	}

	/**
	 * @return types of a system
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType typeAPIResource(Connection conn,
			String env, String stage, String system) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest
				.datasourceEnvEnvironmentStgnumStageSysSystemType(client, uri, ds, any(env), any(stage), any(system)));
	}

	/**
	 * @return processor groups of a type
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup processorGroupAPIResource(
			Connection conn, String env, String stage, String system, String type) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest
				.datasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(client, uri, ds, any(env), any(stage),
						any(system), any(type)));
	}

	/**
	 * @return elements of a location
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle eleAPIResource(
			Connection conn, String env, String stage, String system, String subsystem, String type) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest
				.datasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(client, uri, ds, any(env),
						any(stage), any(system), any(subsystem), any(type)));
	}

	/**
	 * @return ACM components of an element
	 */
	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm acmAPIResource(
			Connection conn, String env, String stage, String system, String subsystem, String type,
			String element) {
		return resource(conn, (client, uri, ds) -> EndevorServiceRest
				.datasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(client, uri, ds,
						any(env), any(stage), any(system), any(subsystem), any(type), any(element)));
	}

	/**
	 * @return packages
	 */
	public EndevorServiceRest.DatasourcePackages packageAPIResource(Connection conn) {
		return resource(conn, EndevorServiceRest::datasourcePackages);
	}

	/**
	 * @return data set and USS directories
	 */
	public EndevorServiceRest.DatasourceDirectory directoryAPIResource(Connection conn) {
		return resource(conn, EndevorServiceRest::datasourceDirectory);
	}

	/**
	 * @return SCL submission
	 */
	public EndevorServiceRest.DatasourceScl submitSCLAPIResource(Connection conn) {
		return resource(conn, EndevorServiceRest::datasourceScl);
	}

	/**
	 * @return type sequence
	 */
	public EndevorServiceRest.DatasourceTypeSequence typeSequenceResource(Connection conn) {
		return resource(conn, EndevorServiceRest::datasourceTypeSequence);
	}

	/**
	 * Signs on with the connection's credentials. On success the pass ticket and its validity are
	 * kept in the connection; a 401 answer clears the credentials.
	 *
	 * @return the answer, or null without credentials or when the service could not be asked
	 */
	public ProcessedActionResponse authenticationCallForPassTicket(Connection conn) {
		if (!conn.hasCredentials()) {
			return null;
		}
		EndevorServiceRest.DatasourceAuth auth = resource(conn, EndevorServiceRest::datasourceAuth);
		if (auth == null) {
			return null;
		}
		ProcessedActionResponse response = null;
		try {
			try {
				response = new ProcessedActionResponse(auth.getAsJson(String.class, null));
				if (response.getIntReturnCode() == 0) {
					conn.setPassTicket(response.getPassTicket());
					conn.setTokenValidFor(response.getTokenValidFor());
				}
			} catch (WebApplicationException e) {
				Response r = e.getResponse();
				response = new ProcessedActionResponse(r.hasEntity() ? r.readEntity(String.class) : "", r, conn); //$NON-NLS-1$
				logResult(response, conn.getConnectionName(), AUTHENTICATION, e);
			}
		} catch (Exception e) {
			logResult(conn.getConnectionName(), AUTHENTICATION, e);
			response = null;
		} finally {
			auth.closeClient();
		}
		return response;
	}

	/**
	 * Logs the outcome of an action: an exception as error, a missing response as warning, else by
	 * the response's return code (0 info, up to 4 warning, above error).
	 *
	 * @param response the response, may be null
	 * @param connName connection name
	 * @param action what was done
	 * @param e the exception, may be null
	 */
	public static void logResult(ProcessedActionResponse response, String connName, String action, Exception e) {
		String prefix = "[" + connName + "] - " + action; //$NON-NLS-1$ //$NON-NLS-2$
		if (e != null) {
			Connection conn = RepositoryController.getInstance().getConnection(connName);
			String message = conn == null ? e.getLocalizedMessage() : WSUtils.determineExceptionMessage(e, conn);
			UIPlugin.logError(prefix + ": " + message, e, response); //$NON-NLS-1$
		} else if (response == null) {
			UIPlugin.logWarning(prefix + ": no response"); //$NON-NLS-1$
		} else if (response.isError()) {
			UIPlugin.logError(prefix, response);
		} else if (response.getIntReturnCode() == 0) {
			UIPlugin.logInfo(prefix, response);
		} else {
			UIPlugin.logWarning(prefix, response);
		}
	}

	/**
	 * Logs a failed action.
	 *
	 * @param connName connection name
	 * @param action what was done
	 * @param e the exception
	 */
	public static void logResult(String connName, String action, Exception e) {
		logResult(null, connName, action, e);
	}

	/** Builds a resource of the connection, null when its service URL is not a URI. */
	private <R> R resource(Connection conn, ResourceFactory<R> factory) {
		URI baseURI;
		try {
			baseURI = new URI(conn.getServiceURL() + "/EndevorService/rest"); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			logResult(conn.getConnectionName(), conn.getServiceURL(), e);
			return null;
		}
		return factory.create(createClient(conn), baseURI, conn.getConfigName());
	}

	/** A client for the connection. */
	private static Client createClient(Connection conn) {
		Client client = JerseyClientBuilder.createClient();
		// a package action is a PUT without body
		client.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);
		int timeout = UIPlugin.getDefault().getPreferenceStore().getInt("pref_connection_axis_timeout") * 1000; //$NON-NLS-1$
		client.property(ClientProperties.CONNECT_TIMEOUT, timeout);
		client.property(ClientProperties.READ_TIMEOUT, timeout);
		client.register(MultiPartFeature.class);
		client.register(JacksonFeature.class);
		client.register(HttpAuthenticationFeature.basicBuilder().build());
		// runs before the authentication filter and hands it the current credentials
		client.register((ClientRequestFilter) request -> {
			request.setProperty(HttpAuthenticationFeature.HTTP_AUTHENTICATION_BASIC_USERNAME, conn.getUserName());
			request.setProperty(HttpAuthenticationFeature.HTTP_AUTHENTICATION_BASIC_PASSWORD, secret(conn));
		}, Priorities.AUTHENTICATION - 1);
		return client;
	}

	/** The pass ticket when multi-factor authentication is on and one is held, else the password ("" if none). */
	private static String secret(Connection conn) {
		String passTicket = conn.getPassTicket();
		if (conn.isMfaEnabled() && passTicket != null && !passTicket.isEmpty()) {
			return passTicket;
		}
		return conn.getUserPassword() == null ? "" : conn.getUserPassword(); //$NON-NLS-1$
	}

	/** "*" for a location part left null or empty. */
	private static String any(String part) {
		return part == null || part.isEmpty() ? "*" : part; //$NON-NLS-1$
	}
}
