package com.ca.endevor.service;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.Configuration;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Typed client of the SCM REST service. Each nested class is one resource (path) of the service
 * and each of its methods one request: the method name tells the verb, the body type and the
 * accepted type (getAsJson, putMultipartFormDataAsJson, postMultipartFormDataAs = any type...);
 * its String arguments are the query parameters in order, null ones are not sent.
 * <p>
 * Every request runs while the monitor is polled: a cancelled monitor ends it and the method
 * returns null. An HTTP status of 400 or more is thrown as a {@link WebApplicationException}
 * holding the buffered response, also when a {@link Response} is asked for. A resource closed
 * with closeClient() opens a new client, with the same configuration, when used again.
 */
public class EndevorServiceRest {

	private static final String JSON = MediaType.APPLICATION_JSON;
	private static final String OCTET_STREAM = MediaType.APPLICATION_OCTET_STREAM;
	private static final String TEXT_PLAIN = MediaType.TEXT_PLAIN;
	private static final String ANY = MediaType.WILDCARD;

	private EndevorServiceRest() {
	}

	/**
	 * @return the service root (list of configurations)
	 */
	public static Root root(Client client, URI baseURI) {
		return new Root(client, baseURI);
	}

	/**
	 * @return the stages of an environment: {datasource}/env/{environment}/stgnum
	 */
	public static DatasourceEnvEnvironmentStgnum datasourceEnvEnvironmentStgnum(Client client, URI baseURI,
			String datasource, String environment) {
		return new DatasourceEnvEnvironmentStgnum(client, baseURI, datasource, environment);
	}

	/**
	 * @return the systems of a stage: {datasource}/env/{environment}/stgnum/{stage}/sys
	 */
	public static DatasourceEnvEnvironmentStgnumStageSys datasourceEnvEnvironmentStgnumStageSys(Client client,
			URI baseURI, String datasource, String environment, String stage) {
		return new DatasourceEnvEnvironmentStgnumStageSys(client, baseURI, datasource, environment, stage);
	}

	/**
	 * @return the subsystems of a system: .../sys/{system}/subsys
	 */
	public static DatasourceEnvEnvironmentStgnumStageSysSystemSubsys datasourceEnvEnvironmentStgnumStageSysSystemSubsys(
			Client client, URI baseURI, String datasource, String environment, String stage, String system) {
		return new DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(client, baseURI, datasource, environment, stage,
				system);
	}

	/**
	 * @return the types of a system: .../sys/{system}/type
	 */
	public static DatasourceEnvEnvironmentStgnumStageSysSystemType datasourceEnvEnvironmentStgnumStageSysSystemType(
			Client client, URI baseURI, String datasource, String environment, String stage, String system) {
		return new DatasourceEnvEnvironmentStgnumStageSysSystemType(client, baseURI, datasource, environment, stage,
				system);
	}

	/**
	 * @return the processor groups of a type: .../sys/{system}/type/{type}/pgroup
	 */
	public static DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup datasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(
			Client client, URI baseURI, String datasource, String environment, String stage, String system,
			String type) {
		return new DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(client, baseURI, datasource,
				environment, stage, system, type);
	}

	/**
	 * @return the elements of a location: .../subsys/{subsystem}/type/{type}/ele
	 */
	public static DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle datasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(
			Client client, URI baseURI, String datasource, String environment, String stage, String system,
			String subsystem, String type) {
		return new DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(client, baseURI,
				datasource, environment, stage, system, subsystem, type);
	}

	/**
	 * @return the ACM components of an element: .../type/{type}/ele/{element}/acm
	 */
	public static DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm datasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(
			Client client, URI baseURI, String datasource, String environment, String stage, String system,
			String subsystem, String type, String element) {
		return new DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(client, baseURI,
				datasource, environment, stage, system, subsystem, type, element);
	}

	/**
	 * @return the packages: {datasource}/packages
	 */
	public static DatasourcePackages datasourcePackages(Client client, URI baseURI, String datasource) {
		return new DatasourcePackages(client, baseURI, datasource);
	}

	/**
	 * @return the data set and USS directories: {datasource}/directory
	 */
	public static DatasourceDirectory datasourceDirectory(Client client, URI baseURI, String datasource) {
		return new DatasourceDirectory(client, baseURI, datasource);
	}

	/**
	 * @return the SCL submission: {datasource}/scl
	 */
	public static DatasourceScl datasourceScl(Client client, URI baseURI, String datasource) {
		return new DatasourceScl(client, baseURI, datasource);
	}

