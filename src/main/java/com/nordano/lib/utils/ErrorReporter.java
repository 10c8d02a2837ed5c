/*
 * Saves each uncaught exception as a text file and offers the saved files by mail on a later run.
 * getInstance hands out one shared reporter, and initialize must run before any crash is recorded:
 * it sets the report directory and version text and installs the reporter as the default handler.
 * uncaughtException writes the report first and then passes the crash on to the handler it
 * replaced. checkErrorsAndSendMailIfUserApproves finds the files by their suffix and asks the user
 * about them; either answer deletes them, and Yes mails them first.
 */
package com.nordano.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.nordano.linkit.lib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Saves the stack trace of every uncaught exception as a file in the app's files directory, and
 * at the next start offers to mail the saved reports.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	/**
	 * The suffix both names each saved file and is the only way savedReports tells reports apart
	 * from the app's other files, so files saved under another suffix are never offered.
	 */
	private static final String REPORT_SUFFIX = ".stacktrace";

	private static ErrorReporter instance;

	/**
	 * Stays null when no default handler existed before initialize; then a crash is only saved and
	 * goes no further.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	private File reportDir;
	/**
	 * Remains empty until initialize runs, and becomes "unknown" when the package lookup fails.
	 */
	private String appVersion = "";

	public static synchronized ErrorReporter getInstance()
	{
		if (instance == null)
		{
			instance = new ErrorReporter();
		}
		return instance;
	}

	/**
	 * Becomes the default handler of uncaught exceptions; each crash is handed on to the handler
	 * it replaced after it is saved.
	 */
	public void initialize(Context context)
	{
		reportDir = context.getFilesDir();
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName + " (" + info.versionCode + ")";
		}
		catch (Exception e)
		{
			appVersion = "unknown";
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check keeps a second initialize from recording this reporter as its own previous
		// handler, which would make uncaughtException call itself without end.
		if (current != this)
		{
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		StringWriter trace = new StringWriter();
		// The printed trace includes the exception message and its causes, so the message text
		// reaches the mail body.
		e.printStackTrace(new PrintWriter(trace));
		String report = "App version: " + appVersion + "\n"
				+ "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n"
				+ "Thread: " + thread.getName() + "\n\n" + trace;
		try
		{
			// The name carries the current time in milliseconds, so separate crashes normally get
			// separate files. A write failure is only logged, so the crash still reaches the
			// previous handler.
			FileWriter writer = new FileWriter(new File(reportDir, "crash-" + System.currentTimeMillis() + REPORT_SUFFIX));
			writer.write(report);
			writer.close();
		}
		catch (IOException ioe)
		{
			Log.e("ErrorReporter", "cannot save crash report", ioe);
		}
		// Handing on comes after the save, so the file is on disk before the previous handler
		// deals with the crash.
		if (previousHandler != null)
		{
			previousHandler.uncaughtException(thread, e);
		}
	}

	private File[] savedReports(Context context)
	{
		File[] reports = context.getFilesDir().listFiles();
		// listFiles gives null when the directory cannot be listed; an empty result then means
		// nothing is offered.
		if (reports == null)
		{
			return new File[0];
		}
		ArrayList<File> found = new ArrayList<File>();
		for (File report : reports)
		{
			if (report.getName().endsWith(REPORT_SUFFIX))
			{
				found.add(report);
			}
		}
		return found.toArray(new File[found.size()]);
	}

	/**
	 * When saved reports exist, asks whether to send them; Yes mails them. Either answer deletes
	 * them.
	 */
	public void checkErrorsAndSendMailIfUserApproves(final Context context)
	{
		// The list is taken once and captured by both buttons, so only files present when the
		// dialog is built get deleted; reports saved later wait for the next start.
		final File[] reports = savedReports(context);
		if (reports.length == 0)
		{
			return;
		}
		// Being non-cancelable, the dialog can be closed only by one of its two buttons.
		new AlertDialog.Builder(context)
				.setTitle(R.string.CrashReport_MailSubject)
				.setMessage(R.string.CrashReport_MailBody)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						sendMail(context, reports);
						// Deleting comes after sendMail because sendMail has already copied each
						// file's text into the intent.
						deleteReports(reports);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						deleteReports(reports);
					}
				})
				.show();
	}

	private void sendMail(Context context, File[] reports)
	{
		// The body starts with the dialog's message, then adds each report after a blank line; a
		// report that cannot be read is logged and skipped.
		StringBuilder body = new StringBuilder(context.getString(R.string.CrashReport_MailBody));
		for (File report : reports)
		{
			body.append("\n\n");
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(report));
				String line;
				while ((line = reader.readLine()) != null)
				{
					body.append(line).append('\n');
				}
				reader.close();
			}
			catch (IOException e)
			{
				Log.e("ErrorReporter", "cannot read crash report", e);
			}
		}
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.CrashReport_MailAddress)});
		mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.CrashReport_MailSubject));
		mail.putExtra(Intent.EXTRA_TEXT, body.toString());
		try
		{
			// When no app takes the intent, the failure is only logged, and the caller still
			// deletes the reports.
			context.startActivity(mail);
		}
		catch (Exception e)
		{
			Log.e("ErrorReporter", "no mail app", e);
		}
	}

	private void deleteReports(File[] reports)
	{
		for (File report : reports)
		{
			// The result of delete is ignored; a file that survives is offered again at the next
			// start.
			report.delete();
		}
	}
}
