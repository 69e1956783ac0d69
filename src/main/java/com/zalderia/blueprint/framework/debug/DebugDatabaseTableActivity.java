/*
 * Shows every row of one table from the base class's database, three columns at a time, under a
 * header whose labels are the first three column names. onCreate reads the table name and builds
 * the header and a RecyclerView in a vertical layout. loadTable then queries the whole table and
 * hands the open cursor to the adapter. Tapping the header shows the table's column list as JSON.
 * Tapping a row moves the adapter's cursor to that row and shows it as JSON in DebugTextActivity.
 */
package com.zalderia.blueprint.framework.debug;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.uibase.recycleview.CursorRecyclerViewAdapter;
import com.zalderia.blueprint.uibase.recycleview.DividerItemDecoration;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugDatabaseTableActivity extends DebugDatabaseAbsActivity {

    public static final String KEY_TABLE_NAME = "tableName";

    public TextView firstColumnView;
    public TextView secondColumnView;
    public TextView thirdColumnView;
    public RecyclerView recyclerView;

    public String tableName;

    /**
     * The header views must be bound before this runs, since it labels them from the cursor's
     * columns.
     */
    public final void loadTable() {
        Cursor cursor = database.query(
            quote(tableName), null, null, null, null, null, null);
        recyclerView.setAdapter(new TableAdapter(this, cursor));

        // Tables with fewer than three columns leave the remaining header labels as the layout
        // defines them; e.g. a two-column table sets only the first two.
        if (cursor.getColumnCount() > 0) {
            firstColumnView.setText(cursor.getColumnName(0));
        }
        if (cursor.getColumnCount() > 1) {
            secondColumnView.setText(cursor.getColumnName(1));
        }
        if (cursor.getColumnCount() > 2) {
            thirdColumnView.setText(cursor.getColumnName(2));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tableName = getIntent().getStringExtra(KEY_TABLE_NAME);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The header inflates the same layout as each data row, so header labels line up with row
        // cells.
        View topBar = LayoutInflater.from(this).inflate(
            R.layout.bp_debug_listitem_table_row_info, layout, false);
        layout.addView(topBar, LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        // Looked up in layout, which at this point holds only the header, so these are the
        // header's views.
        firstColumnView = (TextView) layout.findViewById(R.id.textView);
        secondColumnView = (TextView) layout.findViewById(R.id.textView2);
        thirdColumnView = (TextView) layout.findViewById(R.id.textView3);

        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> tableInfo = DBUtil.getTableColumns(database,
                        getTableName(DebugDatabaseTableActivity.this));

                try {
                    // Indented four spaces per level; on a JSONException the error is reported and
                    // nothing is shown.
                    JSONArray tableInfoArray = JsonUtil.toJsonArray(tableInfo);

                    DebugTextActivity.watchText(
                            v.getContext(),
                            tableInfoArray.toString(4)
                    );
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handleException(e);
                }
            }
        });

        recyclerView = new RecyclerView(this);
        layout.addView(recyclerView);
        setContentView(layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1));

        // Runs last, after the header views and the RecyclerView exist.
        loadTable();
    }

    public class TableAdapter extends CursorRecyclerViewAdapter<TableAdapter.TableViewHolder> {

        public LayoutInflater inflater = LayoutInflater.from(DebugDatabaseTableActivity.this);

        public TableAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(TableViewHolder holder, Cursor cursor) {
            holder.firstText.setText(getColumnText(cursor, 0));
            holder.secondText.setText(getColumnText(cursor, 1));
            holder.thirdText.setText(getColumnText(cursor, 2));
        }

        /**
         * Returns empty text for columns past the cursor's count, e.g. index 2 of a two-column
         * table; blobs are decoded from bytes with the platform default charset, other types go
         * through getString.
         */
        public final String getColumnText(Cursor cursor, int columnIndex) {
            if (cursor.getColumnCount() <= columnIndex) {
                return "";
            }

            int type = cursor.getType(columnIndex);
            if (type != Cursor.FIELD_TYPE_BLOB) {
                return cursor.getString(columnIndex);
            }
            else {
                return new String(cursor.getBlob(columnIndex));
            }
        }

        @Override
        public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TableViewHolder(inflater.inflate(
                    R.layout.bp_debug_listitem_table_row_info, parent, false
            ));
        }

        public class TableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView firstText;
            public TextView secondText;
            public TextView thirdText;

            public TableViewHolder(View view) {
                super(view);
                firstText = (TextView) view.findViewById(R.id.textView);
                secondText = (TextView) view.findViewById(R.id.textView2);
                thirdText = (TextView) view.findViewById(R.id.textView3);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Each bound row shows the cursor row at the same position, so the layout position
                // is the cursor row to read.
                int index = this.getLayoutPosition();
                // If the cursor cannot reach that row, the tap does nothing.
                if (!getCursor().moveToPosition(index)) {
                    return;
                }
                try {
                    // Converts the cursor's current row; a null result shows nothing.
                    JSONObject rowJson = DBUtil.cursorToJson(getCursor());
                    if (rowJson != null) {
                        DebugTextActivity.watchText(
                                v.getContext(),
                                rowJson.toString(4)
                        );
                    }
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handleException(e);
                } catch (UnsupportedEncodingException e) {
                    ExceptionHandler.getInstance().handleException(e);
                }
            }
        }

    }

    /**
     * Static accessor used by the header's anonymous click listener to read tableName.
     */
    public static String getTableName(DebugDatabaseTableActivity x) {
        return x.tableName;
    }
}
