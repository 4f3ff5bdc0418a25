/*
 * An Eclipse e4 part for browsing training syllabuses. A read-only combo lists every syllabus from
 * the syllabus manager, sorted. Choosing one hands it to a SyllabusContentsProvider and publishes
 * it as the workbench selection. Licence, reference and aspired-ratings fields and an
 * exercise-template table are filled through this view's setter methods. The view passes itself to
 * that provider. Up and down buttons reorder the selected template inside the current syllabus and
 * store the syllabus again through the syllabus manager.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.model.MenuUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.fi.ui.syllabus.wizards.ExerciseTemplateWizard;
import de.CalmeTro.skylog.ui.AbstractViewWithTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SyllabusView extends AbstractViewWithTable implements ISyllabusView {

	/**
	 * Serves as the part id for the base class and as the key for reading this part's current
	 * selection in getExerciseTemplate.
	 */
	public static final String ID = "de.calmetro.skylog.ui.main.part.SyllabusPart";

	/**
	 * Handed to the base class as the settings key under which the table's column widths are kept.
	 */
	public static final String SETTINGS_COLUMN_WIDTHS = "SyllabusView.ColumnWidth";
	
	@Inject EPartService partService;

	@Inject EModelService modelService;
	
	@Inject MPart part;
	
	@Inject ESelectionService selectionService;

	private MApplication app;
	
	private Shell shell;
	
	/**
	 * Holds every control of the part, is the content of the scrolled composite, and is the root
	 * that the popup menu is attached to.
	 */
	private Composite syllabusViewer = null;

	private ComboViewer comboViewer;

	private Text licenceText;
	
	private Text ratingsText;
	
	private Text referenceText;
	
	/**
	 * Only created after initGui returns, so it is still null while the GUI is being built;
	 * dispose detaches it and resets it to null.
	 */
	private SyllabusContentsProvider syllabusContents = null;

	private IDataManager dataManager;
	
	private ISyllabusManager syllabusManager;
	
	/**
	 * Kept in a field so dispose can remove exactly this listener from the combo.
	 */
	protected ISelectionChangedListener syllabusSelectionChangedListener;
	
	private IDoubleClickListener dcl;
	
	/**
	 * Created lazily in initGui and released in dispose, because SWT images hold native resources
	 * until disposed.
	 */
	private Image upImage;
	
	private Image downImage;

	protected class SelectionListener implements ISelectionChangedListener {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			      ISelection selection = event.getSelection();
			        // An empty combo selection clears the workbench selection but leaves the
			        // provider showing the previous syllabus.
			        if (selection.isEmpty()) {
			        	selectionService.setSelection(null);
			        }
			        else {
			          Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
				      // The combo input is a list of Syllabus objects, so the first element can be
				      // cast directly.
				      Syllabus s = (Syllabus)first;
			          // The provider is switched to the new syllabus before the selection is
			          // published.
			          syllabusContents.setInput(s);
			          selectionService.setSelection(first);
			        }
				}
	}

	@Override
	protected String getSettingsColumnWidthKey() {
		return SETTINGS_COLUMN_WIDTHS;
	}

	@Override
	protected String getPartId() {
		return ID;
	}

	@PostConstruct
	public void createPartControl(Composite parent, 
			                      IDataManagerService dms,
			                      MApplication app,
			                      EMenuService menuService, 
			                      @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		this.app = app;
		this.shell = shell;
		// The data manager and syllabus manager must exist before initGui, which passes the data
		// manager to the template provider and uses the syllabus manager to fill the combo.
		this.dataManager = dms.getDataManager();
		syllabusManager = dataManager.getSyllabusManager();
		initGui(parent);
		syllabusContents = new SyllabusContentsProvider(dataManager, this);
		syllabusContents.setInput(this, syllabusManager);
		// Applies the popup menu with this id to the viewer composite and, recursively, to its
		// child controls.
		MenuUtils.recursivelySetMenu(menuService,
				                     syllabusViewer, 
				                     "de.calmetro.skylog.ui.main.SyllabusPart.popupmenu");
	}
	
	/**
	 * Adds a localized label that does not grab space, so the paired field takes the remaining
	 * width of its cell.
	 */
	private void addLabel(Composite parent, String key) {
		Label aLabel = new Label(parent, SWT.NONE);
        aLabel.setText(Nls.instance.getString(key));
        aLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
	}
	
	private void initGui(Composite parent) {
		ScrolledComposite s = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// Expanding in both directions lets the content fill the part. The minimum size set at the
		// end of initGui decides when the scroll bars appear.
		s.setExpandVertical(true);
		s.setExpandHorizontal(true);
		s.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
	    syllabusViewer = new Composite(s, SWT.NONE);
	    s.setContent(syllabusViewer);
	    GridLayout layout = new GridLayout();
	    // Six columns give two rows. The combo (span 2) plus licence label and field plus
	    // reference label and field fill row one, 2+1+1+1+1 = 6. The ratings label plus its field
	    // (span 5) fill row two, and the template group spans all six.
	    layout.numColumns = 6;
	    syllabusViewer.setLayout(layout);

	    Combo syllabusCombo = new Combo(syllabusViewer, SWT.BORDER | SWT.READ_ONLY);
		syllabusCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
	    comboViewer = new ComboViewer(syllabusCombo);
	    SyllabusListContentsProvider syllabusesContentsProvider = new SyllabusListContentsProvider();
	    comboViewer.setContentProvider(syllabusesContentsProvider);
	    comboViewer.setLabelProvider(new SyllabusLabelProvider());
	    syllabusSelectionChangedListener = new SelectionListener();
	    comboViewer.addSelectionChangedListener(syllabusSelectionChangedListener);
	    setSyllabuses();

	    addLabel(syllabusViewer, "Properties.Syllabus.Licence");
	    licenceText = new Text(syllabusViewer, SWT.BORDER | SWT.READ_ONLY);
	    // The licence and reference fields accept at most 15 characters each.
	    licenceText.setTextLimit(15);
	    licenceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	    
	    addLabel(syllabusViewer, "Properties.Syllabus.Reference");
	    referenceText = new Text(syllabusViewer, SWT.BORDER | SWT.READ_ONLY);
	    referenceText.setTextLimit(15);
	    referenceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	    
	    addLabel(syllabusViewer, "Properties.Syllabus.AspiredRatings");
	    ratingsText = new Text(syllabusViewer, SWT.BORDER | SWT.READ_ONLY);
	    ratingsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

	    Group exercises = new Group(syllabusViewer, SWT.NONE);
	    exercises.setText(Nls.instance.getString("Properties.Syllabus.ExcerciseTemplates"));
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gd.horizontalSpan = 6;
	    exercises.setLayoutData(gd);
	    layout = new GridLayout();
	    layout.numColumns = 6;
		exercises.setLayout(layout);
		// The inherited createPartControl builds the template table inside the group. The
		// inherited viewer field is used right after it, so this call must come first.
		createPartControl(exercises, 
                          partService,
                          modelService,
                          app,
                          new ExerciseTemplateContentsProvider(dataManager), 
                          new ExerciseTemplateTableLabelProvider());
		// The table spans five columns and five rows of the group's six-column grid. The up button
		// therefore lands in column six of row one and the down button in column six of row two.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
		viewer.getTable().setLayoutData(gd);
		// getExerciseTemplate reads this part's selection from the selection service and casts it
		// to ExerciseTemplate.
		initSelectionProvider(viewer);
		dcl = event -> {
            ExerciseTemplate e = getExerciseTemplate();
            // Opens a wizard on the currently selected template with null as its second argument,
            // parented to the shell injected at construction.
            WizardDialog d = new WizardDialog(shell, new ExerciseTemplateWizard(e, null));
            d.open();
		};
		viewer.addDoubleClickListener(dcl);
		
		// The null check means each image is created at most once per view instance.
		if (upImage == null) {
			ImageDescriptor id = getImageDescriptor("uparrow.gif");
			upImage = id.createImage();
		}
	    Button exerciseUp = new Button(exercises, SWT.NONE);
	    exerciseUp.setImage(upImage);
	    exerciseUp.setText(Nls.instance.getString("Properties.Syllabus.ExcerciseTemplateUp"));
	    exerciseUp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		exerciseUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	            // Reorders the selected template inside the provider's current syllabus and then
	            // stores that syllabus through the syllabus manager.
	            getSyllabus().moveUp(getExerciseTemplate());
				syllabusManager.update(getSyllabus());
			}
		});
		
		if (downImage == null) {
			ImageDescriptor id = getImageDescriptor("downarrow.gif");
			downImage = id.createImage();
		}
	    Button exerciseDown = new Button(exercises, SWT.NONE);
	    exerciseDown.setImage(downImage);
	    exerciseDown.setText(Nls.instance.getString("Properties.Syllabus.ExcerciseTemplateDown"));
	    exerciseDown.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		exerciseDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	            getSyllabus().moveDown(getExerciseTemplate());
				syllabusManager.update(getSyllabus());
			}
		});
		
	    // The -1 values are SWT.DEFAULT, so the minimum size is the composite's preferred size,
	    // below which the scroll bars appear.
	    s.setMinSize(syllabusViewer.computeSize(-1, -1));
	}
		
	@Override
	public void setSyllabuses() {
		Set<Syllabus> syllabuses = syllabusManager.getSyllabuses();
		// The set is copied into a list so it can be sorted by Syllabus's natural ordering, giving
		// the combo a stable order.
		List<Syllabus> sortedSyllabuses = new ArrayList<Syllabus>(syllabuses);
		Collections.sort(sortedSyllabuses);
		comboViewer.setInput(sortedSyllabuses);
	}
	
	@Override
	protected TableColumnSpec[] createTableColumnSpec(Table t) {
		// Five columns in this order: id, reference, dual hours, solo hours and objective. The two
		// hour columns are right-aligned and the rest left-aligned.
		return new TableColumnSpec[] {
				new TableColumnSpec(t, 
						            Nls.instance.getStringNoCr("Properties.ExerciseTemplate.exId"),
						            SWT.LEFT, 
						            true, 
						            2),
				new TableColumnSpec(t, 
			                        Nls.instance.getStringNoCr("Properties.ExerciseTemplate.reference"),
			                        SWT.LEFT, 
			                        true, 
		                            10),
				new TableColumnSpec(t, 
			                        Nls.instance.getStringNoCr("Properties.ExerciseTemplate.dualHours"),
			                        SWT.RIGHT, 
			                        true, 
		                            12),
				new TableColumnSpec(t, 
			                        Nls.instance.getStringNoCr("Properties.ExerciseTemplate.soloHours"),
			                        SWT.RIGHT, 
			                        true, 
		                            12),
				new TableColumnSpec(t, 
			                        Nls.instance.getStringNoCr("Properties.ExerciseTemplate.objective"),
			                        SWT.LEFT, 
			                        true, 
			                        30)
		};
    }
					
	@PreDestroy
	@Override
	public void dispose() {
		// Each resource is released and nulled, so a second call finds nothing left to do.
		if (upImage != null) {
			upImage.dispose();
			upImage = null;
		}
		if (downImage != null) {
			downImage.dispose();
			downImage = null;
		}
		if (syllabusContents != null) {
			// The provider is detached with a null manager together with this view before the
			// reference is dropped.
			syllabusContents.setInput(this, null);
			syllabusContents = null;
		}
		if (comboViewer != null) {
			// The listener is only removed when the combo was created, since initGui may not have
			// run.
			comboViewer.removeSelectionChangedListener(syllabusSelectionChangedListener);
			syllabusSelectionChangedListener = null;
		}
		if (dcl != null) {
			viewer.removeDoubleClickListener(dcl);
			dcl = null;
		}
	}
	
	@Focus
	@Override
	public void setFocus() {
		// Keyboard focus goes to the syllabus combo whenever the part is activated.
		comboViewer.getControl().setFocus();
	}
	
	Syllabus getSyllabus() {
		// Returns whatever syllabus the contents provider currently holds. That is the one last
		// chosen in the combo, if any.
		return syllabusContents.getSyllabus();
	}
	
	private ExerciseTemplate getExerciseTemplate() {
		return (ExerciseTemplate)selectionService.getSelection(ID);
	}
	
	@Override
	public void setLicenceName(String name) {
		licenceText.setText(name);
	}

	@Override
	public void setAspiredRatings(List<String> ratings) {
		// Joins the ratings with ", " and adds no trailing separator. For example, ["PPL",
		// "Night"] becomes "PPL, Night", and an empty list gives an empty field.
		StringBuilder b = new StringBuilder();
		Iterator<String> i = ratings.iterator();
		while (i.hasNext()) {
			String s = i.next();
			b.append(s);
			if (i.hasNext()) {
				b.append(", ");
			}
		}
		ratingsText.setText(b.toString());
	}

	@Override
	public void setReference(String ref) {
		referenceText.setText(ref);
	}

	@Override
	public void setExerciseTemplates(Syllabus s) {
		// The syllabus itself becomes the table input, and the ExerciseTemplateContentsProvider
		// set in initGui supplies the rows from it.
		viewer.setInput(s);
	}
	
	@PersistState
	public void saveState(EModelService modelService, MApplication app) {
		// Stores the table state, such as the column widths, when the workbench persists the part.
		saveTableState(modelService, app);
	}

	private ImageDescriptor getImageDescriptor(String path) {
		// Resolves icons/<path> inside the bundle that loaded this class, with no substitution
		// map, and builds an image descriptor from the resulting URL.
		Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		return ImageDescriptor.createFromURL(url);
	}
	
}
