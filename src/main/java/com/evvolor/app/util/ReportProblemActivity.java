/*
 * Activity with no layout that, as soon as it is created, builds an email share intent and opens a
 * chooser. The intent carries the user's two ids, and every file in the logger's directory is
 * zipped and attached. The activity then finishes. The permission-result callback sends the same
 * log when request code 8 comes back granted.
 */
package com.evvolor.app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.evvolor.app.permission.Util;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.fileManager.ZipManager;
import com.evvolor.logger.Logger;
import com.evvolor.logger.LoggerUtils;

import java.io.File;
import java.util.Date;

public class ReportProblemActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		reportProblem();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The result is recorded through Util before it is checked, so a denial is saved too.
		Util.saveShowRequestPermission(this, permissions, grantResults);

		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == 8) {
			sendLog();
		}

		// Finishes whether or not the permission was granted.
		finish();
	}

	private void reportProblem() {
		sendLog();
		// finish() follows sendLog() even when sendLog returns early, so the activity always
		// closes.
		finish();
	}

	/**
	 * Method for sending a log via email.
	 */
	private void sendLog() {
		Logger.d("ReportProblemActivity", "sendLog");
		Intent intent = new Intent(Intent.ACTION_SEND);
		// An empty recipient array leaves the address for the user to fill in.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Report Problem Android Logs");
		String userInfo = UserEvvolor.getInstance().getId() + "\n" + UserEvvolor.getInstance().getUserId();
		intent.putExtra(Intent.EXTRA_TEXT, userInfo);
		// A mailto: selector limits the chooser to email apps, while the ACTION_SEND intent still
		// carries the subject, text and attachment.
		intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" )));

		File logsDir = LoggerUtils.getLogDirectory(this, Logger.getInstance().getRootDirectory(),
				Logger.getInstance().getSubDirectory());
		// Without a log directory no chooser is shown at all.
		if (logsDir == null) {
			return;
		}
		File[] logsFiles = logsDir.listFiles();
		if (logsFiles != null && logsFiles.length > 0) {
			// The zip is written inside the log directory itself, named from the user id and the
			// date formatted by Logger.sFileDateFormat.
			File zipFile = new File(logsDir, "Logs_" + UserEvvolor.getInstance().getUserId() + "_" +
					Logger.sFileDateFormat.format(new Date()) + ".zip");
			ZipManager.zip(logsFiles, zipFile.getPath(), false);
			// FileProvider.getUriForFile throws IllegalArgumentException if the file lies outside
			// the paths configured for this authority.
			Uri zipPath = FileProvider.getUriForFile(this, "com.abbott.adc.freestyle.mfs.us.provider", zipFile);
			intent.putExtra(Intent.EXTRA_STREAM, zipPath);
			// Lets the receiving mail app read the content URI of the attachment.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Logger.getInstance().resetLog();
		}

		// The chooser opens even when there are no log files, sending only the subject and user
		// ids.
		startActivity(Intent.createChooser(intent, "Send email..."));
	}
}
