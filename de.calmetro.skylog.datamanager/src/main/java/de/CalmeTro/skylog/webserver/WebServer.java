package de.CalmeTro.skylog.webserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;

/**
 * Singleton Klasse zum Erzeugen eines WebServers.
 *
 */
public final class WebServer {

	static WebServer instance = null;


	/** Port des Servers */
	public static final int JETTY_PORT = 7700;

	static int nextHandle = 1;

	private Server jetty;

	private final Map<Integer, Set<String>> resourceHandlerMap = new HashMap<Integer, Set<String>>();

	/**
	 * Konstruktor
	 */
	private WebServer() {
	}

	/**
	 * Zugriffsmethode auf die aktuelle WebServer, die durch das Singleton-Pattern referenziert wird.
	 * 
	 * @return static WebServer - Variable
	 */
	public static final WebServer getDefault() {
		if (instance == null) {
			instance = new WebServer();
		}
		return instance;
	}

	/**
	 * Gibt das nächste Handle für den WebServer zurück.
	 * 
	 * @return nextHandle
	 */
	private static synchronized int nextHandle() {
		// The method is synchronized because concurrent requests could otherwise receive the same
		// handle. Handles start at 1 and are never reused.
		return nextHandle++;
	}

	/**
	 * Erfragt die nächsten Serverhandle.
	 * 
	 * @param bases
	 *            - Baisis/Bauplan für die Pfade zu den Webdaten
	 * @return Handle des angeforderten Servers
	 */
	public int requestServer(final String[] bases) {
		final int handle = nextHandle();
		// The empty set must exist before startServer, which adds this handle's bases to it
		// through get(handle).
		resourceHandlerMap.put(handle, new HashSet<String>());
		startServer(bases, handle);
		return handle;
	}

	/**
	 * Meldet den WebServer ab.
	 * 
	 * @param handle
	 *            - Index in der HandleList
	 */
	public void releaseServer(final int handle) {
		resourceHandlerMap.remove(handle);
		// The server is rebuilt from the handles that remain. If none remain, it stays stopped.
		startServer();
	}

	/**
	 * Stoppt den Server, falls er läuft.
	 */
	private void stopServer() {
		if (jetty != null && jetty.isRunning()) {
			try {
				jetty.stop();
				// The reference is cleared only after a successful stop. If stop throws,
				// createServer reuses the existing instance.
				jetty = null;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Erschafft den WebServer.
	 */
	private void createServer() {
		// The connector is added only when a new Server is created, so reusing a server never adds
		// a second connector on the same port.
		if (jetty == null) {
			jetty = new Server();
			final SelectChannelConnector connector = new SelectChannelConnector();
			connector.setPort(WebServer.JETTY_PORT);
			jetty.addConnector(connector);
		}
	}

	/**
	 * Startet den WebServer.
	 * @param bases - Grundbasis
	 * @param handle - Server-Index
	 */
	void startServer(final String[] bases, final int handle) {
		// Jetty is stopped and its handler list rebuilt on every request, so all handles share one
		// server on JETTY_PORT.
		stopServer();

		int count;

		createServer();

		for (final String base : bases) {
			// A base already registered under any handle gets no new handler and is not recorded
			// for this handle. It stays served only while the owning handle remains registered.
			if (!hasBase(base)) {
				resourceHandlerMap.get(handle).add(base);
			}
		}
		count = 0;
		for (final Set<String> registered : resourceHandlerMap.values()) {
			count += registered.size();
		}
		final Handler[] handlers = new Handler[count + 1];
		count = 0;
		for (final Set<String> registered : resourceHandlerMap.values()) {
			for (final String base : registered) {
				final ResourceHandler resourceHandler = createResourceHandler(base);

				handlers[count++] = resourceHandler;
			}
		}
		// DefaultHandler goes after the resource handlers so that it only answers requests none of
		// the resource handlers served.
		handlers[count] = new DefaultHandler();

		final HandlerList handlerList = new HandlerList();
		handlerList.setHandlers(handlers);
		jetty.setHandler(handlerList);

		try {
			jetty.start();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Erzeugt einen Ressourcenbehelfer für Dokumentendaten.
	 * @param base
	 */
	public ResourceHandler createResourceHandler(final String base) {
		final ResourceHandler resourceHandler = new ResourceHandler();
		resourceHandler.setDirectoriesListed(true);

		resourceHandler.setResourceBase(base);
		return resourceHandler;
	}

	/**
	 * Abfrage ob ein spezifizierbarer Pfad "base" als HTML Objektpfad registriert ist.
	 * 
	 * @param base String
	 * 
	 * @return True / False
	 */
	private boolean hasBase(final String base) {
		for (final Set<String> bases : resourceHandlerMap.values()) {
			for (final String availableBase : bases) {
				if (base.equals(availableBase)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Startet einen Server.
	 */
	void startServer() {
		stopServer();

		final List<Handler> handlers = new ArrayList<Handler>();

		// All registered bases are unique, so each one gets its own handler.
		for (final Set<String> bases : resourceHandlerMap.values()) {
			for (final String base : bases) {
				final ResourceHandler resourceHandler = createResourceHandler(base);
				handlers.add(resourceHandler);
			}
		}

		// With no bases registered, the method returns before createServer, so no server is
		// created or started.
		if (handlers.isEmpty()) {
			return;
		}

		createServer();

		// The DefaultHandler is appended last, after all the resource handlers, as in the other
		// startServer.
		handlers.add(new DefaultHandler());

		final HandlerList handlerList = new HandlerList();
		handlerList.setHandlers(handlers.toArray(new Handler[0]));
		jetty.setHandler(handlerList);

		try {
			jetty.start();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
