/*
 * Shows the places tied to the current selection (airfields, a flight's endpoints, or a log
 * owner's or person's home base) as labelled markers on a tile map, with a subtitle describing the
 * selection. Injected selection changes go through changeSelection, which refills the shared
 * locations list and sets the subtitle; updateMap then re-applies the tile server preference and
 * hands the list to the viewer on the UI thread. The viewer's location provider turns each
 * ILocatable into a longitude/latitude point, and the label provider draws it. A preference
 * listener, registered with the controls and removed on destroy, refreshes the map when the tile
 * server preference changes.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.ILocatable;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Position;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.nebula.widgets.geomap.GeoMap;
import org.eclipse.nebula.widgets.geomap.GeoMapUtil;
import org.eclipse.nebula.widgets.geomap.OsmTileServer;
import org.eclipse.nebula.widgets.geomap.PointD;
import org.eclipse.nebula.widgets.geomap.TileServer;
import org.eclipse.nebula.widgets.geomap.jface.GeoMapViewer;
import org.eclipse.nebula.widgets.geomap.jface.LabelImageProvider;
import org.eclipse.nebula.widgets.geomap.jface.LocationProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LocationView implements IPropertyChangeListener {
	public static final String ID = "de.calmetro.skylog.ui.main.part.LocationView";

	@Inject
	protected IDataManagerService dataManagerService;

	private Label subtitle;

	private GeoMapViewer geoMapViewer;

	/**
	 * One list instance reused for every selection: changeSelection clears and refills it, and the
	 * same object is the viewer input, so the map shows its contents as they are when the queued
	 * setInput runs.
	 */
	private final java.util.List<ILocatable> locations = new ArrayList<ILocatable>();

	/**
	 * Created in createControls before configureMapViewer installs it as the viewer's location
	 * provider.
	 */
	private LocationMapContentsProvider contentProvider;

	@PostConstruct
	public void createControls(Composite parent) {
		// One column: the subtitle on top, the map filling the remaining space.
		parent.setLayout(new GridLayout(1, false));

		subtitle = new Label(parent, SWT.CENTER | SWT.BORDER);
		subtitle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Composite mapComposite = new Composite(parent, SWT.BORDER);
		mapComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mapComposite.setLayout(new FillLayout());

		geoMapViewer = new GeoMapViewer(mapComposite, SWT.NONE);

		// Must exist before configureMapViewer runs, because that method passes it to the viewer.
		contentProvider = new LocationMapContentsProvider();
		configureMapViewer();
		// Added here and removed in dispose, so propertyChange is only called while the part
		// exists.
		Preferences.getDefault().getPrefs().addPropertyChangeListener(this);
	}

	@Focus
	public void onFocus() {
		geoMapViewer.getControl().setFocus();
	}

	@PreDestroy
	public void dispose() {
		Preferences.getDefault().getPrefs().removePropertyChangeListener(this);
	}

	private void configureMapViewer() {
		setTileServer();

		geoMapViewer.setLabelProvider(new GeoMapLabelImageProvider());

		// The input is the locations list, so each list element becomes one map element.
		geoMapViewer.setContentProvider(new ArrayContentProvider());

		geoMapViewer.setLocationProvider(contentProvider);

		// centre the map initially on the airfield EDFE, if it is known
		IAirfieldManager am = dataManagerService.getDataManager().getAirfieldManager();
		// The lookup uses a probe Airfield that carries only the ICAO code; a null result or a
		// missing position leaves the map at its default view.
		Airfield edfe = am.queryByIcaoAndName(new Airfield("EDFE", null));
		if (edfe != null) { 
			Position p = edfe.getPosition();
			if (p != null ) {
				final GeoMap map = geoMapViewer.getGeoMap();
				// Queued on the UI thread; the zoom is set first and computePosition is given the
				// same level 4, so the centre is computed in pixel coordinates for the zoom
				// actually shown.
				geoMapViewer.getControl().getDisplay().asyncExec(() -> {
					map.setZoom(4);
					map.setCenterPosition(GeoMapUtil.computePosition(new PointD(p.longitude2decimal(), p.latitude2decimal()), 4));
				});
			}
		}
	}

	private void setTileServer() {
		// Falls back to the first built-in OSM server when no preference is stored; a stored value
		// must be a TileServer for the cast to succeed.
		Object tileServerPreference = Preferences.getDefault().getTileServerPreference();
		if (tileServerPreference == null) {
			tileServerPreference = OsmTileServer.TILESERVERS[0];
		}
		geoMapViewer.getGeoMap().setTileServer((TileServer) tileServerPreference);
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getProperty();
		// Only the tile server key triggers a refresh; every other preference change is ignored.
		if (!"Stats.Map.TileServer".equals(prop)) {
			return;
		}

		updateMap();
	}

	@Inject
	public void selectionChanged(
			@Optional @Named(IServiceConstants.ACTIVE_PART) MPart part,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Airfield airfield,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry flight,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person person,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects) {
		// subtitle is still null when injection runs before @PostConstruct has built the controls;
		// in that case the selection is applied later.
		if (subtitle != null) {
			changeSelection(airfield, log, flight, person, objects);
		} else {
			asyncSaveChangeSelection(airfield, log, flight, person, objects);
		}
	}

	/**
	 * Queues the selection on the current display; the runnable polls once a second until subtitle
	 * has been set, then applies it.
	 */
	private void asyncSaveChangeSelection(Airfield airfield, FlightLog log, FlightLogEntry flight, Person person, Object[] objects) {
		Display d = Display.getCurrent();
		// wait until the controls have been created before applying the selection
		Runnable r = () -> {
			while (subtitle == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Re-sets the interrupt flag after printing the trace; the loop ends only when
					// subtitle is set.
					Thread.currentThread().interrupt();
				}
			}
			changeSelection(airfield, log, flight, person, objects);
		};
		d.asyncExec(r);
	}

	/**
	 * Checks the selection kinds in a fixed order (airfield, log, flight, person, then array), and
	 * the first non-null one wins. locations is cleared first so markers from the previous
	 * selection never remain. If nothing matches, the map gets an empty list and the subtitle
	 * keeps its old text.
	 */
	protected void changeSelection(Airfield airfield, FlightLog log, FlightLogEntry flight, Person person, Object[] objects) {
		locations.clear();

		if (airfield != null) {
			locations.add(airfield);
			subtitle.setText(Nls.instance.getFormattedTemplate("Messages.selectedLocation.airfield", airfield.getIcaoAndName()));
			updateMap();
			return;
		}
		if (log != null) {
			// A log is shown through its owner's home base.
			updateForHomebase(log.getOwner());
			updateMap();
			return;
		}
		if (flight != null) {
			Airfield dept = flight.getDepartureAirfield();
			Airfield dest = flight.getDestinationAirfield();
			// A missing departure or destination airfield is left off the map and shown as "?" in
			// the subtitle.
			if (dept != null) {
				locations.add(dept);
			}
			if (dest != null) {
				locations.add(dest);
			}
			// For example, a flight with a departure but no destination fills the template with
			// the departure's ICAO and name, followed by "?".
			subtitle.setText(Nls.instance.getFormattedTemplate("Messages.selectedLocation.flight", dept != null ? dept.getIcaoAndName() : "?", dest != null ? dest.getIcaoAndName() : "?"));
			updateMap();
			return;
		}
		if (person != null) {
			updateForHomebase(person);
			updateMap();
			return;
		}

		if (objects != null) {
			// The type of the first element decides how the whole array is read; arrays of any
			// other element type add nothing and leave the subtitle unchanged.
			Object o = objects[0];
			if (o instanceof Airfield) {
				for (int i = 0; i < objects.length; i += 1) {
					locations.add((Airfield) objects[i]);
				}
				subtitle.setText(Nls.instance.getString("Messages.selectedLocation.airfields"));
			}
			if (o instanceof FlightLogEntry) {
				for (int i = 0; i < objects.length; i += 1) {
					FlightLogEntry f = (FlightLogEntry) objects[i];
					// Unlike the single-flight case, null airfields are added here; getLonLat
					// returns null for them.
					locations.add(f.getDepartureAirfield());
					locations.add(f.getDestinationAirfield());
				}
				subtitle.setText(Nls.instance.getString("Messages.selectedLocation.flights"));
			}
		}

		updateMap();
	}

	private void updateMap() {
		// Local copy for the lambda to capture; the disposal check is repeated inside it because
		// the control can be disposed before the queued runnable runs.
		final GeoMapViewer geoViewer = geoMapViewer;
		if (geoViewer != null && !geoViewer.getControl().isDisposed()) {
			// Re-reads the tile server preference on every refresh, which is how a changed
			// preference reaches the map.
			setTileServer();
			geoMapViewer.getControl().getDisplay().asyncExec(() -> {
				if (geoViewer != null && !geoViewer.getControl().isDisposed()) {
					geoViewer.setInput(locations);
				}
			});
		}
	}

	private void updateForHomebase(Person person) {
		Airfield home = person.getHomeBase();
		// Without a home base, nothing is added and the subtitle keeps its previous text.
		if (home != null && subtitle != null) {
			locations.add(home);
			subtitle.setText(Nls.instance.getFormattedTemplate("Messages.selectedLocation.home", home.getIcaoAndName(), person.getFullName()));
		}
	}

	private class LocationMapContentsProvider implements LocationProvider {

		/**
		 * Returns an ILocatable's position in decimal degrees as (longitude, latitude); anything
		 * else, or a missing position, yields null and so gets no point from this provider.
		 */
		public PointD getLonLat(Object element) {
			if (element == null) {
				return null;
			}
			if (element instanceof ILocatable) {
				ILocatable loc = (ILocatable) element;
				Position p = loc.getPosition();
				if (p == null) {
					return null;
				}
				return new PointD(p.longitude2decimal(), p.latitude2decimal());
			}
			return null;
		}

		/**
		 * Returns false, so a marker's position is never written back to its element.
		 */
		public boolean setLonLat(Object element, double lon, double lat) {
			return false;
		}

	}

	private class GeoMapLabelImageProvider extends LabelImageProvider {
		/**
		 * Every airfield marker uses white text on this blue fill.
		 */
		private final RGB fillColor = new RGB(0, 107, 206);
		private final RGB textColor = new RGB(255, 255, 255);

		@Override
		public Image getImage(Object element) {
			if (element == null) {
				return super.getImage(element);
			}
			// The style is set on the provider before each non-null element is drawn; a null
			// element uses whatever style is current.
			setHasShadow(false);
			setFillColor(fillColor);
			setTextColor(textColor);
			return super.getImage(element);
		}

		public String getText(Object element) {
			if (element == null) {
				return null;
			}
			if (element instanceof Airfield) {
				Airfield af = (Airfield) element;
				// The marker shows the short form; the tooltip below uses the fuller ICAO-and-name
				// text.
				return af.getIcaoOrName();
			}
			return "?";
		}

		public Object getToolTip(Object element) {
			if (element == null) {
				return null;
			}
			if (element instanceof Airfield) {
				Airfield af = (Airfield) element;
				return af.getIcaoAndName();
			}
			return "?";
		}
	}

}
