/*
 * Copies a PDF out of the app's assets into internal storage and opens it in an external viewer
 * through a FileProvider content URI. The asset name comes from a string resource. runIntent runs
 * the steps in order: it ensures a folder exists, copies the asset with createProviderFile, then
 * asks the PackageManager whether any activity can view a PDF. If one can, openUsingGenericViewer
 * starts it and falls back to openUsingAdobe if the start fails; otherwise openUsingAdobe is tried
 * directly, and if that package is absent a dialog offers its store page. No state is kept between
 * calls; each step receives the Context and URI as arguments.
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
import java.util.List;

public class Pdf51255 {

    /**
     * Returns true when the folder named after this class under getFilesDir() already exists or
     * mkdirs() creates it, and false only when it is missing and cannot be created; runIntent
     * stops on false.
     */
    private boolean createActivityFolder(Context context) {
        File activityDirPath = new File(context.getFilesDir() + File.separator +
                "Pdf51255");
        boolean folderResult = true;
        if ((!activityDirPath.exists()) && (!activityDirPath.mkdirs())) {
            folderResult = false;
        }
        return folderResult;
    }

    // Copies the bundled asset into the given file, replacing any previous copy.
    private boolean createProviderFile(Context context, String pdf, File file) {
        boolean result = true;
        FileOutputStream fos = null;
        InputStream pdfInputStream = null;
        // A stale copy is removed so each run writes the asset fresh; even if delete fails,
        // FileOutputStream opens the file truncated, so old bytes do not survive.
        if (file.exists()) {
            file.delete();
        }
        try {
            // A missing asset name throws IOException here, which is caught below, so the method
            // returns false and runIntent opens nothing.
            pdfInputStream = context.getAssets().open(pdf);
            fos = new FileOutputStream(file);

            int size = 0;
            byte[] buffer = new byte[1024];

            // read returns -1 at end of stream, which ends the loop; each chunk is written with
            // its real length, so a 2500-byte asset goes out as 1024 + 1024 + 452.
            while ((size = pdfInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }

        } catch (IOException ex) {
            result = false;
            ex.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy failed; either may still be null if
            // its open threw, and close skips nulls.
            close(pdfInputStream);
            close(fos);
        }
        return result;
    }

    /**
     * Closes quietly: null is ignored and an IOException on close is only printed, so cleanup in a
     * finally block never throws.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the base view intent with no package set, and MATCH_DEFAULT_ONLY counts only
     * activities that accept CATEGORY_DEFAULT; returns false for a null Context or a null or empty
     * result list.
     */
    boolean isPDFReaderInstalled(Context context, Uri targetPdf) {
        boolean hasPdfReader = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(targetPdf);

            List<ResolveInfo> resInfo = context.getPackageManager().
                    queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resInfo != null && !resInfo.isEmpty()) {
                hasPdfReader = true;
            }

        }
        return hasPdfReader;
    }

    /**
     * Aims the view intent at one fixed package and grants it read access to the content URI; does
     * nothing when the context or the URI is null.
     */
    void openUsingAdobe(final Context context, Uri targetPdf) {
        if (context != null && targetPdf != null) {
            Intent intent = getBasePDFIntent(targetPdf);
            intent.setPackage("com.adobe.reader");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex1) {
                // Reached when no activity in that package handles the intent; an
                // ActivityNotFoundException thrown while building or showing the dialog is caught
                // below.
                try {
                    // Offer to install the reader from the store available on this device.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // setCancelable(false) means the back key or a touch outside cannot close the
                    // dialog, so only its two buttons dismiss it.
                    builder.setTitle("Adobe Reader").setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The first check that passes picks the store URI and web URL
                                    // handed to AppStore.open. If neither passes, the last pair is used.
                                    if (AppStore.isAmazonDevice()) {
                                        AppStore.open(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (AppStore.isSamsungDevice()) {
                                        final String adobePackageIdentifier = "com.adobe.reader";
                                        final String adobeSamsungAppsUri = AppStore.samsungAppsUri(adobePackageIdentifier);
                                        final String adobeStoreUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                        AppStore.open(context, adobeSamsungAppsUri, adobeStoreUrl);
                                    } else
                                        AppStore.open(context, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only closes the dialog; the PDF stays unopened and
                                    // nothing else is tried.
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert = builder.create();
                    // show() does not block, so the caller returns at once and the store is opened
                    // later, only if the user presses OK.
                    alert.show();
                } catch (ActivityNotFoundException ex2) {
                    // The toast text comes from the market_not_installed string resource and is
                    // shown briefly, with no retry.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri targetPdf) {
        if (context != null && targetPdf != null) {
            Intent intent = getDataAndTypePDFIntent(targetPdf);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                openUsingAdobe(context, targetPdf);
            }
        }
    }

    /**
     * Builds the ACTION_VIEW intent with the PDF MIME type. It is used as is for the reader query,
     * and with a package and a read grant added for the direct launch.
     */
    private Intent getBasePDFIntent(Uri targetPdf) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(targetPdf, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Differs from getBasePDFIntent only in FLAG_GRANT_READ_URI_PERMISSION, which a receiving app
     * needs to read a FileProvider content URI; setFlags replaces all flags, and none were set
     * before.
     */
    private Intent getDataAndTypePDFIntent(Uri targetPdf) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(targetPdf, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * An empty resource string skips everything. The same string serves as the asset name and as
     * the file name under getFilesDir(); for example, a value of guide.pdf copies assets/guide.pdf
     * to filesDir/guide.pdf.
     */
    public void runIntent(final Context context) {
        String pdf = context.getApplicationContext().getResources()
                .getString(R.string.Pdf51255_pdf);
        if (!pdf.isEmpty()) {
            if (createActivityFolder(context)) {

                File currentPdf = new File(context.getFilesDir(), pdf);
                if (createProviderFile(context, pdf, currentPdf)) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover this file; otherwise getUriForFile throws IllegalArgumentException.
                    Uri targetPDFUri =
                            FileProvider.getUriForFile(context, "com.nordelor.woodworking.projects", currentPdf);
                    // If any PDF handler resolves, the generic viewer is used. If none does, the
                    // fixed package is tried, and where it cannot handle the intent the install
                    // dialog follows.
                    if (isPDFReaderInstalled(context, targetPDFUri)) {
                        openUsingGenericViewer(context, targetPDFUri);
                    } else {
                        openUsingAdobe(context, targetPDFUri);
                    }
                }
            }
        }
    }
}
