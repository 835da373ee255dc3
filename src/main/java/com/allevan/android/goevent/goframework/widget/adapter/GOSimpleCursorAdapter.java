/*
 * Adapts one shared Cursor to a BaseAdapter. Every accessor first moves that cursor to the
 * requested position, so getItem returns the same cursor object each time, and that row stays
 * valid only until the next positioned call. Cells reuse convertView and are filled from the Title
 * and Subtitle columns, either of which may be absent.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;

/**
 * Shows the rows of a cursor (columns Title and Subtitle) in list cells. Row ids come from the
 * given id column, so the cursor needs no _id column. Asking for a row's id moves the cursor to
 * that row, as a CursorAdapter does, so a click handler reads the clicked row from getCursor().
 */
public class GOSimpleCursorAdapter extends BaseAdapter {

    private final Context context;
    private final Cursor cursor;
    private final String idColumn;

    public GOSimpleCursorAdapter(Context context, Cursor cursor, String idColumn) {
        this.context = context;
        this.cursor = cursor;
        this.idColumn = idColumn;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        // idColumn must name a column of the cursor. Unlike getString below, this lookup has no
        // check for a missing column.
        return cursor.getLong(cursor.getColumnIndex(idColumn));
    }

    @Override
    public boolean hasStableIds() {
        // True because ids come from the idColumn data and not from the position, so an adapter
        // view can keep selection and checked state by id.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a cell this adapter built earlier, so the cast holds as long as the
        // adapter keeps its single view type.
        GOListViewCell cell = convertView != null ? (GOListViewCell) convertView : new GOListViewCell(context);
        cursor.moveToPosition(position);
        cell.setTitle(getString("Title"));
        cell.setSubtitle(getString("Subtitle"));
        return cell;
    }

    private String getString(String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for an absent column, and that case returns null instead of
        // calling getString with -1.
        return index < 0 ? null : cursor.getString(index);
    }
}
