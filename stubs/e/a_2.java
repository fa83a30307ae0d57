/*
 * Stand-in for a document-tree node under the name NativeInterface calls; it hands on to
 * androidx.documentfile's DocumentFile.
 */
package e;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class a_2 {
    private final DocumentFile document;

    private a_2(DocumentFile document) {
        this.document = document;
    }

    public static a_2 b(File file) {
        return new a_2(DocumentFile.fromFile(file));
    }

    public static a_2 c(Context context, Uri treeUri) {
        return new a_2(DocumentFile.fromTreeUri(context, treeUri));
    }

    public boolean a() {
        return document.exists();
    }

    public String d() {
        return document.getName();
    }

    public Uri e() {
        return document.getUri();
    }

    public boolean f() {
        return document.isDirectory();
    }

    public boolean g() {
        return document.isFile();
    }

    public a_2[] h() {
        DocumentFile[] children = document.listFiles();
        a_2[] nodes = new a_2[children.length];
        for (int i = 0; i < children.length; i++) {
            nodes[i] = new a_2(children[i]);
        }
        return nodes;
    }
}
