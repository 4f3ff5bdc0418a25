/*
 * Shows an About dialog. execute finds about.html in the main UI bundle and turns it into a file
 * URL where it can. It takes a size hint from the first application window. It also collects the
 * name and version of each bundle whose symbolic name starts with de.calmetro, plus the
 * application's own version. These values must reach the nested AboutDialog through setUrl,
 * setSizeHint and addComponent before open, because createDialogArea and getInitialSize read them.
 * The dialog fills a sorted component table and a browser, and it disposes its own title image on
 * close.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.skylog.Nls;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.inject.Named;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * About handler.
 *
 */
public final class AboutHandler {
	/**
	 * Show about box.
	 * @param app the application model
	 * @param modelService the model service
	 * @param shell the active shell
	 */
	@Execute
	public void execute(final MApplication app, final EModelService modelService,
			@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell) {
		Bundle mainUi = Platform.getBundle("de.calmetro.skylog.ui.main"); // WARNING: Hard-coded bundle name!!!
		URL url = FileLocator.find(mainUi, new Path("/about.html"), null);
		try {
			// A file URL gives the browser a plain file path; if conversion throws, the bundle URL
			// returned by find is kept.
			url = FileLocator.toFileURL(url);
		} catch (IOException e) {
			// keep the bundle URL
		}
		AboutDialog d = new AboutDialog(shell);
		d.setUrl(url.toString());

		// Only the first window found is used; with none, the hint stays 0 by 0 and getInitialSize
		// keeps the default size.
		List<MWindow> windows = modelService.findElements(app, null, MWindow.class, null);
		if (!windows.isEmpty()) {
			MWindow win = windows.get(0);
			int width = win.getWidth();
			int height = win.getHeight();
			d.setSizeHint(width, height);
		}

		// Every bundle in the framework is scanned, and the name prefix filter keeps only the
		// application's own components.
		for (Bundle b : mainUi.getBundleContext().getBundles()) {
			if (b.getSymbolicName().startsWith("de.calmetro")) {
				d.addComponent(b.getSymbolicName(), b.getVersion().toString());
			}
		}
		// The TreeMap sorts by name, so the order of adding doesn't matter, and a repeated name
		// keeps only the last version put.
		d.addComponent("Open Skylog", Nls.instance.getString("Skylog.version"));

		d.open();
	}

	/**
	 * The about dialog.
	 *
	 */
	private static class AboutDialog extends TitleAreaDialog {
		private Image titleImage = null;
		private String url = null;
		private int appHeight;
		private int appWidth;
		/**
		 * Keyed by component name, so the table rows come out in alphabetical order.
		 */
		private final SortedMap<String, String> components = new TreeMap<String, String>();

		/**
		 * Constructor.
		 *
		 * @param parentShell parent shell
		 */
		public AboutDialog(final Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected Control createContents(final Composite parent) {
			final Control contents = super.createContents(parent);
			final String title = Nls.instance.getString("Title.About");

			setTitle(title);
			getShell().setText(title);
			setMessage(Nls.instance.getString("Skylog.About.msg"),
					IMessageProvider.NONE);
			// Created here and kept in a field so close can dispose it.
			titleImage = loadImage("icons/katana-ich-blumen-klein.png");
			setTitleImage(titleImage);
			return contents;
		}

		/**
		 * Load image.
		 *
		 * @param path path in plugin
		 * @return image
		 */
		public Image loadImage(final String path) {
			final Bundle bundle = FrameworkUtil.getBundle(getClass());
			final URL anUrl = FileLocator.find(bundle, new Path(path), null);
			final ImageDescriptor id = ImageDescriptor.createFromURL(anUrl);
			return id.createImage(); // caller is expected to dispose
		}

		@Override
		public boolean close() {
			// Clearing the field after dispose keeps a second close from disposing the image
			// again.
			if (titleImage != null) {
				titleImage.dispose();
				titleImage = null;
			}
			return super.close();
		}

		@Override
		protected Control createDialogArea(final Composite parent) {

			final Composite composite = (Composite) super
					.createDialogArea(parent);

			final Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
			// The table grabs only horizontal space, leaving the extra height to the browser below
			// it.
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			final TableColumn col1 = new TableColumn(table, SWT.LEFT);
			col1.setText(Nls.instance.getString("Skylog.About.components.name"));
			final TableColumn col2 = new TableColumn(table, SWT.LEFT);
			col2.setText(Nls.instance.getString("Skylog.About.components.version"));
			table.setHeaderVisible(true);
			for (final Map.Entry<String, String> e : components.entrySet()) {
				final TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, e.getKey());
				item.setText(1, e.getValue());
			}
			// Packing after the rows exist sizes each column to its widest header or entry.
			col1.pack();
			col2.pack();

			final Browser browser = new Browser(composite, SWT.BORDER);
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
			// Reads the URL given through setUrl, so setUrl must be called before open.
			browser.setUrl(url);

			return composite;
		}

		@Override
		protected void createButtonsForButtonBar(final Composite parent) {
			// Only an OK button, marked as the default button.
			createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
		}

		@Override
		protected Point getInitialSize() {
			final Point p = super.getInitialSize();
			// Height grows to the window height, and width becomes a fixed 600 only when the
			// default width is below the window width and the window is at least 600 high; e.g. a
			// 450x300 default with a 1024x768 window gives 600x768.
			if (p.y < appHeight) {
				p.y = appHeight;
			}
			if ((p.x < appWidth) && ((appHeight >= 600))) {
				p.x = 600;
			}
			return p;
		}

		void setUrl(final String url) {
			this.url = url;
		}

		void setSizeHint(final int w, final int h) {
			this.appHeight = h;
			this.appWidth = w;
		}

		void addComponent(final String name, final String version) {
			components.put(name, version);
		}
	}

}