	/**
	 * @return the type sequence: {datasource}/typeSequence
	 */
	public static DatasourceTypeSequence datasourceTypeSequence(Client client, URI baseURI, String datasource) {
		return new DatasourceTypeSequence(client, baseURI, datasource);
	}

	/**
	 * @return the sign-on: {datasource}/auth
	 */
	public static DatasourceAuth datasourceAuth(Client client, URI baseURI, String datasource) {
		return new DatasourceAuth(client, baseURI, datasource);
	}

	/**
	 * Client of one or more resources; opens a new client with the same configuration once closed.
	 */
	private static class ClientHolder {
		private Client client;
		private final Configuration configuration;

		ClientHolder(Client client) {
			this.client = client;
			this.configuration = client.getConfiguration();
		}

		synchronized Client get() {
			if (client == null) {
				client = JerseyClientBuilder.createClient(configuration);
			}
			return client;
		}

		synchronized void close() {
			if (client != null) {
				client.close();
				client = null;
			}
		}
	}

	/**
	 * A resource: a path template under the base URI with its values, and the client to call it.
	 */
	private static class Resource {
		private final ClientHolder holder;
		private final URI baseURI;
		private final String template;
		private final Map<String, Object> values;

		Resource(Client client, URI baseURI, String template, Object... nameValues) {
			this(new ClientHolder(client), baseURI, template, new HashMap<String, Object>(), nameValues);
		}

		/** Child resource: the parent's path plus pathTemplate. */
		Resource(Resource parent, String pathTemplate, Object... nameValues) {
			this(parent.holder, parent.baseURI, parent.template + "/" + pathTemplate, parent.values, nameValues);
		}

		private Resource(ClientHolder holder, URI baseURI, String template, Map<String, Object> parentValues,
				Object... nameValues) {
			this.holder = holder;
			this.baseURI = baseURI;
			this.template = template;
			this.values = new HashMap<String, Object>(parentValues);
			for (int i = 0; i < nameValues.length; i += 2) {
				values.put((String) nameValues[i], nameValues[i + 1]);
			}
		}

		/**
		 * Closes the client. Using the resource afterwards opens a new one.
		 */
		public void closeClient() {
			holder.close();
		}

		/**
		 * Sends a request and waits for its answer while watching the monitor.
		 *
		 * @param method HTTP verb
		 * @param entity body, or null
		 * @param accept accepted media type
		 * @param returnType {@link Response} or the type to read the body as
		 * @param monitor cancels the request when cancelled, may be null
		 * @param query query parameter names and values, in pairs; null values are not sent
		 * @return the answer, or null when cancelled
		 */
		<T> T call(String method, Entity<?> entity, String accept, Class<T> returnType, IProgressMonitor monitor,
				Object... query) {
			UriBuilder uri = UriBuilder.fromUri(baseURI).path(template);
			Map<String, Object> uriValues = new HashMap<String, Object>(values);
			// values go through templates, so they are encoded and may hold any character
			for (int i = 0; i < query.length; i += 2) {
				Object value = query[i + 1];
				List<?> list = value instanceof List ? (List<?>) value : Collections.singletonList(value);
				for (Object item : list) {
					if (item != null) {
						String key = "q" + uriValues.size(); //$NON-NLS-1$
						uri.queryParam((String) query[i], "{" + key + "}"); //$NON-NLS-1$ //$NON-NLS-2$
						uriValues.put(key, item);
					}
				}
			}
			Future<Response> future = holder.get().target(uri.buildFromMap(uriValues)).request(accept).async()
					.method(method, entity, Response.class);
			Response response;
			try {
				while (true) {
					if (monitor != null && monitor.isCanceled()) {
						future.cancel(true);
						return null;
					}
					try {
						response = future.get(100, TimeUnit.MILLISECONDS);
						break;
					} catch (TimeoutException e) {
						// not yet answered
					}
				}
			} catch (InterruptedException e) {
				future.cancel(true);
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new ProcessingException(e.getCause());
			}
			if (response.getStatus() >= 400) {
				response.bufferEntity();
				throw new WebApplicationException(response);
			}
			if (returnType == Response.class) {
				return returnType.cast(response);
			}
			return response.readEntity(returnType);
		}

		<T> T get(String accept, Class<T> returnType, IProgressMonitor monitor, Object... query) {
			return call("GET", null, accept, returnType, monitor, query); //$NON-NLS-1$
		}

