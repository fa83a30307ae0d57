/*
 * Tests how NativeInterface.isReady moves an old app folder from the public Documents directory.
 * While that folder exists, isReady keeps returning false and asks AppActivity for a single folder
 * picker. A tree of another name is refused, and once the matching tree is picked, its files,
 * subfolders included, show up in the app-specific Documents folder and isReady turns true. A stub
 * documents provider serves the public folder as a tree so the picked URI can be walked. A second
 * test shows that isReady stays false without the Bluetooth permissions.
 */
package jp.co.dorsazo.kewpower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReadinessTest {
    static final String AUTHORITY = "test.documents";

    /** Stands for the system's documents provider: serves the public Documents folder as a tree. */
    public static class TreeProvider extends ContentProvider {
        static File root() {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Document ids are paths relative to the public Documents folder, such as
            // "KEW-Power/sub".
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = new File(root(), id);
            // A URI ending in "children" lists the folder's entries; any other URI describes just
            // the document itself.
            File[] files = uri.getLastPathSegment().equals("children") ? file.listFiles() : new File[] { file };
            for (File f : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // A child's id is its parent's id plus "/" and its name, so ids stay relative
                    // paths; files are all typed text/csv, and unknown columns are left null.
                    row[i] = column.equals(Document.COLUMN_DOCUMENT_ID) ? id + (f == file ? "" : "/" + f.getName())
                            : column.equals(Document.COLUMN_DISPLAY_NAME) ? f.getName()
                            : column.equals(Document.COLUMN_MIME_TYPE) ? (f.isDirectory() ? Document.MIME_TYPE_DIR : "text/csv")
                            : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Content is served read-only straight from the file the id names.
            return ParcelFileDescriptor.open(new File(root(), DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first so nested test files such as sub/b.csv can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void oldFolderIsMigratedThroughOnePickerThenReady() throws Exception {
        File oldDir = new File(TreeProvider.root(), "KEW-Power");
        write(new File(oldDir, "a.csv"), "1,2,3");
        // A file in a subfolder checks that the move goes down into subfolders too.
        write(new File(oldDir, "sub/b.csv"), "4,5,6");
        // The provider must be registered before the activity starts, so the picked tree URIs
        // resolve to it.
        Robolectric.setupContentProvider(TreeProvider.class, AUTHORITY);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowActivity shadow = shadowOf(activity);
        // The permission request is taken off the queue first, so the next started activity is the
        // picker.
        shadow.getNextStartedActivityForResult(); // the permission request

        // Three calls in a row still open only one picker, as the null check below shows.
        for (int i = 0; i < 3; i++) {
            assertFalse(NativeInterface.isReady());
        }
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertNull(shadow.getNextStartedActivityForResult());

        // A tree of another name is refused and the picker opens again.
        Uri other = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "KEW-Power/sub");
        // The subfolder tree is refused because its name does not match, and receiving it reopens
        // the picker.
        assertFalse(NativeInterface.isDirectory(activity, other));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(other));
        picker = shadow.getNextStartedActivityForResult().intent;

        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "KEW-Power");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Readiness comes only after the copy, so the loop idles the main looper and polls every
        // 20 ms for up to ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!NativeInterface.isReady() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(NativeInterface.isReady());
        File copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "KEW-Power");
        assertArrayEquals("1,2,3".getBytes("UTF-8"), Files.readAllBytes(new File(copy, "a.csv").toPath()));
        assertArrayEquals("4,5,6".getBytes("UTF-8"), Files.readAllBytes(new File(copy, "sub/b.csv").toPath()));
        // The document directory is the app-specific Documents folder that holds the copy.
        assertEquals(copy.getParent(), NativeInterface.getDocumentDirectory());
        // No further picker is requested once ready.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void missingPermissionKeepsIsReadyFalse() {
        // No Bluetooth permissions are granted here, so isReady stays false even with the adapter
        // on.
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertFalse(NativeInterface.isReady());
    }
}
