/*
 * Shows a three-cell deadline indicator: a refresh button followed by a red label for expired
 * documents and a yellow label for approaching ones. Both labels start disabled. createControls
 * builds the widgets and runs a first check at once. checkDeadlines starts a DeadlineChecker job.
 * In the silent mode, the job's completion posts updateDeadlinesCallback to the UI thread, which
 * enables the labels from the result set and writes their tooltips. docShouldBeReplaced picks
 * which single document each tooltip names. The three images are created here and released in
 * dispose.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.skylog.DeadlineChecker;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flightlogs.FlightLogsView;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * This class creates a widget that informs the user on deadlines reached or
 * near the horizon.  It also allows the
 * user to manually call the {@link DeadlineChecker} either with or
 * without showing the check dialog.
 */

public class TimeLimitsIndicator {
	private Label expiredLabel;
	private Label approachingLabel;
	/**
	 * Created with createImage, so they hold native resources and are disposed in dispose.
	 */
	private Image red, yellow, icon;
	
	/**
	 * Taken from the injected service once at construction; later checks reuse this instance.
	 */
	private IDataManager dataManager;
	private MApplication app;
	private EModelService modelService;
	
	@PostConstruct
	public void createControls(Composite parent, IDataManagerService dms, MApplication app, EModelService modelService) {
		this.dataManager= dms.getDataManager();
		this.app= app;
		this.modelService= modelService;
		
		// Columns of the three-column grid, left to right: refresh button, expired label,
		// approaching label.
		Composite c= new Composite(parent, SWT.PUSH);
		GridLayout layout= new GridLayout(3, false);
		layout.marginHeight= 0;
		layout.marginTop= 0;
		layout.marginWidth= 0;
		layout.verticalSpacing= 0;
		c.setLayout(layout);
		
		
		Button refreshButton= new Button(c, SWT.PUSH);
		icon= getImage("deadline16.gif");
		refreshButton.setImage(icon);
		refreshButton.setToolTipText(Nls.instance.getString("TimeLimitsIndicator.refresh.tooltip"));
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 20).applyTo(refreshButton);
		
		yellow= getImage("yellow16.gif");
		red= getImage("red16.gif");
		
		expiredLabel= new Label(c, SWT.PUSH);
		expiredLabel.setImage(red);
		expiredLabel.setEnabled(false);
		GridDataFactory.fillDefaults().applyTo(expiredLabel);
		
		approachingLabel= new Label(c, SWT.PUSH);
		approachingLabel.setImage(yellow);
		approachingLabel.setEnabled(false);
		GridDataFactory.fillDefaults().applyTo(approachingLabel);
		