		<T> T put(Entity<?> entity, String accept, Class<T> returnType, IProgressMonitor monitor, Object... query) {
			return call("PUT", entity, accept, returnType, monitor, query); //$NON-NLS-1$
		}

		<T> T post(Entity<?> entity, String accept, Class<T> returnType, IProgressMonitor monitor) {
			return call("POST", entity, accept, returnType, monitor); //$NON-NLS-1$
		}

		<T> T delete(String accept, Class<T> returnType, IProgressMonitor monitor, Object... query) {
			return call("DELETE", null, accept, returnType, monitor, query); //$NON-NLS-1$
		}
	}

	private static Entity<FormDataMultiPart> multipart(FormDataMultiPart multiPart) {
		return Entity.entity(multiPart, MediaType.MULTIPART_FORM_DATA_TYPE);
	}

	/**
	 * Service root: the configurations, as a bare JSON array.
	 */
	public static class Root extends Resource {
		Root(Client client, URI baseURI) {
			super(client, baseURI, ""); //$NON-NLS-1$
		}

		/** GET the configurations. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}
	}

	/**
	 * Stages of an environment.
	 */
	public static class DatasourceEnvEnvironmentStgnum extends Resource {
		DatasourceEnvEnvironmentStgnum(Client client, URI baseURI, String datasource, String environment) {
			super(client, baseURI, "{datasource}/env/{environment}/stgnum", "datasource", datasource, //$NON-NLS-1$ //$NON-NLS-2$
					"environment", environment); //$NON-NLS-1$
		}

		/** GET the stages. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}

		/** @return one stage (number) or a pattern */
		public Stage stage(String stage) {
			return new Stage(this, stage);
		}

		/** One stage. */
		public static class Stage extends Resource {
			Stage(Resource parent, String stage) {
				super(parent, "{stage}", "stage", stage); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the stage. */
			public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return get(JSON, returnType, monitor);
			}
		}
	}

	/**
	 * Systems of a stage.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSys extends Resource {
		DatasourceEnvEnvironmentStgnumStageSys(Client client, URI baseURI, String datasource, String environment,
				String stage) {
			super(client, baseURI, "{datasource}/env/{environment}/stgnum/{stage}/sys", "datasource", datasource, //$NON-NLS-1$ //$NON-NLS-2$
					"environment", environment, "stage", stage); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET the systems. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}

		/** @return one system or a pattern */
		public System system(String system) {
			return new System(this, system);
		}

		/** One system. */
		public static class System extends Resource {
			System(Resource parent, String system) {
				super(parent, "{system}", "system", system); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the system. */
			public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return get(JSON, returnType, monitor);
			}
		}
	}

	/**
	 * Subsystems of a system.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsys extends Resource {
		DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(Client client, URI baseURI, String datasource,
				String environment, String stage, String system) {
			super(client, baseURI, "{datasource}/env/{environment}/stgnum/{stage}/sys/{system}/subsys", //$NON-NLS-1$
					"datasource", datasource, "environment", environment, "stage", stage, "system", system); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/** GET the subsystems. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}

		/** @return one subsystem or a pattern */
		public Subsystem subsystem(String subsystem) {
			return new Subsystem(this, subsystem);
		}

