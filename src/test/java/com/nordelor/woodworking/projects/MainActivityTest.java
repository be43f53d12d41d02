/*
 * Robolectric tests drive MainActivity by tapping its list rows, then check the intents it starts,
 * the plan copies in its files folder and the Adobe Reader install dialog. A shadow package
 * manager stands in for the device: install registers fake apps by intent filter. offerToInstall
 * turns on activity checking, so a start with no matching app throws and the dialog appears. Each
 * test builds its own activity, and the @After step clears FileProvider's cached roots so content
 * URIs resolve against the current files folder.
 */
package com.nordelor.woodworking.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each name is both the expected row label and the asset name, and the copy and content URI
     * use the same name.
     */
    private static final String[] PLANS = {"Pdf51255.pdf", "Pdf51256.pdf", "Pdf51257.pdf",
            "Pdf51258.pdf", "Pdf51259.pdf", "Pdf51260.pdf", "Pdf51261.pdf", "Pdf51262.pdf",
            "Pdf51263.pdf", "Pdf51264.pdf", "Pdf51265.pdf", "Pdf52859.pdf"};

    /** One entry for each of the three ways the plan classes are written. */
    private static final int[] ONE_OF_EACH_KIND = {0, 4, 8};

    /**
     * setup() runs the lifecycle through resume, so the list adapter already exists when a test
     * starts.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** FileProvider keeps its roots for the process, and each test has a files folder of its own. */
    @After
    public void forgetTheProvidersRoots() throws Exception {
        // The private static field is read by reflection; without clearing it, a later test would
        // resolve URIs against an earlier test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void listsTheTwelvePlansAndATapOpensThatPlanInAdobeReaderWhenNoViewerIsInstalled() {
        assertEquals(PLANS.length, activity.getListAdapter().getCount());
        for (int i = 0; i < PLANS.length; i++) {
            assertEquals(PLANS[i], activity.getListAdapter().getItem(i));
        }
        // No viewer is registered here, so the started intent names com.adobe.reader explicitly.
        for (int position : new int[] {1, 5, 11}) {
            tap(position);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("com.adobe.reader", intent.getPackage());
            assertEquals("application/pdf", intent.getType());
            // The flags must equal the read grant exactly, so any extra flag fails the test.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
            assertEquals(contentUri(PLANS[position]), intent.getData());
        }
    }

    @Test
    public void withAViewerEachKindOfPlanCopiesItsAssetAndGrantsTheViewerRead() throws Exception {
        install("org.example.viewer", new IntentFilter(Intent.ACTION_VIEW, "application/pdf"));
        for (int position : ONE_OF_EACH_KIND) {
            byte[] asset = asset(PLANS[position]);
            tap(position);
            // The tap must leave a byte-for-byte copy of the asset in the files folder under the
            // same name.
            assertArrayEquals(asset, Files.readAllBytes(copy(position).toPath()));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // With a viewer present the intent names no package, so any PDF viewer may take it.
            assertNull(intent.getPackage());
            assertEquals("application/pdf", intent.getType());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
            assertEquals(contentUri(PLANS[position]), intent.getData());
            // Reading back through the content resolver shows that the URI given to the viewer
            // serves the copied bytes.
            try (InputStream served = activity.getContentResolver().openInputStream(intent.getData())) {
                assertArrayEquals(asset, served.readAllBytes());
            }
        }
    }

    @Test
    public void withNoReaderTheDialogOpensTheDevicesStoreOrCancels() {
        // An empty manufacturer matches neither the Amazon nor the Samsung check, so the Play
        // Store link is expected.
        String[][] stores = {
                {"", "market://details?id=com.adobe.reader"},
                {"Amazon", "amzn://apps/android?p=com.adobe.reader"},
                {"samsung", "samsungapps://ProductDetail/com.adobe.reader"}};
        for (int position : ONE_OF_EACH_KIND) {
            for (String[] store : stores) {
                ShadowBuild.setManufacturer(store[0]);
                AlertDialog dialog = offerToInstall(position);
                // Checking is turned off before the click, so the store intent is recorded even
                // though no store app is installed.
                shadowOf(activity.getApplication()).checkActivities(false);
                click(dialog, DialogInterface.BUTTON_POSITIVE);
                assertEquals(Uri.parse(store[1]), shadowOf(activity).getNextStartedActivity().getData());
            }
            AlertDialog dialog = offerToInstall(position);
            AtomicBoolean cancelled = new AtomicBoolean();
            dialog.setOnCancelListener(d -> cancelled.set(true));
            // The negative button must cancel the dialog, which fires the cancel listener, and
            // start nothing.
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(cancelled.get());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void withNoStoreAppTheDialogOpensTheStoresWebPage() throws Exception {
        // The browser accepts only http and https, so each store link fails under the checking
        // left on by offerToInstall, and AppStore.open falls back to the web URL.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        install("org.example.browser", web);
        String[][] pages = {
                {"", "https://play.google.com/store/apps/details?id=com.adobe.reader"},
                {"Amazon", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"},
                {"samsung", "http://www.samsungapps.com/topApps/search.as?q=PDF"}};
        for (int position : ONE_OF_EACH_KIND) {
            for (String[] page : pages) {
                ShadowBuild.setManufacturer(page[0]);
                click(offerToInstall(position), DialogInterface.BUTTON_POSITIVE);
                assertEquals(Uri.parse(page[1]), shadowOf(activity).getNextStartedActivity().getData());
            }
        }
    }

    @Test
    public void aStaleCopyIsReplacedAndACopyThatCannotBeMadeOpensNothing() throws Exception {
        for (int position : ONE_OF_EACH_KIND) {
            byte[] asset = asset(PLANS[position]);
            // The stale file is 2000 bytes longer than the asset; equality after the tap shows the
            // copy is rewritten and truncated, not skipped or appended to.
            try (FileOutputStream out = new FileOutputStream(copy(position))) {
                out.write(new byte[asset.length + 2000]);
            }
            tap(position);
            assertArrayEquals(asset, Files.readAllBytes(copy(position).toPath()));
            // This drains the started intent so that the later assertNull sees only the second
            // tap.
            shadowOf(activity).getNextStartedActivity();

            // A non-empty directory now holds the copy's name, so writing the copy fails and the
            // tap must start no activity.
            assertTrue(copy(position).delete());
            assertTrue(new File(copy(position), "other").mkdirs());
            tap(position);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private void tap(int position) {
        // performItemClick goes through the ListView to MainActivity.onListItemClick.
        shadowOf(activity.getListView()).performItemClick(position);
    }

    private AlertDialog offerToInstall(int position) {
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Adobe Reader", shadowOf(dialog).getTitle());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the callbacks posted by the click, such as the cancel
        // listener, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // An implicit startActivity resolves only to activities whose filter lists
        // CATEGORY_DEFAULT, so the category is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private File copy(int position) {
        return new File(activity.getFilesDir(), PLANS[position]);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static Uri contentUri(String name) {
        // The authority is the package name, and the files segment comes before the file name.
        return Uri.parse("content://com.nordelor.woodworking.projects/files/" + name);
    }
}