		// A plain click runs the check silently, passing a result set so only the labels are
		// updated.
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkDeadlines(false);
			}
		});
		
		// The context-menu entry runs the check with show=true, which passes no result set to the
		// checker.
		Menu popupMenu= new Menu(refreshButton);
		MenuItem menuItem= new MenuItem(popupMenu, SWT.NONE);
		menuItem.setText(Nls.instance.getString("Menu.TimeLimitsIndicator.refreshAndShow"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkDeadlines(true);
			}
		});
		refreshButton.setMenu(popupMenu);
		
		// Initial check, so the labels reflect the current state as soon as the control appears.
		checkDeadlines(false);
	}
	
	
	private Image getImage(String path) {
		// Icons are resolved relative to the bundle that contains SunTimesView, under its icons
		// folder.
		Bundle bundle= FrameworkUtil.getBundle(SunTimesView.class);
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		ImageDescriptor image= ImageDescriptor.createFromURL(url);
		return image.createImage();
	}
	

	@PreDestroy
	public void dispose() {
		if (red != null) {
			red.dispose();
			red= null;
		}
		if (yellow != null) {
			yellow.dispose();
			yellow= null;
		}
		if (icon != null) {
			icon.dispose();
			icon= null;
		}
	}
	
	
	/**
	 * With no database connection, both labels are disabled and their tooltips explain why. If no
	 * log owner is found, nothing is scheduled and the labels keep their previous state.
	 */
	private void checkDeadlines(boolean show) {
		if (!dataManager.isDbConnected()) {
			updateNoDb();
			return;
		}
		Person logOwner= FlightLogsView.findLogOwner(app, modelService, dataManager);

		// show=true passes null, so there is nothing to collect and no callback is registered; the
		// labels stay unchanged.
		Set<DeadlineChecker.ResultEntry> results= show ? null : new HashSet<>();
		if (logOwner != null) {
			// The checker gets the widget of the application's first child as its shell.
			Shell s= (Shell)app.getChildren().get(0).getWidget();
			Job job= new DeadlineChecker(s, dataManager, logOwner, results);
			job.schedule();
			if (!show) {
				job.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						// Job listeners run off the UI thread, so the label update is posted to
						// the display thread.
						Display.getDefault().asyncExec(() -> updateDeadlinesCallback(results));
					}
				});
			}
		}
	}
	
	
	private void updateNoDb() {
		expiredLabel.setEnabled(false);
		expiredLabel.setToolTipText(Nls.instance.getString("TimeLimitsIndicator.refresh.tooltip.noDb"));
		approachingLabel.setEnabled(false);
		approachingLabel.setToolTipText(Nls.instance.getString("TimeLimitsIndicator.refresh.tooltip.noDb"));
	}

	
	/**
	 * warnings counts every entry, expired ones included, while expirations counts only entries
	 * with expiresInDays == 0. For non-expired entries, the tooltip names the soonest-expiring
	 * document, but only if docShouldBeReplaced accepts it. Example: Rating at 30 days, then
	 * Licence at 10 days gives Licence, 10. Licence at 10 days, then Rating at 5 days keeps
	 * Licence, 10, because a Rating never displaces a Licence.
	 */
	public void updateDeadlinesCallback(Set<DeadlineChecker.ResultEntry> results) {
		int warnings= results.size();
		int expirations= 0;
		Object warnDoc= null;
		// Starts at Integer.MAX_VALUE so the first non-expired entry always sets it. It holds the
		// days left for the chosen warning document.
		int expiredInDays= Integer.MAX_VALUE;
		Object expiredDoc= null;
		for (DeadlineChecker.ResultEntry result : results) {
			boolean expired= result.expiresInDays == 0;
			Object doc= result.doc;
			if (expired) {
				expirations++;
				if (docShouldBeReplaced(expiredDoc, doc))
					expiredDoc= doc;
			}
			else if (result.expiresInDays < expiredInDays && docShouldBeReplaced(warnDoc, doc)) {
				warnDoc= doc;
				expiredInDays= result.expiresInDays;
			}
		}
		
		expiredLabel.setEnabled(expirations > 0);
		approachingLabel.setEnabled(warnings > 0);
		
		setExpiredMessage(expiredDoc, expirations);
		setWarnMessage(warnDoc, expiredInDays, warnings);
	}
	
	
	/**
	 * A null current always yields true, and a current Medical is never replaced. Otherwise a
	 * Licence candidate replaces anything, including another Licence. A Rating candidate replaces
	 * anything except a Licence. Any other candidate, even a Medical, returns false.
	 */
	private boolean docShouldBeReplaced(Object currentDoc, Object aDoc) {
		if (currentDoc == null)
			return true;
		if (currentDoc instanceof Medical)
			return false;

		if (aDoc instanceof Licence  &&  !(currentDoc instanceof Medical))
			return true;
		
		if (aDoc instanceof Rating  &&  !(currentDoc instanceof Medical)  &&  !(currentDoc instanceof Licence))
			return true;
		
		return false;
	}
	
	
	/**
	 * The type checks are independent ifs rather than else-ifs. An object of none of the four
	 * types yields an empty string.
	 */
	private String getDescription(Object doc) {
		StringBuilder b= new StringBuilder();
		if (doc instanceof Medical) {
			Medical medical= (Medical)doc;
			b.append(Nls.instance.getString("Properties.Medical")).append(' ').append(medical.getType());
		}
		if (doc instanceof Licence) {
			Licence licence= (Licence)doc;
			b.append(Nls.instance.getString("Properties.Licence")).append(' ').append(licence.getTitle().getTitle());
		}
		if (doc instanceof LanguageProficiency) {
			LanguageProficiency languageProficiency= (LanguageProficiency)doc;
			b.append(Nls.instance.getString("Properties.Licence.Language")).append(' ').append(languageProficiency.getLanguage().getDisplayLanguage());
		}
		if (doc instanceof Rating) {
			Rating rating= (Rating)doc;
			b.append(Nls.instance.getString("Properties.Licence.Rating")).append(' ').append(rating.isAcRating()? rating.getAcClass().getName() : rating.getType().getName());
		}
		
		return b.toString();
	}
	
	
	private void setExpiredMessage(Object doc, int expirations) {
		String msg;
		// With no chosen document the tooltip is set to null, clearing any earlier message.
		if (doc == null)
			msg= null;
		else
			msg= Nls.instance.getFormattedTemplate("TimeLimitsIndicator.refresh.tooltip.expired", expirations, getDescription(doc));
		expiredLabel.setToolTipText(msg);
	}
	

	/**
	 * The template receives the count, then the description, then the days left, in that order.
	 */
	private void setWarnMessage(Object doc, int expiredInDays, int warnings) {
		String msg;
		if (doc == null)
			msg= null;
		else
			msg= Nls.instance.getFormattedTemplate("TimeLimitsIndicator.refresh.tooltip.approaching", warnings, getDescription(doc), expiredInDays);
		approachingLabel.setToolTipText(msg);
	}
}
