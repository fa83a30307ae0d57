/*
 * Starts the engine activity, passes itself to NativeInterface.initModule, builds three chart
 * helpers on mFrameLayout, and at launch asks for whichever Bluetooth, location and storage
 * permissions are not yet granted. It also runs a folder picker loop: requestDirectory opens the
 * system tree picker, and onActivityResult hands an accepted tree to NativeInterface.dirFiles or
 * reopens the picker.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

import jp.co.dorsazo.kewpower.NativeInterface;
import jp.co.dorsazo.lib.HarmonicsChartViewHelper;
import jp.co.dorsazo.lib.SimpleTrendChartViewHelper;
import jp.co.dorsazo.lib.WaveChartViewHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * The two request codes keep the permission answer apart from the folder picker result in
     * onActivityResult.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_DIRECTORY = 2;
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeInterface.initModule(this);
        new HarmonicsChartViewHelper(mFrameLayout);
        new SimpleTrendChartViewHelper(mFrameLayout);
        new WaveChartViewHelper(mFrameLayout);

        // Only ungranted permissions are collected; if all are granted, no request is made at all.
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    // Opens the system folder picker; NativeInterface.isReady calls it to migrate the old folder.
    public void requestDirectory() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the superclass call above.
        if (requestCode != REQUEST_DIRECTORY) {
            return;
        }
        // A cancelled picker or an empty result becomes a null uri, which
        // NativeInterface.isDirectory must then refuse for the picker to reopen.
        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (NativeInterface.isDirectory(this, uri)) {
            NativeInterface.dirFiles(this, DocumentFile.fromTreeUri(this, uri));
        } else {
            // The picker keeps reopening until a tree is accepted; a folder of the wrong name
            // counts as refused too.
            requestDirectory();
        }
    }
}
