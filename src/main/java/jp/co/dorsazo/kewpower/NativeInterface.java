/*
 * Static bridge that the native app layer calls for platform services: BLE access, location,
 * storage paths, file writing, media-store sync, and launching viewer, share or map apps.
 * initModule or init must run first, because almost every method uses the stored _context, and
 * some cast it to Activity or AppActivity. Storage setup is split across initModule, isReady and
 * dirFiles. isReady checks permissions and picks the documents path; when an old public folder
 * exists but the app-specific copy does not, it asks the activity for a folder and returns false
 * until dirFiles has recorded it. Its final answer is whether Bluetooth is enabled.
 */
package jp.co.dorsazo.kewpower;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.cpp.AppActivity;

public class NativeInterface {

	/**
	 * Set once the folder request has been made, so later isReady calls wait instead of asking
	 * again.
	 */
	private static boolean _proc;
	/**
	 * URI of the chosen or derived KEW-Power folder; isReady treats non-null as a known folder.
	 */
	private static Uri DocumentsPath;
	static Context _context;
	/**
	 * Parent directory of KEW-Power, as returned by getDocumentDirectory; null until one of the
	 * setup paths assigns it.
	 */
	static String _pathDocuments;
	static LocationTracker _locmgr;

	/**
	 * Only the MIME type is matched, with no data URI; true when some installed app can view that
	 * type.
	 */
	public static boolean canExcel() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("application/vnd.ms-excel");
		if ( intent.resolveActivity(_context.getPackageManager()) != null ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Recursive copy. A failing file is printed, its partial copy removed, and the loop moves on
	 * to the next child. An existing file at the destination is truncated and overwritten.
	 */
	private static void copyDir(Context context, DocumentFile src, File dst) {
		// If dst cannot be made, each file copy below throws, and its partial file is deleted.
		dst.mkdir();
		for (DocumentFile child : src.listFiles()) {
			File copy = new File(dst.getAbsoluteFile() + File.separator + child.getName());
			if (child.isFile()) {
				try {
					copy.createNewFile();
					try (FileOutputStream out = new FileOutputStream(copy);
						DataInputStream in = new DataInputStream(context.getContentResolver().openInputStream(child.getUri()))) {
						byte[] buffer = new byte[1024];
						int readed;
						while ((readed = in.read(buffer, 0, buffer.length)) != -1) {
							byte[] data;
							// A short read copies only the filled bytes (for example, 300 bytes
							// read gives a 300-byte array), so stale bytes from an earlier full
							// chunk are never written.
							if (readed < buffer.length) {
								data = new byte[readed];
								System.arraycopy(buffer, 0, data, 0, data.length);
							} else {
								data = buffer;
							}
							out.write(data);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					copy.delete();
				}
			} else if (child.isDirectory()) {
				// Subfolders recurse with the matching destination path; children that are neither
				// file nor directory are skipped.
				copyDir(context,child, copy);
			}
		}
	}

	/**
	 * Records the chosen folder. On API 29+ it copies that folder once into the app-specific
	 * Documents/KEW-Power, on a background thread. The copy happens only when the target is
	 * missing and base exists as a directory.
	 */
	public static void dirFiles(Context context, final DocumentFile base) {
		DocumentsPath = base.getUri();
		// Before API 29 the public Documents directory is used directly, and nothing is copied.
		if(Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
			final File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			final File kewPowerDir = new File(externalDir.getAbsoluteFile() + "/KEW-Power/" );
			if (kewPowerDir.exists() == false
				&& base.exists() && base.isDirectory()) {
				// The copy runs off the caller's thread. _pathDocuments stays unset until it
				// finishes, so while _proc is set, isReady keeps returning false.
				Thread task = new Thread(new Runnable(){
					@Override
					public void run() {
						copyDir(context, base, kewPowerDir);
						_pathDocuments = externalDir.getAbsolutePath();
					}
				});
				task.start();
			} else {
				// Either the target already exists or base is unusable, so only the path is
				// recorded.
				_pathDocuments = externalDir.getAbsolutePath();
			}
		} else {
			_pathDocuments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
		}
	}

	public static void initModule(Context context) {
		_context = context;
		_locmgr = new LocationTracker(context);
		BLE.init(_context);

		// On older versions the folder is fixed, so DocumentsPath is set here and isReady never
		// requests one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			File kewPowerDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "KEW-Power");
			DocumentsPath = Uri.fromFile(kewPowerDir);
			_pathDocuments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
		}
	}

	static void lockRotation() {
		((Activity)NativeInterface._context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	static void unlockRotation() {
		((Activity)NativeInterface._context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	static String getDocumentDirectory() {
		return _pathDocuments;
	}

	/**
	 * Formats the last-modified time in the default time zone; a missing file gives 0, which is
	 * the epoch.
	 */
	static String getTimestamp(String path) {
		File file = new File(path);

		Date d = new Date(file.lastModified());
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return format.format(d);
	}

	static boolean isReady() {
		// API 31 and later require both the Bluetooth connect and scan permissions.
		if (android.os.Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
			int permission;
			permission = PermissionChecker.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_CONNECT);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			permission = PermissionChecker.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_SCAN);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		// Storage permissions are checked up to API 29; API 29 also enters the next block.
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
			int permission;
			permission = PermissionChecker.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			permission = PermissionChecker.checkSelfPermission(_context, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
			File oldDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator +  "KEW-Power");
			File kewPowerDir = _context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			File newDir = new File(kewPowerDir.getAbsoluteFile() + "/KEW-Power/" );
			// With no old public folder, the app-specific folder is used directly, even if it does
			// not exist yet.
			if (oldDir.exists() == false || oldDir.isDirectory() == false) {
				DocumentsPath = DocumentFile.fromFile(newDir).getUri();
				_pathDocuments = kewPowerDir.getAbsolutePath();
			} else {
				// The old folder exists but the copy is missing, or a request is in progress. If
				// no folder is known and none was requested, request one and report not ready;
				// after that, wait until _pathDocuments is set.
				if (newDir.exists() == false || newDir.isDirectory() == false || _proc) {
					if (DocumentsPath != null || _proc) {
						if (_pathDocuments == null) {
							return false;
						}
					} else {
						_proc = true;
						requestDirectory();
						return false;
					}
				} else {
					// The copy is already present, so switch to it.
					DocumentsPath = DocumentFile.fromFile(newDir).getUri();
					_pathDocuments = kewPowerDir.getAbsolutePath();
				}
			}
		}

		// Reached only after every permission and folder check passes; false before BLE.init.
		return BLE.isEnable();
	}

	static void writeToFile(String text, String path){
		BufferedWriter bw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;

		File file = new File(path);
		if(file.exists()) {
			// Removes the existing media-store row for this path before overwriting; the file is
			// rescanned after writing.
			_context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
		}

		try {
			fos = new FileOutputStream(file);

			// UTF-8のファイルフォーマット指定が出来ないため、
			// 強引にUTF8のBOMをバイトコードで出力
			fos.write(0xEF);
			fos.write(0xBB);
			fos.write(0xBF);

			// The text after the three BOM bytes is encoded as UTF-8 through the buffered writer.
			osw = new OutputStreamWriter(fos,"UTF-8");
			bw = new BufferedWriter(osw);

			bw.write(text);
			bw.flush();
			osw.flush();
			fos.flush();

			osw.close();
			fos.close();
		} catch( Exception ex ) {
			// Failures are only printed; the scan below still runs on whatever was written.
			ex.printStackTrace();
		} finally {
			if( bw != null ) {
				try {
					bw.close();
				} catch (Exception e) {
				}
			}
			if( osw != null ) {
				try {
					osw.close();
				} catch (Exception e) {
				}
			}
			if( fos != null ) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		MediaScannerConnection.scanFile(_context, new String[]{ path }, new String[]{ "text/csv" }, null);
	}

	// ファイルの状態をメディアストアに反映します。
	// 存在する場合はスキャンし、存在しない場合は登録を削除します。
	static void syncFile(String path) {
		if (_context == null) {
			return;
		}
		File file = new File(path);
		// Directories are neither scanned nor removed from the media store.
		if (file.isDirectory()) {
			return;
		}

		if(file.exists()) {
			MediaScannerConnection.scanFile(_context, new String[]{path}, new String[]{"text/csv"}, null);
		} else {
			_context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
		}
	}

	public static void openExcel(String path, String errorTitle, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File book = new File(path);
		// A missing file returns quietly, with no message shown.
		if (book.exists() == false) {
			return;
		}
		// FileProvider throws if the file lies outside the paths its authority exposes.
		Uri uri = contentUri(book);
		intent.setDataAndType(uri, "text/csv");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if ( intent.resolveActivity(_context.getPackageManager()) != null ) {
			_context.startActivity(intent);
		} else {
			Toast.makeText(_context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	public static void openOtherApps(String path, String title, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		File book = new File(path);
		intent.putExtra(Intent.EXTRA_STREAM, contentUri(book));
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if ( intent.resolveActivity(_context.getPackageManager()) != null ) {
			// The chooser lets the user pick the target app, with the given title.
			Intent newIntent = Intent.createChooser(intent, title);
			_context.startActivity(newIntent);
		} else {
			Toast.makeText(_context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	private static Uri contentUri(File file) {
		// The authority is the package name plus ".fileprovider", and it must match the provider
		// declared for this app.
		return FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileprovider", file);
	}

	static private void requestDirectory() {
		// Requires _context to be the AppActivity; only isReady calls this.
		AppActivity activity = (AppActivity)_context;
		activity.requestDirectory();
	}

	///////////////////////////////////////////////////////////////////////////////

	/** 位置情報機能を有効にします。 */
	public static void enableLocation(){
		if (_locmgr != null) {
			_locmgr.startUpdates();
		}
	}

	/** 位置情報機能を無効にします。 */
	public static void disableLocation(){
		if (_locmgr != null) {
			_locmgr.stopUpdates();
		}
	}

	/** 現在の位置情報(緯度,経度)を返します。<br>
	 *  利用可能なデータが無い場合は "-,-" を返します。
	 *
	 * @return 位置情報(緯度,経度)
	 */
	public static String getCurrentLocation(){
		// Requires initModule to have run; before the first fix this yields "-,-".
		String latitude = _locmgr.getLatitude();
		String longitude = _locmgr.getLongitude();
		return latitude + "," + longitude;
	}

	/** 指定した位置の地名を返します。<br>
	 *  常に empty string を返します。
	 *
	 * @param location 緯度、経度
	 * @return empty string
	 */
	public static String getLocationName(String location){
		return "";
	}

	/** 指定した位置を地図で表示します。<br>
	 *
	 * @param location 緯度、経度
	 * @return 正常処理の場合は true、失敗の場合は false
	 */
	public static boolean openMapApp(String location){
		// The location string, for example "35.0,139.0", is used as both the geo point and the
		// query. The intent is limited to one map package, so the method returns false when that
		// package is not installed.
		Uri uri = Uri.parse("geo:"+location+"?q="+location);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage("com.google.android.apps.maps");
		if ( intent.resolveActivity(_context.getPackageManager()) != null ) {
			_context.startActivity(intent);
			return true;
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////

	public static void init(Context context) {
		// Sets only the context; unlike initModule, it leaves the location tracker and BLE
		// uninitialised.
		_context = context;
	}

	/** 文字列変換処理(SJIS -> UTF8.) */
	public static String sjis2utf8(byte[] data) {
		String result;
		try {
			// Decodes the bytes as Shift_JIS; re-encoding through UTF-8 keeps the decoded text,
			// and any failure yields an empty result.
			String temp = new String(data, "SJIS");
			result = new String(temp.getBytes("UTF8"), "UTF8");
		} catch(Exception ex) {
			result = "";
		}
		return result;
	}

	public static boolean isDirectory(Context context, Uri uri) {
		DocumentFile document;
		if(context == null || uri == null) return false;

		// Accepts the tree only when its display name is exactly KEW-Power.
		document = DocumentFile.fromTreeUri(context, uri);

		if(document.getName().equals("KEW-Power")){
			return true;
		}

		return false;
	}

	///////////////////////////////////////////////////////////////////////////////
}
