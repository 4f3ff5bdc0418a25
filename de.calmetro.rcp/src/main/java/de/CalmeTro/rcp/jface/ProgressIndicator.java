/*
 * Shows one progress bar for all jobs of the platform job manager. The constructor installs a
 * progress provider that gives every job the same GlobalProgressMonitor. That monitor adds each
 * job's total work to the bar's maximum and its worked units to the selection. A listener per job
 * removes that job's share when the job finishes, and hides the bar once no tasks remain. Bar
 * updates run on the UI thread through syncExec or asyncExec.
 */
package de.CalmeTro.rcp.jface;

import de.CalmeTro.rcp.Nls;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * represents a global progress indicator for all running jobs
 */
public class ProgressIndicator {

  private ProgressBar progressBar;
  private Group progressGroup;
  private final UISynchronize sync;
  private GlobalProgressMonitor monitor;

  @Inject
  public ProgressIndicator(UISynchronize sync) {
    this.sync = Objects.requireNonNull(sync);
    monitor = new GlobalProgressMonitor();
    // Replaces the job manager's progress provider globally. createControls must have run before
    // any job begins a task, because the monitor reads progressBar.
    Job.getJobManager().setProgressProvider(new ProgressProvider() {
      @Override
      public IProgressMonitor createMonitor(Job job) {
        return monitor.addJob(job);
      }
    });
  }

  @PostConstruct
  public void createControls(Composite parent) {
    this.progressGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
    GridLayout layout = new GridLayout();
    layout.numColumns= 1;
    layout.makeColumnsEqualWidth= false;
    layout.marginHeight= 0;
    layout.marginTop= 0;
    layout.marginWidth= 0;
    layout.verticalSpacing= 0;
    progressGroup.setLayout(layout);
    this.progressBar = new ProgressBar(progressGroup, SWT.HORIZONTAL);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
    gd.heightHint = progressBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    progressBar.setLayoutData(gd);
    // The bar stays hidden until the first task begins.
    progressBar.setVisible(false);
  }

  private class GlobalProgressMonitor extends NullProgressMonitor {

    /**
     * Counts tasks begun and not yet finished; it is changed only inside UI-thread runnables.
     */
    private long runningTasks = 0;
    /**
     * Total work per job, or per task name for a task begun outside a job; done removes a job's
     * entry so its work can be subtracted.
     */
    private final Map<Object, Integer> tasksWork = new HashMap<>();

    private boolean isProgressBarDisposed() {
      return progressBar.isDisposed();
    }

    private void setIndicatorVisibility(boolean b) {
      if (!progressBar.isDisposed()) {
        progressBar.setVisible(b);
      }
    }

    private void resetWork(int work) {
      if (progressBar.isDisposed()) {
        return;
      }
      progressBar.setSelection(0);
      progressBar.setMaximum(work);
    }

    private void addWork(int work) {
      if (progressBar.isDisposed()) {
        return;
      }
      progressBar.setMaximum(progressBar.getMaximum() + work);
    }

    private void removeWorkDone(int work) {
      if (progressBar.isDisposed()) {
        return;
      }
      // Removes a finished job's full total from both the selection and the maximum, leaving the
      // share of the jobs still running.
      progressBar.setSelection(progressBar.getSelection() - work);
      progressBar.setMaximum(progressBar.getMaximum() - work);
    }

    @Override
    public void beginTask(String name, int totalWork) {
      if (isProgressBarDisposed()) {
        return;
      }
      // Keyed by the running job (task name outside a job), so two jobs with the same name keep
      // their own entries.
      Job current = Job.getJobManager().currentJob();
      tasksWork.put(current != null ? current : name, totalWork);
      sync.syncExec(() -> {
        setIndicatorVisibility(true);
        // Example: job A begins with 100, so the maximum becomes 100; job B then begins with 50
        // while A runs, giving 150.
        if (runningTasks <= 0) {
          resetWork(totalWork);
        } else {
          addWork(totalWork);
        }
        runningTasks++;
        progressGroup.setToolTipText(
            Nls.instance.getFormattedTemplate("Progressbar.tooltip.runningNew", runningTasks, name));
      });
    }

    @Override
    public void worked(int work) {
      if (isProgressBarDisposed()) {
        return;
      }
      if (!progressBar.isDisposed()) {
        // Adds to the shared selection, so the units of every job count toward one bar.
        sync.syncExec(() -> progressBar.setSelection(progressBar.getSelection() + work));
      }
    }

    /**
     * 
     * @param job
     *          registered for monitoring
     * @return the monitor
     */
    public IProgressMonitor addJob(Job job) {
      if (job != null) {
        job.addJobChangeListener(new JobChangeAdapter() {
          @Override
          public void done(IJobChangeEvent event) {
            Job job = event.getJob();
            // Read on the job thread when the job finishes; a job that never called beginTask
            // changes nothing.
            Integer workDone = tasksWork.remove(job);
            // Example continued: A has done 100 of 100 and B 20 of 50, so the selection is 120 of
            // 150. After A ends, 100 is removed from both, giving 20 of 50. When the count reaches
            // zero, the bar hides.
            Display.getDefault().asyncExec(() -> {
              if (workDone == null) {
                return;
              }
              runningTasks--;
              removeWorkDone(workDone);
              setIndicatorVisibility(runningTasks > 0);
              if (!isProgressBarDisposed()) {
                if (runningTasks > 0) {
                  progressGroup.setToolTipText(
                      Nls.instance.getFormattedTemplate("Progressbar.tooltip.running",
                          runningTasks));
                } else {
                  progressGroup
                      .setToolTipText(Nls.instance.getString("Progressbar.tooltip.none"));
                }
              }
            });
            // Each listener serves one run of its job and removes itself afterwards.
            event.getJob().removeJobChangeListener(this);
          }
        });
      }
      // Every job, including a null job, gets this single shared monitor.
      return this;
    }

  }

}
