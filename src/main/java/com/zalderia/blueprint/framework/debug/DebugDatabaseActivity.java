/*
 * Lists the tables of the database opened by the base class, each with its row count, and opens
 * DebugDatabaseTableActivity for a tapped table. loadTables fetches the user table names, filters
 * them by the app suffix, and builds one TableInfo per remaining table. This happens before the
 * adapter is attached; the adapter then reads tableInfos by position. All loading runs
 * synchronously in onCreate.
 */
package com.zalderia.blueprint.framework.debug;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.uibase.recycleview.DividerItemDecoration;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.IoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DebugDatabaseActivity extends DebugDatabaseAbsActivity {

    public RecyclerView recyclerView;
    public TableAdapter adapter;
    public List<TableInfo> tableInfos;

    public final TableInfo readTableInfo(String tableName) {
        TableInfo ti = new TableInfo();
        ti.tableName = tableName;

        // The row count comes from a full-table query's cursor, which is closed in finally even if
        // getCount throws.
        Cursor c = database.query(quote(tableName), null, null, null, null, null, null);
        try {
            ti.rowCount = c.getCount();
        }
        finally {
            IoUtils.closeCursor(c);
        }
        return ti;
    }

    public final void filterTables(List<String> tableNames) {
        // With no app ID every table is kept; otherwise only names ending with it remain, e.g.
        // suffix S keeps notes_S and drops notes_T. Removing through the iterator edits the list
        // in place without a concurrent-modification error.
        if (!TextUtils.isEmpty(appIdWithServer)) {
            for (Iterator<String> it = tableNames.iterator(); it.hasNext(); ) {
                String name = it.next();
                if (!name.endsWith(appIdWithServer)) {
                    it.remove();
                }
            }
        }
    }

    public final void loadTables() {
        try {
            List<String> allTableNames = DBUtil.getUserTableNames(database);
            filterTables(allTableNames);

            // If getUserTableNames throws, this assignment is skipped and tableInfos stays null,
            // which getItemCount shows as zero rows.
            tableInfos = new ArrayList<TableInfo>(allTableNames.size());

            for (String tableName : allTableNames) {
                tableInfos.add(readTableInfo(tableName));
            }
        } catch (SQLException e) {
            ExceptionHandler.getInstance().handleException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        setContentView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1));
        // Tables are loaded before the adapter is attached, so the first layout pass already sees
        // the list.
        loadTables();

        adapter = new TableAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Snapshot of one table taken at load time; counts are not refreshed while the screen is open.
     */
    public static class TableInfo {

        public String tableName;
        public int rowCount;

    }

    public class TableAdapter extends RecyclerView.Adapter<TableAdapter.TableViewHolder> {

        public LayoutInflater inflater = LayoutInflater.from(DebugDatabaseActivity.this);

        private TableAdapter() {
        }

        @Override
        public void onBindViewHolder(TableViewHolder holder, int position) {
            // Positions map straight onto tableInfos, which keeps the order of the filtered name
            // list.
            TableInfo ti = tableInfos.get(position);
            holder.nameView.setText(ti.tableName);
            holder.countView.setText(ti.rowCount + "");
        }

        @Override
        public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TableViewHolder(inflater.inflate(
                    android.R.layout.simple_list_item_2, parent, false
            ));
        }

        @Override
        public int getItemCount() {
            return tableInfos == null ? 0 : tableInfos.size();
        }

        public class TableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameView;
            public TextView countView;

            public TableViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(android.R.id.text1);
                countView = (TextView) view.findViewById(android.R.id.text2);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int index = getAdapterPosition();
                TableInfo ti = tableInfos.get(index);

                // Copying this activity's intent carries userId, appIdWithDomainServer and mode
                // over, so the table screen opens the same database.
                Intent intent = new Intent(getIntent());
                intent.setClass(v.getContext(), DebugDatabaseTableActivity.class);
                intent.putExtra(DebugDatabaseTableActivity.KEY_TABLE_NAME, ti.tableName);

                startActivity(intent);
            }
        }

    }
}
