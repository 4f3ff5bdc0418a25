package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.Person;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A component that rebuilds its chart for a person.
 */
public interface IChartTabComponent {

  /**
   * Creates the chart with the informations for the given input person.
   *
   * @param p the input object
   * @param monitor progress indicator
   */
  void setInput(final Person p, IProgressMonitor monitor);

}
