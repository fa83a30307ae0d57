/*
 * Robolectric tests for NativeInterface's static services: writing files with a UTF-8 byte order
 * mark and syncing them to the media store, opening and sharing files through a content URI,
 * following location fixes and opening a map, locking rotation, decoding Shift_JIS and looking up
 * a resource id. Every test builds AppActivity first, because its onCreate passes the activity to
 * NativeInterface.initModule. Fake viewer apps are installed through the shadow package manager. A
 * stub provider stands in for the media store and reports one row removed per delete, so the test
 * can record which paths the code asks to remove.
 */
package jp.co.dorsazo.kewpower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
    /** Stands for the system's media store, which takes the rows that are dropped. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Reporting one deleted row lets the code see its delete succeed; the other operations are
         * inert.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private AppActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the permission request
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Registers a fake activity under the given package that answers the action; with no type it
     * answers geo URIs instead, which is what map intents use.
     */
    private void addViewer(String action, String type, String packageName) throws Exception {
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        } else {
            filter.addDataScheme("geo");
        }
        packages.addIntentFilterForActivity(viewer, filter);
    }

    private File documentsFile(String name) {
        // Test files go in a subfolder of the app-specific Documents folder, created here so that
        // writes into it succeed.
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "KEW-Power");
        dir.mkdirs();
        return new File(dir, name);
    }

    @Test
    public void filesAreWrittenWithBomAndSyncedToMediaStore() throws Exception {
        // isReady is called with the Bluetooth permissions granted, and only after that is the
        // document directory checked to be the app-specific Documents folder.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        NativeInterface.isReady();
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), NativeInterface.getDocumentDirectory());

        String path = documentsFile("data.csv").getPath();
        // Registering the stub under the media store authority makes the content resolver record
        // every delete sent there.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        NativeInterface.writeToFile("電圧,1", path);
        // The second write replaces the first: the file ends up holding one byte order mark
        // followed by only the second text.
        NativeInterface.writeToFile("電圧,2", path);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // EF BB BF is the UTF-8 byte order mark.
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, java.util.Arrays.copyOf(bytes, 3));
        assertEquals("電圧,2", new String(bytes, 3, bytes.length - 3, "UTF-8"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Two writes to the same path left exactly one delete, aimed at the external files table
        // with the path as its first selection argument.
        assertEquals(1, resolver.getDeleteStatements().size());
        assertEquals(MediaStore.Files.getContentUri("external"), resolver.getDeleteStatements().get(0).getUri());
        assertEquals(path, resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);

        // syncFile scans an existing file, drops a missing one's row and skips folders.
        String missing = documentsFile("gone.csv").getPath();
        NativeInterface.syncFile(missing);
        NativeInterface.syncFile(new File(path).getParent());
        // The missing file's row is dropped, while the folder adds no delete, so the count stays
        // at 2.
        assertEquals(missing, resolver.getDeleteStatements().get(1).getSelectionArgs()[0]);
        assertEquals(2, resolver.getDeleteStatements().size());

        new File(path).setLastModified(1700000000000L);
        // The expected text is formatted the same way in the default time zone, so the check holds
        // wherever it runs.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1700000000000L)), NativeInterface.getTimestamp(path));
    }

    @Test
    public void excelOpensThroughFileProviderAndSharesThroughChooser() throws Exception {
        File book = documentsFile("book.csv");
        Files.write(book.toPath(), "x".getBytes());
        // With no viewer installed, the third argument is shown as a toast.
        NativeInterface.openExcel(book.getPath(), "title", "no viewer");
        assertEquals("no viewer", ShadowToast.getTextOfLatestToast());
        assertFalse(NativeInterface.canExcel());
        NativeInterface.openExcel(documentsFile("none.csv").getPath(), "title", "missing");
        // A missing file shows no new toast, so the latest one is still the earlier message.
        assertEquals("no viewer", ShadowToast.getTextOfLatestToast());

        addViewer(Intent.ACTION_VIEW, "text/csv", "viewer.csv");
        addViewer(Intent.ACTION_VIEW, "application/vnd.ms-excel", "viewer.excel");
        // With viewers for both types installed, canExcel reports true.
        assertTrue(NativeInterface.canExcel());
        NativeInterface.openExcel(book.getPath(), "title", "no viewer");
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The file is exposed through the app's file provider under its documents path and opened
        // as text/csv, not as a file URI.
        assertEquals("content://jp.co.dorsazo.kewpower.fileprovider/documents/KEW-Power/book.csv", view.getData().toString());
        assertEquals("text/csv", view.getType());
        // Exactly one activity was started for the view.
        assertNull(shadowOf(activity).getNextStartedActivity());

        NativeInterface.openOtherApps(book.getPath(), "share", "no app");
        // With no app handling sends, the third argument is shown as a toast.
        assertEquals("no app", ShadowToast.getTextOfLatestToast());
        addViewer(Intent.ACTION_SEND, "text/plain", "viewer.share");
        NativeInterface.openOtherApps(book.getPath(), "share", "no app");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send is wrapped in a chooser, and its stream is the same content URI that the view
        // intent used.
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void locationFollowsFixesWhilePermittedAndOpensMaps() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NativeInterface.enableLocation();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadowOf(manager).simulateLocation(fix);
        // Without a location permission the fix is not taken, and the placeholder "-,-" is
        // reported.
        assertEquals("-,-", NativeInterface.getCurrentLocation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NativeInterface.enableLocation();
        shadowOf(manager).simulateLocation(fix);
        // Once coarse location is granted, the fix is reported as latitude and longitude joined by
        // a comma.
        assertEquals("35.5,139.25", NativeInterface.getCurrentLocation());
        NativeInterface.disableLocation();
        // Disabling drops the last fix and goes back to the placeholder.
        assertEquals("-,-", NativeInterface.getCurrentLocation());
        // With the network off, GPS is picked over the passive provider, which only relays others' fixes.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NativeInterface.enableLocation();
        // NativeInterface._locmgr is the listener registered on the chosen provider.
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(NativeInterface._locmgr));
        NativeInterface.disableLocation();
        // No place name is found here, so an empty string comes back.
        assertEquals("", NativeInterface.getLocationName("35.5,139.25"));

        // With no app handling geo URIs, openMapApp returns false and starts nothing.
        assertFalse(NativeInterface.openMapApp("35.5,139.25"));
        addViewer(Intent.ACTION_VIEW, null, "com.google.android.apps.maps");
        assertTrue(NativeInterface.openMapApp("35.5,139.25"));
        // The coordinates appear both as the geo location and as its query.
        assertEquals("geo:35.5,139.25?q=35.5,139.25", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void rotationTextAndResourceIds() throws Exception {
        NativeInterface.lockRotation();
        // Locking asks for a locked orientation, and unlocking returns it to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        NativeInterface.unlockRotation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Full-width kanji and half-width katakana both survive the trip through Shift_JIS, and
        // null gives an empty string.
        assertEquals("電圧 ｱ", NativeInterface.sjis2utf8("電圧 ｱ".getBytes("SJIS")));
        assertEquals("", NativeInterface.sjis2utf8(null));

        // ResourceIds.resourceId must resolve to this entry name in the app's resources.
        assertEquals("cw_create_project", activity.getResources().getResourceEntryName(ResourceIds.resourceId));
    }
}
