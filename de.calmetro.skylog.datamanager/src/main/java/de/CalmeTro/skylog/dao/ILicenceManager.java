package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Licence-specific extension of the generic entity manager. The two queryByHolder overloads differ
 * in result shape. The one taking a LicenceTitle returns a single licence, or null when none
 * matches. The other returns the set of all licences of the holder. Import fills the passed
 * MessageCollector as an output parameter and returns counts of licences before, added and erased.
 * The DuplicateOptions value decides how licences already present are treated. A null monitor is
 * accepted only when the call does not run in a new job.
 */
public interface ILicenceManager extends IEntityManager<Licence>
{
  /**
   * Get all licences in session.
   * 
   * @return all licences
   */
  Set<Licence> getLicences();
  
  /**
   * Get collection of all licences for a holder.
   * <p>
   * The license holder wants to resume license show in UI, but actually that should be done by an object actually, not by aggregation.
   * <p>
   * HlH 3.5.2.12.5 Proof of Currency of Flight Instructors,
   * <p>
   * A flight instructor who exercises the privileges shall be able to show to a person having reasonable interest that he has valid
   * licenses according to the requirement. This means that the instructor carries the relevant document at the exercise of the privileges
   * of the instructor. As an alternative, he can lodge the necessary license documents with the instructor's local organization or may
   * produce a signed declaration stating that the licenses in question are available at a specific address. In any case, there shall be a
   * system in place that ensures that each holder of an instructor rating can show validity and renewal of the intrinsic rights of the
   * instructor rating to a federal authority - but at the latest when asking at an instructor renewal.
   * 
   * @param holder filter all licenses of holder
   * @return all person instructor licences
   */
  Set<Licence> queryByHolder(Person holder);

  /**
   * Find the only class/type rating from a type having the given holder.
   * 
   * @param holder filter all licenses of holder
   * @param type filter all licenses of holder
   * @return matching licence, <code>null</code> if none found
   */
  Licence queryByHolder(Person holder, LicenceTitle type);
  
  /**
   * Import licences from other data managers.
   * <p>
   * The import process extracts all elements from the remote data model and adds them to the local data model. After that the licences
   * contain elements from the host model independent of the order of entities in the input set.
   * 
   * @param newLicences Set&lt;Licence&gt; to import
   * @param duplicateOptions strategy to determine what to do on duplicates
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must if running in new job
   * @return result counter, number of licences before, added and erased
   * @precondition If we don't use an event based approach, we need to wrap all registering actions by an outer transaction and move all
   *               update operations to the end of import
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else
   */
  ImportCounters importNewLicences (Set<Licence> newLicences, DuplicateOptions duplicateOptions, MessageCollector messages, IProgressMonitor monitor);
}
