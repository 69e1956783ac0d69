/*
 * Lists the entries of one directory, given as a file URI in the launching intent, and lets the
 * user move through and open them. onCreate builds a bare ListView, attaches the click and
 * context-menu listeners, and checks that the intent data is a file URL that points to a directory
 * before refreshFileList fills the adapter. Tapping a directory starts a new instance of this
 * activity for that directory. Tapping a file hands it to another app through ACTION_VIEW. A long
 * press offers delete, which removes the file and rebuilds the list.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.OsVersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugFileListActivity extends Activity {

    public ListView listView;

    public File currentDir;

    /**
     * Fallback MIME types by extension, used by getMimeType when the platform map has nothing for
     * the extension.
     */
    public Map<String, String> mimeTypes = new HashMap<>();

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each list item is a bare file name, so it is resolved against currentDir, the
            // directory shown by this instance.
            File file = new File(currentDir, parent.getItemAtPosition(position).toString());
            if (file.isDirectory()) {
                // Each directory level gets its own activity on the back stack, so Back returns to
                // the parent listing.
                DebugFileListActivity.startActivity(view.getContext(), Uri.fromFile(file));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                String mimeType = getMimeType(uri);
                if (OsVersionUtils.isAtLeastN()) {
                    // When OsVersionUtils.isAtLeastN() holds, the file is exposed through
                    // FileProviderUtil instead, and the receiving app is granted read and write
                    // access to that URI.
                    uri = FileProviderUtil.getUriForFile(DebugFileListActivity.this, file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.setDataAndType(uri, mimeType);
                // Checking for a matching activity first avoids the exception startActivity throws
                // when no app can handle the intent; the user gets a toast instead.
                if (view.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    view.getContext().startActivity(intent);
                } else {
                    Toast.makeText(view.getContext(), R.string.bp_no_open_file_app, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // menu.add(int) gives the item id 0, which is the id onContextItemSelected checks for
            // to delete.
            menu.add(R.string.bp_delete);
        }
    };

    /**
     * Passes uri as the intent data, which onCreate accepts only if it is a file URL to a
     * directory; a null context does nothing.
     */
    public static void startActivity(Context context, Uri uri) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DebugFileListActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public DebugFileListActivity() {
        mimeTypes.put("log", "text/plain");
        mimeTypes.put("json", "text/plain");
        mimeTypes.put("cs", "text/plain");
        mimeTypes.put("java", "text/plain");
    }

    public final String getMimeType(Uri uri) {
        // If neither the platform nor mimeTypes knows the extension, the result is null, and
        // setDataAndType then carries no type.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(uri.toString()));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = mimeTypes.get(fileExtension);
        }
        return mimeType;
    }

    public final void refreshFileList() {
        // File.list returns null when currentDir is not a readable directory; that becomes an
        // empty list so the adapter still gets set.
        String[] tmp = currentDir.list();
        List<String> list;
        if (tmp == null) {
            list = new ArrayList<>();
        } else {
            list = Arrays.asList(tmp);
        }
        Collections.reverse(list);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = menuInfo.position;
            // The adapter holds the file names from refreshFileList, so the position maps back to
            // a file in currentDir.
            String databaseName = (String) (listView.getAdapter()).getItem(position);
            File file = new File(currentDir, databaseName);
            if (item.getItemId() == 0) {
                FileUtil.deleteFile(file);
                // The adapter is rebuilt from disk, so the list shows what is left after the
                // delete.
                refreshFileList();
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // Listeners are attached before the URI checks, so the empty view still has them if
        // onCreate returns early.
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        Uri uri = getIntent().getData();
        // Without a file URL there is no directory to show: currentDir stays null and the list
        // stays empty with no adapter.
        if (uri == null || !URLUtil.isFileUrl(uri.toString())) {
            return;
        }
        currentDir = new File(uri.getPath());
        if (!currentDir.isDirectory()) {
            return;
        }
        refreshFileList();
    }
}
