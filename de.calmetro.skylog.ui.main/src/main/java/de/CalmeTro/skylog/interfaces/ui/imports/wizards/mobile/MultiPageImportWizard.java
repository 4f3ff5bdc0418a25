/*
 * Base for import wizards that take an import file either from the local disk or from Google
 * Drive, turn it into a readable input file and hand it to the subclass's runImporter.
 * readImportFile downloads a Drive file through the data manager's download manager and waits for
 * it, or otherwise uses localImportFile. It then calls parseInputFile. That method decrypts
 * encrypted input into a temporary clear-text file, runs the importer, deletes any downloaded copy
 * and shows collected errors in a dialog. page1 must be assigned before getOldFiles or
 * showFirstPage is called.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.jface.wizard.IWizardAborter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.crypto.CryptoFactory;
import de.CalmeTro.skylog.crypto.IStreamingCryptography;
import de.CalmeTro.skylog.crypto.Secrets;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;

abstract class MultiPageImportWizard extends ImportExportWizard
{
	protected DataImportWizardSelectPage          page1;
	/**
	 * readImportFile prefers googleDriveImportFile when it is non-null and falls back to this
	 * local file otherwise.
	 */
	protected File                                localImportFile;
	protected com.google.api.services.drive.model.File     googleDriveImportFile;
	/**
	 * getOldFiles sets only the list for the source chosen on page1 and sets the other list to
	 * null.
	 */
	protected List< File >                        oldLocalFiles;
	protected List< com.google.api.services.drive.model.File > oldGoogleDriveFiles;
	/**
	 * Null when the wizard is built through the no-argument constructor.
	 */
	protected final GoogleDownloadResult          googleDownloadResult;
	
	protected IWizardAborter                      aborter;
	
	
	protected MultiPageImportWizard()
	{
		this.googleDownloadResult = null;
	}
	
	protected MultiPageImportWizard( final GoogleDownloadResult gdr )
	{
		this.googleDownloadResult = gdr;
	}
	
	
	/**
	 * Hands the exception to the error handler service with ERROR severity and this wizard's
	 * runtime class as origin.
	 */
	protected void programError( final Exception e )
	{
		this.errorhandlerService.handleProgramError( IStatus.ERROR, e,
				this.getClass() );
	}
	
	
	protected void showFirstPage()
	{
		final IWizardContainer wc = this.getContainer();
		wc.showPage( page1 );
	}
	
	
	protected void getOldFiles()
	{
		// The source choice on page1 decides which list of previously imported files is taken.
		if( page1.isGoogleDriveSelected() )
		{
			oldLocalFiles = null;
			oldGoogleDriveFiles = page1.getSelectedOldGoogleDriveFiles();
		}
		else
		{
			oldLocalFiles = page1.getSelectedOldLocalFiles();
			oldGoogleDriveFiles = null;
		}
	}
	
	
	protected boolean readImportFile()
	{
		/*
		 * true: remember to delete file after parsing it
		 */
		final boolean deleteFileAfterImport = googleDriveImportFile != null;
		
		// A local file picked by the user is never deleted here; only a downloaded copy is marked
		// for deletion.
		File aLocalImportFile;
		final IDownloadManager dm = dataManager.getDownloadManager();
		
		if( googleDriveImportFile != null )
		{
			final CompletableFuture< File > future = dm.readFileContents( googleDriveImportFile );
			// On a failed download an error is shown on the UI thread and the future completes with
			// null, so join returns null rather than throwing and the file counts as not read.
			final CompletableFuture< File > recovered = future.exceptionally( ex -> {
				
				// asyncExec posts the dialog to the UI thread, since the exceptionally callback
				// may run on another thread.
				getShell().getDisplay().asyncExec( () -> MessageDialog.openError( getShell(),
						Nls.instance.getString( "Title.Error" ), //$NON-NLS-1$
						Nls.instance.getFormattedTemplate( "Error.ImportFile.DownLoadGoogleDriveFailed", //$NON-NLS-1$
								googleDriveImportFile.getName(), ex.getCause().getMessage() ) ) );
				
				return null;
			} );
			
			// Blocks the calling thread until the download has finished.
			aLocalImportFile = recovered.join();
			if( aLocalImportFile == null )
			{
				return false;
			}
		}
		else
		{
			aLocalImportFile = localImportFile;
		}
		
		return parseInputFile( aLocalImportFile, deleteFileAfterImport );
	}
	
	
	protected boolean parseInputFile( File localImportFile, final boolean deleteFileAfterImport )
	{
		// Encryption is detected from the file itself, whichever source it came from.
		final boolean encrypted = IStreamingCryptography.isEncrypted( localImportFile );
		
		File clearText = null;
		File inputFile = null;
		MessageCollector errors = new MessageCollector();
		
		try
		{
			if( !encrypted )
			{
				inputFile = localImportFile;
			}
			else
			{
				// Problems with the secrets are collected, not thrown; if there are any,
				// decryption and import are skipped and the errors are shown at the end.
				final Secrets secrets = new Secrets();
				errors.addAll( secrets.getErrors() );
				
				if( !secrets.hasErrors() )
				{
					// The clear text goes to a separate file so the encrypted input stays
					// untouched; the finally block removes this file.
					clearText = IStreamingCryptography.uniqueCleartextName( localImportFile );
					final IStreamingCryptography crypto = CryptoFactory.cryptographyForStreaming();
					
					crypto.decrypt( localImportFile, clearText, secrets.getKeyFile(),
							secrets.getSecret() );
					
					inputFile = clearText;
				}
			}
			
			final IWizardContainer wc = getContainer();
			
			// The importer runs only when no secret errors were collected, which is also the only
			// case in which inputFile is non-null.
			if( !errors.hasErrors() )
			{
				errors.addAll( runImporter( inputFile, wc ) );
			}
			
			if( deleteFileAfterImport )
			{
				// Here localImportFile is the parameter, not the field; the downloaded file is
				// deleted even when the importer reported errors.
				Files.delete( localImportFile.toPath() );
			}
			
			/*
			 * deliver result
			 */
			
			if( errors.hasErrors() )
			{
				// After the dialog, control falls through to the final return false.
				MessageDialog.openForMessageCollector( wc.getShell(), errors );
			}
			else
			{
				return true;
			}
			
		}
		catch( final GeneralSecurityException giveUp ) /* encryption problem */
		{
			// Failures from the crypto layer are shown with their localized message in an error
			// dialog.
			MessageDialog.openError( getShell(),
					Nls.instance.getString( "Title.Error" ), //$NON-NLS-1$
					Nls.instance.getFormattedTemplate( "Error.Crypto.failedIOperation", //$NON-NLS-1$
							giveUp.getLocalizedMessage() ) );
			return true;
		}
		catch( final IOException giveUp )
		{
			// I/O failures from decryption and from deleting the downloaded file both end up in
			// this dialog.
			MessageDialog.openError( getShell(),
					Nls.instance.getString( "Title.Error" ), //$NON-NLS-1$
					Nls.instance.getFormattedTemplate( "Error.Crypto.decrypt.io", //$NON-NLS-1$
							giveUp.getLocalizedMessage() ) );
			return true;
		}
		finally /* clean up decrypted file */
		{
			// Runs on every path, exceptions included, so a decrypted copy is not left on disk.
			if( clearText != null )
			{
				clearText.delete();
			}
		}
		
		return false;
	}
	
	
	/**
	 * Subclasses import from the given readable file and return their messages; any error among
	 * them makes parseInputFile show the messages and return false.
	 */
	abstract MessageCollector runImporter( File inputFile, IWizardContainer wc );
	
	
	public void setAborter( IWizardAborter aborter )
	{
		this.aborter = aborter;
	}
	
}
