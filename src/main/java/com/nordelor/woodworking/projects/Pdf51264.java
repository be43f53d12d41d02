/*
 * Copies the asset named by the R.string.Pdf51264_pdf resource into the app's files directory and
 * shares it as a FileProvider content URI. runIntent first makes sure a Pdf51264 folder exists
 * there, then drives the other methods in order: copy, build URI, query for a default PDF viewer,
 * launch. An implicit launch that finds no activity falls back to a fixed viewer package. If that
 * package is also missing, a dialog offers store links through AppStore.open. The class holds no
 * fields, so calls do not affect one another apart from replacing the same copy on disk.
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

/**
 * Copies a bundled PDF asset to internal storage and opens it in a PDF viewer.
 */
public class Pdf51264 {

	/**
	 * Swallows IOException so that a failed close of one stream cannot stop the other from being
	 * closed.
	 */
	private void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only after every byte of the asset has been written to tempFile. Any
	 * IOException, including a missing asset, is printed and yields false.
	 */
	private boolean createProviderFile(Context context, String fileName, File tempFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Replace any earlier copy of the file
			if (tempFile.exists()) {
				tempFile.delete();
			}

			in = context.getAssets().open(fileName);
			out = new FileOutputStream(tempFile);

			//write in the file
			byte[] buffer = new byte[1024];
			int read;
			// The 1024-byte buffer bounds memory whatever the asset size; only the count actually
			// read is written, so a final partial chunk such as 300 bytes is not padded.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			close(in);
			close(out);
		}
		return false;
	}


	/**
	 * Returns false only when the folder is absent and mkdirs fails; runIntent treats that as a
	 * reason to stop.
	 */
	private boolean createActivityFolder(Context context) {
		boolean bRetVal = true;
		final String PDFUNIQUEFOLDERNAME = "Pdf51264";

		File fileC = new File(context.getFilesDir() + File.separator + PDFUNIQUEFOLDERNAME);
		if (!fileC.exists()) {
			bRetVal = fileC.mkdirs();
		}
		return bRetVal;
	}
	
	private Intent getBasePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;
	}

	boolean isPDFReaderInstalled(Context context, Uri uri) {
		if (context != null) {
			Intent intent = getBasePDFIntent(uri);

			// Uses the base intent without the read grant, because the flag plays no part in
			// resolving activities. The result is true when at least one default activity matches.
			List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return infos != null && !infos.isEmpty();
		}
		return false;
	}
	
	void openUsingAdobe(final Context context, final Uri uri) {
		if (context != null && uri != null) {
			Intent intent = getBasePDFIntent(uri);
			intent.setPackage("com.adobe.reader");
			// The base intent has no read grant, so it is added here; without it the target
			// package could not read the provider URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				context.startActivity(intent);
			}
			catch(ActivityNotFoundException e) {
				try {
					AlertDialog.Builder bldr = new AlertDialog.Builder(context);
					bldr.setTitle("Adobe Reader")
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int id) {
										// The store is chosen when OK is clicked. Each branch
										// passes a store-specific URI and a web URL to
										// AppStore.open.
										if (AppStore.isAmazonDevice()) {
											AppStore.open(context,
													"amzn://apps/android?p=com.adobe.reader",
													"http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
										}
										else if (AppStore.isSamsungDevice()) {
											String samsungAppsUri = AppStore.samsungAppsUri("com.adobe.reader");
											AppStore.open(context,
													samsungAppsUri,
													"http://www.samsungapps.com/topApps/search.as?q=PDF");
										}
										else {
											AppStore.open(context, "market://details?id=com.adobe.reader",
													"https://play.google.com/store/apps/details?id=com.adobe.reader");
										}
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
					bldr.create().show();
				}
				catch(ActivityNotFoundException e2) {
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Does nothing if context or uri is null. Otherwise the implicit intent lets the system pick
	 * the default viewer or ask the user to choose one.
	 */
	void openUsingGenericViewer(Context context, Uri uri) {
		if (context != null && uri != null) {
			Intent intent = getDataAndTypePDFIntent(uri);
			try {
				context.startActivity(intent);
			} catch(ActivityNotFoundException e) {
				// No viewer handled the intent, fall back to Adobe Reader
				openUsingAdobe(context, uri);
			}
		}
	}

	/**
	 * runIntent is an external method for clients of the file
	 * @param context
	 */
	public void runIntent(Context context) {
		// Resolved through the application context. An empty name makes runIntent return without
		// touching storage.
		final String PDFFILENAME = context.getApplicationContext().getResources().getString(R.string.Pdf51264_pdf);

		if (!PDFFILENAME.equals("")) {
			if (createActivityFolder(context)) {
				//Copy the pdf resource file from assets to the files folder
				File tempFile = new File(context.getFilesDir(), PDFFILENAME);

				// The copy lives directly in getFilesDir() under the asset's own name, and any
				// earlier copy is deleted first.
				if (createProviderFile(context, PDFFILENAME, tempFile)) {
					//Retrieve URI via FileProvider
					Uri uri = FileProvider.getUriForFile(context, "com.nordelor.woodworking.projects", tempFile);

					if (isPDFReaderInstalled(context, uri)) {
						openUsingGenericViewer(context, uri);
					} else {
						openUsingAdobe(context, uri);
					}
				}
			}
		}
	}

}