		/** One subsystem. */
		public static class Subsystem extends Resource {
			Subsystem(Resource parent, String subsystem) {
				super(parent, "{subsystem}", "subsystem", subsystem); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the subsystem. */
			public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return get(JSON, returnType, monitor);
			}
		}
	}

	/**
	 * Types of a system.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemType extends Resource {
		DatasourceEnvEnvironmentStgnumStageSysSystemType(Client client, URI baseURI, String datasource,
				String environment, String stage, String system) {
			super(client, baseURI, "{datasource}/env/{environment}/stgnum/{stage}/sys/{system}/type", //$NON-NLS-1$
					"datasource", datasource, "environment", environment, "stage", stage, "system", system); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/** GET the types. */
		public <T> T getAsJson(String path, String search, String ret, Class<T> returnType,
				IProgressMonitor monitor) {
			return get(JSON, returnType, monitor, "path", path, "search", search, "return", ret); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return one type or a pattern */
		public Type type(String type) {
			return new Type(this, type);
		}

		/** One type. */
		public static class Type extends Resource {
			Type(Resource parent, String type) {
				super(parent, "{type}", "type", type); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the type. */
			public <T> T getAsJson(String path, String search, String ret, Class<T> returnType,
					IProgressMonitor monitor) {
				return get(JSON, returnType, monitor, "path", path, "search", search, "return", ret); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * Processor groups of a type.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup extends Resource {
		DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(Client client, URI baseURI, String datasource,
				String environment, String stage, String system, String type) {
			super(client, baseURI, "{datasource}/env/{environment}/stgnum/{stage}/sys/{system}/type/{type}/pgroup", //$NON-NLS-1$
					"datasource", datasource, "environment", environment, "stage", stage, "system", system, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"type", type); //$NON-NLS-1$
		}

		/** GET the processor groups. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}

		/** GET the processor groups, with list options. */
		public <T> T getAsJson(String path, String search, String ret, Class<T> returnType,
				IProgressMonitor monitor) {
			return get(JSON, returnType, monitor, "path", path, "search", search, "return", ret); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Elements of a location.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle extends Resource {
		DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(Client client, URI baseURI,
				String datasource, String environment, String stage, String system, String subsystem, String type) {
			super(client, baseURI,
					"{datasource}/env/{environment}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele", //$NON-NLS-1$
					"datasource", datasource, "environment", environment, "stage", stage, "system", system, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"subsystem", subsystem, "type", type); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET (list) the elements. */
		public <T> T getAsJson(String data, String path, String search, String ret, String whereCcidChange,
				Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor, "data", data, "path", path, "search", search, "return", ret, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"whereCcidChange", whereCcidChange); //$NON-NLS-1$
		}

		/** @return one element or a pattern */
		public Element element(String element) {
			return new Element(this, element);
		}

		/** @return the components of an element */
		public ElementComponents elementComponents(String element) {
			return new ElementComponents(this, element);
		}

		/** One element. */
		public static class Element extends Resource {
			Element(Resource parent, String element) {
				super(parent, "{element}", "element", element); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET (list) the element. */
			public <T> T getAsJson(String data, String path, String search, String ret, String whereCcidChange,
					Class<T> returnType, IProgressMonitor monitor) {
				return get(JSON, returnType, monitor, "data", data, "path", path, "search", search, "return", ret, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"whereCcidChange", whereCcidChange); //$NON-NLS-1$
			}

			/** GET (retrieve) the element: its content, or a JSON answer when it goes to a data set or USS file. */
			public <T> T getAsOctetStream(String toDSN, String toMember, String toPath, String toUSSFile,
					String toFileDescription, String oveSign, String noSignout, String ccid, String comment,
					String version, String level, String search, String replaceMember, String expandIncludes,
					String signoutTo, String whereCcid, String whereProcGroup, String noHistory, Class<T> returnType,
					IProgressMonitor monitor) {
				return get(OCTET_STREAM, returnType, monitor, "toDSN", toDSN, "toMember", toMember, "toPath", toPath, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"toUSSFile", toUSSFile, "toFileDescription", toFileDescription, "oveSign", oveSign, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"noSignout", noSignout, "ccid", ccid, "comment", comment, "version", version, "level", level, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"search", search, "replaceMember", replaceMember, "expandIncludes", expandIncludes, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"signoutTo", signoutTo, "whereCcid", whereCcid, "whereProcGroup", whereProcGroup, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"noHistory", noHistory); //$NON-NLS-1$
			}

			/** GET (print) the element as text. */
			public <T> T getAsTextPlain(String search, String version, String level, String ccid, String comment,
					String nocc, String noSignout, String print, String headings, String explode, String listString,
					String whereCcid, Class<T> returnType, IProgressMonitor monitor) {
				return get(TEXT_PLAIN, returnType, monitor, "search", search, "version", version, "level", level, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ccid", ccid, "comment", comment, "nocc", nocc, "noSignout", noSignout, "print", print, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"headings", headings, "explode", explode, "listString", listString, "whereCcid", whereCcid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			/** PUT an action (generate, move, signin) given as a JSON body. */
			public <T> T putJson(Object body, Class<T> returnType, IProgressMonitor monitor) {
				return put(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE), JSON, returnType, monitor);
			}

			/** POST (add) the element. */
			public <T> T postMultipartFormDataAsJson(FormDataMultiPart multiPart, Class<T> returnType,
					IProgressMonitor monitor) {
				return post(multipart(multiPart), JSON, returnType, monitor);
			}

			/** PUT (update) the element. */
			public <T> T putMultipartFormDataAsJson(FormDataMultiPart multiPart, Class<T> returnType,
					IProgressMonitor monitor) {
				return put(multipart(multiPart), JSON, returnType, monitor);
			}

			/** DELETE the element. */
			public <T> T deleteAsJson(String oveSign, String ccid, String comment, String noSignout,
					String search, String version, String level, String onlyComponents, String whereProcGroup,
					Class<T> returnType, IProgressMonitor monitor) {
				return delete(JSON, returnType, monitor, "oveSign", oveSign, "ccid", ccid, "comment", comment, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"noSignout", noSignout, "search", search, "version", version, "level", level, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"onlyComponents", onlyComponents, "whereProcGroup", whereProcGroup); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		/** The components of one element. */
		public static class ElementComponents extends Resource {
			ElementComponents(Resource parent, String element) {
				super(parent, "{element}/components", "element", element); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET (print) the components as text. */
			public <T> T getAsTextPlain(String search, String version, String level, String ccid, String nocc,
					String noSignout, String print, String headings, String explode, String listString,
					String whereCcid, Class<T> returnType, IProgressMonitor monitor) {
				return get(TEXT_PLAIN, returnType, monitor, "search", search, "version", version, "level", level, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ccid", ccid, "nocc", nocc, "noSignout", noSignout, "print", print, "headings", headings, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"explode", explode, "listString", listString, "whereCcid", whereCcid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * ACM components of an element.
	 */
	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm
			extends Resource {
		DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(Client client, URI baseURI,
				String datasource, String environment, String stage, String system, String subsystem, String type,
				String element) {
			super(client, baseURI,
					"{datasource}/env/{environment}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele/{element}/acm", //$NON-NLS-1$
					"datasource", datasource, "environment", environment, "stage", stage, "system", system, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"subsystem", subsystem, "type", type, "element", element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** GET the ACM components. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}
	}

	/**
	 * Packages.
	 */
	public static class DatasourcePackages extends Resource {
		DatasourcePackages(Client client, URI baseURI, String datasource) {
			super(client, baseURI, "{datasource}/packages", "datasource", datasource); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET (list) the packages that pass the filter; null values do not filter. */
		public <T> T getAsJson(String status, String type, String enterprise, String promotion, String olderThan,
				String approver, Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor, "status", status, "type", type, "enterprise", enterprise, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"promotion", promotion, "olderThan", olderThan, "approver", approver); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return one package (" " to have its name generated on POST) */
		public Packagename packagename(String packagename) {
			return new Packagename(this, packagename);
		}

		/** @return the SCL of a package */
		public PackagenameScl packagenameScl(String packagename) {
			return new PackagenameScl(this, packagename);
		}

		/** @return the cast of a package, with notes */
		public PackagenameCast packagenameCast(String packagename, List<String> notes) {
			return new PackagenameCast(this, packagename, notes);
		}

		/** @return the approval of a package, with notes */
		public PackagenameAction packagenameApprove(String packagename, List<String> notes) {
			return new PackagenameAction(this, packagename, "approve", notes); //$NON-NLS-1$
		}

		/** @return the denial of a package, with notes */
		public PackagenameAction packagenameDeny(String packagename, List<String> notes) {
			return new PackagenameAction(this, packagename, "deny", notes); //$NON-NLS-1$
		}

		/** @return the execution of a package */
		public PackagenameAction packagenameExecute(String packagename) {
			return new PackagenameAction(this, packagename, "execute", null); //$NON-NLS-1$
		}

		/** @return the commit of a package */
		public PackagenameAction packagenameCommit(String packagename) {
			return new PackagenameAction(this, packagename, "commit", null); //$NON-NLS-1$
		}

		/** @return the reset of a package */
		public PackagenameAction packagenameReset(String packagename) {
			return new PackagenameAction(this, packagename, "reset", null); //$NON-NLS-1$
		}

		/** @return the shipment of a package */
		public PackagenameShip packagenameShip(String packagename) {
			return new PackagenameShip(this, packagename);
		}

		/** One package. */
		public static class Packagename extends Resource {
			Packagename(Resource parent, String packagename) {
				super(parent, "{packagename}", "packagename", packagename); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the package. */
			public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return get(JSON, returnType, monitor);
			}

			/** POST (define) the package. */
			public <T> T postMultipartFormDataAsJson(FormDataMultiPart multiPart, Class<T> returnType,
					IProgressMonitor monitor) {
				return post(multipart(multiPart), JSON, returnType, monitor);
			}

			/** PUT (update) the package. */
			public <T> T putMultipartFormDataAsJson(FormDataMultiPart multiPart, Class<T> returnType,
					IProgressMonitor monitor) {
				return put(multipart(multiPart), JSON, returnType, monitor);
			}

			/** DELETE the package. */
			public <T> T deleteAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return delete(JSON, returnType, monitor);
			}
		}

		/** The SCL of one package. */
		public static class PackagenameScl extends Resource {
			PackagenameScl(Resource parent, String packagename) {
				super(parent, "{packagename}/scl", "packagename", packagename); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** GET the SCL as text. */
			public <T> T getAsTextPlain(Class<T> returnType, IProgressMonitor monitor) {
				return get(TEXT_PLAIN, returnType, monitor);
			}
		}

		/** Cast of one package. */
		public static class PackagenameCast extends Resource {
			private final List<String> notes;

			PackagenameCast(Resource parent, String packagename, List<String> notes) {
				super(parent, "{packagename}/cast", "packagename", packagename); //$NON-NLS-1$ //$NON-NLS-2$
				this.notes = notes;
			}

			/** PUT (cast) the package, without body. */
			public <T> T putAsJson(String backout, String validateComponents, String ewfromdate, String ewfromtime,
					String ewtodate, String ewtotime, Class<T> returnType, IProgressMonitor monitor) {
				return put(null, JSON, returnType, monitor, "backout", backout, //$NON-NLS-1$
						"validateComponents", validateComponents, "ewfromdate", ewfromdate, "ewfromtime", ewfromtime, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ewtodate", ewtodate, "ewtotime", ewtotime, "notes", notes); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		/** Approve, deny, execute, commit or reset of one package. */
		public static class PackagenameAction extends Resource {
			private final List<String> notes;

			PackagenameAction(Resource parent, String packagename, String action, List<String> notes) {
				super(parent, "{packagename}/" + action, "packagename", packagename); //$NON-NLS-1$ //$NON-NLS-2$
				this.notes = notes;
			}

			/** PUT the action, without body. */
			public <T> T putAsJson(Class<T> returnType, IProgressMonitor monitor) {
				return put(null, JSON, returnType, monitor, "notes", notes); //$NON-NLS-1$
			}
		}

		/** Shipment of one package. */
		public static class PackagenameShip extends Resource {
			PackagenameShip(Resource parent, String packagename) {
				super(parent, "{packagename}/ship", "packagename", packagename); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/** PUT (ship) the package, without body. */
			public <T> T putAsJson(String destination, String option, String prefix, Class<T> returnType,
					IProgressMonitor monitor) {
				return put(null, JSON, returnType, monitor, "destination", destination, "option", option, //$NON-NLS-1$ //$NON-NLS-2$
						"prefix", prefix); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Data set members and USS directories.
	 */
	public static class DatasourceDirectory extends Resource {
		DatasourceDirectory(Client client, URI baseURI, String datasource) {
			super(client, baseURI, "{datasource}/directory", "datasource", datasource); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET the members of a data set (dsname) or the entries of a USS directory (path). */
		public <T> T getAsJson(String dsname, String member, String path, String file, String envName,
				String sysName, String sbsName, String typeName, String dirs, Class<T> returnType,
				IProgressMonitor monitor) {
			return get(JSON, returnType, monitor, "dsname", dsname, "member", member, "path", path, "file", file, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"envName", envName, "sysName", sysName, "sbsName", sbsName, "typeName", typeName, "dirs", dirs); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	/**
	 * SCL submission.
	 */
	public static class DatasourceScl extends Resource {
		DatasourceScl(Client client, URI baseURI, String datasource) {
			super(client, baseURI, "{datasource}/scl", "datasource", datasource); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** POST SCL; the answer may be of any type. */
		public <T> T postMultipartFormDataAs(FormDataMultiPart multiPart, Class<T> returnType,
				IProgressMonitor monitor) {
			return post(multipart(multiPart), ANY, returnType, monitor);
		}
	}

	/**
	 * Type processing sequence.
	 */
	public static class DatasourceTypeSequence extends Resource {
		DatasourceTypeSequence(Client client, URI baseURI, String datasource) {
			super(client, baseURI, "{datasource}/typeSequence", "datasource", datasource); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET the type sequence. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}
	}

	/**
	 * Sign-on: answers a pass ticket and how long it is valid.
	 */
	public static class DatasourceAuth extends Resource {
		DatasourceAuth(Client client, URI baseURI, String datasource) {
			super(client, baseURI, "{datasource}/auth", "datasource", datasource); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** GET a pass ticket. */
		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			return get(JSON, returnType, monitor);
		}
	}
}
