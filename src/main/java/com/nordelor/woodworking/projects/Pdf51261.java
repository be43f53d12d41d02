/*
 * Copies one bundled PDF asset, named by a string resource, into the app's internal files
 * directory and asks the system to show it. runIntent runs the steps in order: make a folder, copy
 * the asset, wrap the copy in a FileProvider content URI, then pick a viewer. A generic view
 * intent is tried first when any viewer resolves; otherwise one hard-coded reader package is
 * targeted, and if that is absent a dialog offers the device's app store.
 */
package com.nordelor.woodworking.projects;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf51261 {

	/**
	 * Each step returns early on failure, so the caller gets no error and nothing is shown.
	 */
	public void runIntent(Context context) {

		String pdf = context.getApplicationContext().getResources().getString(R.string.Pdf51261_pdf);

		if (pdf == "") return;

		if (!createActivityFolder(context)) {
			return;
		}

		File localFile = new File(context.getFilesDir(), pdf);

		if (!createProviderFile(context, pdf, localFile)) {
			return;
		}

		// The authority must match a manifest-declared FileProvider whose paths cover
		// getFilesDir(), or getUriForFile throws IllegalArgumentException.
		Uri fileUri = FileProvider.getUriForFile(context, "com.nordelor.woodworking.projects", localFile);

		if (isPDFReaderInstalled(context, fileUri)) {
			openUsingGenericViewer(context, fileUri);
		} else {
			openUsingAdobe(context, fileUri);
		}
	}

	/**
	 * True when the folder already exists or mkdirs creates it; false stops runIntent before any
	 * copy is made.
	 */
	private boolean createActivityFolder(Context context) {
		String folderName = "Pdf51261";

		File activityFolder = new File(context.getFilesDir() + File.separator + folderName);

		if (activityFolder.exists()) {
			return true;
		}

		return activityFolder.mkdirs();
	}

	// Copies the bundled asset into internal storage so it can be shared through the FileProvider.
	private boolean createProviderFile(Context context, String fileName, File daFile) {

		// Removes any earlier copy so each run rewrites the file from the asset.
		if (daFile.exists()) {
			daFile.delete();
		}

		InputStream aIn = null;
		OutputStream aOut = null;

		try {

			aIn = context.getAssets().open(fileName);
			aOut = new FileOutputStream(daFile);

			int read = 0;
			byte[] bytes = new byte[1024];

			// read returns -1 at end of stream; a 2500-byte asset is typically copied as 1024,
			// 1024 and 452 bytes, writing only the count read each time.
			while ((read = aIn.read(bytes)) > 0) {
				aOut.write(bytes, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;

		} finally {
			// Either stream may still be null if opening failed, which close tolerates.
			close(aIn);
			close(aOut);
		}

		return true;
	}

    /**
     * Ignores null and only prints an IOException, so cleanup never throws.
     */
    private void close(Closeable apCloseable) {
        if (apCloseable == null)
            return;
        try {
            apCloseable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	private Intent getBasePDFIntent(Uri aPDFUri) {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setDataAndType(aPDFUri, "application/pdf");
		aIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return aIntent;
	}

	private Intent getDataAndTypePDFIntent(Uri aPDFUri) {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setDataAndType(aPDFUri, "application/pdf");
		// setFlags replaces all flags with the read grant the viewer needs to open the content
		// URI.
		aIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		aIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return aIntent;
	}

	/**
	 * MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, as startActivity
	 * requires; a null context gives false.
	 */
	boolean isPDFReaderInstalled(Context aContext, Uri aPDFUri) {
		boolean aIsInstalled = false;
		if (aContext != null) {
			Intent aIntent = getBasePDFIntent(aPDFUri);
			PackageManager pm = aContext.getPackageManager();
			List<ResolveInfo> tHolder = pm.queryIntentActivities(aIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			aIsInstalled = tHolder != null && !tHolder.isEmpty();
		}
		return aIsInstalled;
	}

	void openUsingAdobe(final Context aContext, Uri aPDFUri) {
        if ((aContext != null) || (aPDFUri != null)) {
			Intent aIntent = getBasePDFIntent(aPDFUri);
			// Pins the intent to one package; if it is absent, startActivity throws
			// ActivityNotFoundException and the dialog is offered.
			aIntent.setPackage("com.adobe.reader");
			aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {
				aContext.startActivity(aIntent);

			} catch (ActivityNotFoundException e1) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
					// Not cancelable, so only the OK or Cancel button closes it.
					builder.setTitle("Adobe Reader")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog,
														  int which) {
									String packageName = "com.adobe.reader";

									if (AppStore.isAmazonDevice()) {
										AppStore.open(aContext, "amzn://apps/android?p=" + packageName, "http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
									} else if (AppStore.isSamsungDevice()) {
										String samsungAppsUri = AppStore.samsungAppsUri(packageName);
										AppStore.open(aContext, samsungAppsUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
									} else {
										AppStore.open(aContext, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
									}
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog,
														  int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				} catch (ActivityNotFoundException e2) {
					// Covers only building and showing the dialog; the store launch runs later, in
					// the click handler.
					Toast.makeText(aContext, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
            String uriString = aPDFUri.toString();
		}
	}

	/**
	 * If no activity takes the generic intent, falls back to the reader-specific path.
	 */
	void openUsingGenericViewer(Context aContext, Uri aPDFUri) {
		if (aContext != null || aPDFUri != null) {
			Intent aIntent = getDataAndTypePDFIntent(aPDFUri);
			try {
				aContext.startActivity(aIntent);

			} catch (ActivityNotFoundException e1) {
				openUsingAdobe(aContext, aPDFUri);
			}
		}
	}
}
