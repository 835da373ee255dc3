/*
 * Fills two row lists, the agenda and the favourites, from the ids that GOFavoriteManager holds,
 * by querying the schedule database in reload. showSegment then copies the active list into the
 * adapter. The fragment listens for favourite changes from onCreate to onDestroy and reloads on
 * the view's thread when one comes. The show-mode argument picks the queries: show ids in show
 * mode, event and artist ids otherwise. A segment's radio button id is its index plus one, and
 * setActiveFragment and onCheckedChanged both depend on that mapping.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.ColorNames;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The right drawer of MainMobileActivity: the user's favourites, in two segments.
 * <ul>
 * <li>SEGMENT_AGENDA: the shows of the favourites by day and time (query RIGHT_MENU on the
 * favourite events and artists; in show mode, RIGHT_MENU_RETROCOMPATIBLE on the favourite
 * shows).</li>
 * <li>SEGMENT_FAVORITES: the favourite objects themselves, by title.</li>
 * </ul>
 * A row opens the detail of its object. After the first favourite, the drawer shows the reminder
 * the user will get for the coming show.
 */
public class RightMenuFragment extends GOFragment implements GOFavoriteManager.FavoriteListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String EXTRA_IS_RIGHT_MENU = "com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU";
    /**
     * An argument flag read by isShowMode; when the arguments are absent it counts as false.
     */
    public static final String EXTRA_IS_SHOW_MODE = "com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE";

    /**
     * Segment indexes; the radio button of segment n has id n + 1.
     */
    public static final int SEGMENT_AGENDA = 0;
    public static final int SEGMENT_FAVORITES = 1;

    /**
     * The format arguments are the two object types followed by two placeholder lists. The ids are
     * bound as arguments, events first and then artists. For example, two events and one artist
     * give "IN (?,?)" and "IN (?)" with the arguments [e1, e2, a1].
     */
    private static final String FAVORITE_OBJECTS_REQUEST = "SELECT %1$d AS ObjectType, Events._id AS ObjectId, "
            + "Events.title AS Title, Events.subtitle AS Subtitle FROM Events WHERE Events._id IN (%3$s) "
            + "UNION ALL "
            + "SELECT %2$d AS ObjectType, Artists._id AS ObjectId, Artists.title AS Title, Artists.subtitle AS Subtitle "
            + "FROM Artists WHERE Artists._id IN (%4$s) "
            + "ORDER BY Title COLLATE LOCALIZED ASC";

    /**
     * DISTINCT makes several favourite shows of one object collapse into a single row.
     */
    private static final String FAVORITE_SHOW_OBJECTS_REQUEST = "SELECT DISTINCT ShowsExtended.object_type AS ObjectType, "
            + "ShowsExtended.object_id AS ObjectId, ShowsExtended.object_title AS Title, "
            + "ShowsExtended.object_subtitle AS Subtitle FROM ShowsExtended WHERE ShowsExtended._id IN (%1$s) "
            + "ORDER BY Title COLLATE LOCALIZED ASC";

    /**
     * A row of the lists: a favourite object, with the day header and the times of its show in
     * the agenda.
     */
    static class Row {
        /**
         * A row of the lists: a favourite object, with the day header and the times of its show in
         * the agenda.
         */
        final int objectType;
        final int objectId;
        final String title;
        final String subtitle;
        final String subtitle2;
        /**
         * Set only on the first agenda row of each day; it is null on every other row and on every
         * favourites row.
         */
        String header;
        /**
         * Null when the show lacks a start date or time; findComingShow skips such rows.
         */
        Date start;

        Row(int objectType, int objectId, String title, String subtitle, String subtitle2) {
            this.objectType = objectType;
            this.objectId = objectId;
            this.title = title;
            this.subtitle = subtitle;
            this.subtitle2 = subtitle2;
        }
    }

    /**
     * Both lists are refilled only by reload. The adapter keeps its own copy, so clearing it does
     * not touch them.
     */
    private final List<Row> agendaRows = new ArrayList<>();
    private final List<Row> favoriteRows = new ArrayList<>();

    /**
     * Kept in a field, so it survives view recreation and is applied to the new segment group in
     * onCreateView.
     */
    private int activeSegment = SEGMENT_AGENDA;
    private SegmentedGroup segmentGroup;
    private TextView reminderView;
    private StatefulView statefulView;
    private RowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.right_menu, container);
        GOColorManager colors = GOColorManager.from(getContext());

        segmentGroup = (SegmentedGroup) view.findViewById(R.id.right_menu_segments);
        segmentGroup.setTintColor(colors.getColor("filterbar_button_selected"), colors.getColor("filterbar_text_selected"));
        addSegment(inflater, SEGMENT_AGENDA, getString(R.string.right_menu_segment_agenda));
        addSegment(inflater, SEGMENT_FAVORITES, getString(R.string.right_menu_segment_favorites));
        // Redraws the segment backgrounds now that both buttons are in the group.
        segmentGroup.updateBackground();
        // The button is checked before the listener is attached, so this first check does not
        // trigger onCheckedChanged.
        segmentGroup.check(activeSegment + 1);
        segmentGroup.setOnCheckedChangeListener(this);

        reminderView = (TextView) view.findViewById(R.id.right_menu_reminder);
        reminderView.setTextColor(colors.getColor(ColorNames.rightMenu_favoritesZone_text));

        statefulView = (StatefulView) view.findViewById(R.id.right_menu_state);
        statefulView.setEmptyTitle(getString(R.string.right_menu_empty));
        statefulView.setEmptyImageResource("design_general_empty");
        // The view starts in its empty state; showSegment only changes whether it is visible.
        statefulView.setState(StatefulView.STATE_EMPTY);

        ListView listView = (ListView) view.findViewById(R.id.right_menu_list);
        adapter = new RowAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        colors.removeDefaultListSeparatorColor(listView);

        // The adapter already exists at this point, so reload's showSegment fills the list right
        // away.
        reload();
        return view;
    }

    private void addSegment(LayoutInflater inflater, int segment, String title) {
        RadioButton button = (RadioButton) inflater.inflate(R.layout.sort_order_button, segmentGroup, false);
        button.setId(segment + 1);
        button.setText(title);
        segmentGroup.addView(button);
    }

    /**
     * Shows the given segment (SEGMENT_AGENDA or SEGMENT_FAVORITES).
     */
    public void setActiveFragment(int segment) {
        // Before the view exists the segment is only stored, and onCreateView applies it later.
        activeSegment = segment;
        if (segmentGroup != null) {
            segmentGroup.check(segment + 1);
            showSegment();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This reverses the id mapping; for example, id 2 gives SEGMENT_FAVORITES.
        activeSegment = checkedId - 1;
        showSegment();
    }

    /**
     * The drawer has opened: the favourites are read again and the menu is the screen shown.
     */
    public void onOpen() {
        // The favourites are read again on every opening, so the lists reflect the current state.
        reload();
        activateFragmentIfInactive();
    }

    /**
     * The drawer has closed.
     */
    public void onClosed() {
        // The reminder is hidden on close so that it appears only after
        // onFirstComplexFavoriteAdded.
        if (reminderView != null) {
            reminderView.setVisibility(View.GONE);
        }
        onFragmentInactive();
    }

    /**
     * The user added a favourite for the first time: the drawer tells which reminder the coming
     * show of the agenda will get.
     */
    public void onFirstComplexFavoriteAdded() {
        // Reloading first puts the new favourite's shows into agendaRows before the coming show is
        // chosen.
        reload();
        if (reminderView == null) {
            return;
        }
        GOAlertManager alertManager = GOAlertManager.from(getContext());
        // No reminder is shown when there is no agenda, when alerts are off, or when the
        // time-before setting is negative.
        if (agendaRows.isEmpty() || !alertManager.areAlertsEnabled() || alertManager.getAlertTimeBefore() < 0) {
            reminderView.setVisibility(View.GONE);
            return;
        }
        // agendaRows cannot be empty here, because the check above returns for an empty list.
        Row next = findComingShow();
        reminderView.setText(GOAlertManager.getMessageAlertTimeBefore(getContext(), next.title, alertManager.getAlertTimeBefore()));
        reminderView.setVisibility(View.VISIBLE);
    }

    /**
     * The first show of the agenda that is still to come, else the first one.
     */
    private Row findComingShow() {
        // For example, with shows at 10:00 and 14:00, a call at 12:00 returns the 14:00 row. At
        // 15:00 nothing is still to come, so the 10:00 row, which is the first, is returned.
        Date now = new Date();
        for (Row row : agendaRows) {
            if (row.start != null && row.start.after(now)) {
                return row;
            }
        }
        return agendaRows.get(0);
    }

    @Override
    public void onFavoriteChanged(boolean added) {
        // Without a view nothing is reloaded; onCreateView reloads anyway when the view is built.
        View view = getView();
        if (view != null) {
            // Posting runs the reload later on the view's main-thread queue, outside the listener
            // call.
            view.post(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = adapter.getItem(position);
        // createIntent can return null, and nothing is started in that case.
        Intent intent = GODetailsIntent.createIntent(getActivity(), row.objectType, row.objectId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public String getMetricsViewName() {
        return activeSegment == SEGMENT_AGENDA ? "/rightmenu/agenda" : "/rightmenu/favorites";
    }

    private boolean isShowMode() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(EXTRA_IS_SHOW_MODE, false);
    }

    /**
     * Reads both segments from the schedule database and shows the active one.
     */
    private void reload() {
        // A fragment with no context, for example one that is detached, skips the reload.
        Context context = getContext();
        if (context == null) {
            return;
        }
        GOFavoriteManager favorites = GOFavoriteManager.from(context);
        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();
        String agendaQuery;
        String favoritesQuery;
        ArrayList<String> favoritesArgs = new ArrayList<>();
        if (isShowMode()) {
            // In the agenda query the ids are joined straight into the SQL text, while the
            // favourites query binds the same ids as arguments.
            String shows = TextUtils.join(",", favorites.getShows());
            agendaQuery = String.format(Locale.US, Requests.RIGHT_MENU_RETROCOMPATIBLE, shows);
            favoritesQuery = String.format(Locale.US, FAVORITE_SHOW_OBJECTS_REQUEST, GCSQLiteUtils.placeholders(favorites.getShows().size()));
            favoritesArgs.addAll(favorites.getShows());
        } else {
            String events = TextUtils.join(",", favorites.getEvents());
            String artists = TextUtils.join(",", favorites.getArtists());
            agendaQuery = String.format(Locale.US, Requests.RIGHT_MENU, GOUtils.BaseType.EVENT, GOUtils.BaseType.ARTIST, events, artists);
            favoritesQuery = String.format(Locale.US, FAVORITE_OBJECTS_REQUEST, GOUtils.BaseType.EVENT, GOUtils.BaseType.ARTIST,
                    GCSQLiteUtils.placeholders(favorites.getEvents().size()), GCSQLiteUtils.placeholders(favorites.getArtists().size()));
            favoritesArgs.addAll(favorites.getEvents());
            favoritesArgs.addAll(favorites.getArtists());
        }

        agendaRows.clear();
        Cursor cursor = GCSQLiteUtils.rawQuery(database, agendaQuery);
        if (cursor != null) {
            String lastDay = null;
            while (cursor.moveToNext()) {
                // Only some queries return IsSchedule. When the column is present, rows with 0 are
                // left out; when it is absent, every row is kept.
                if (cursor.getColumnIndex("IsSchedule") >= 0 && GCCursor.getInt(cursor, "IsSchedule") == 0) {
                    continue;
                }
                // Agenda rows carry their times in subtitle and the object's subtitle in
                // subtitle2.
                Row row = new Row(GCCursor.getInt(cursor, "ObjectType"), GCCursor.getInt(cursor, "ObjectId"),
                        GCCursor.getString(cursor, "Title"), formatTimes(cursor), GCCursor.getString(cursor, "Subtitle"));
                Date startDate = GCCursor.getDate(cursor, "DateStart");
                Date startTime = GCCursor.getTime(cursor, "TimeStart");
                if (startDate != null && startTime != null) {
                    row.start = GCDateUtils.datetimeWithDateAndTime(startDate, startTime);
                }
                // Headers assume the rows arrive grouped by day. For days A, A, B, rows 1 and 3
                // get a header and row 2 does not.
                String day = GCCursor.getString(cursor, "ShowDateStart");
                if (day != null && !day.equals(lastDay)) {
                    Date date = GCSQLiteUtils.dateFromSQLiteDate(day);
                    // A day that does not parse is shown as the raw database string.
                    row.header = date != null ? GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, date) : day;
                    lastDay = day;
                }
                agendaRows.add(row);
            }
            cursor.close();
        }

        favoriteRows.clear();
        // The argument order matches the order of the placeholders in favoritesQuery.
        cursor = GCSQLiteUtils.rawQuery(database, favoritesQuery, favoritesArgs.toArray(new String[0]));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                favoriteRows.add(new Row(GCCursor.getInt(cursor, "ObjectType"), GCCursor.getInt(cursor, "ObjectId"),
                        GCCursor.getString(cursor, "Title"), GCCursor.getString(cursor, "Subtitle"), null));
            }
            cursor.close();
        }

        showSegment();
    }

    /**
     * "HH:mm - HH:mm" of the show of the cursor's row.
     */
    private String formatTimes(Cursor cursor) {
        Context context = getContext();
        // With no start time there is no subtitle. With no end time only the start is shown, for
        // example "20:30" instead of "20:30 - 22:00".
        Date start = GCSQLiteUtils.timeFromSQLiteDate(GCCursor.getString(cursor, "TimeStart"));
        Date end = GCSQLiteUtils.timeFromSQLiteDate(GCCursor.getString(cursor, "TimeEnd"));
        if (start == null) {
            return null;
        }
        String times = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, start);
        if (end != null) {
            times += " - " + GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, end);
        }
        return times;
    }

    private void showSegment() {
        // Before the view exists the lists are filled but not shown.
        if (adapter == null) {
            return;
        }
        List<Row> rows = activeSegment == SEGMENT_AGENDA ? agendaRows : favoriteRows;
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
        // The empty-state view covers the list only while the active segment has no rows.
        statefulView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static class RowAdapter extends ArrayAdapter<Row> {

        RowAdapter(Context context) {
            // The layout id is 0 because getView builds its own cells. The adapter gets a fresh
            // list, so clear and addAll never change agendaRows or favoriteRows.
            super(context, 0, new ArrayList<Row>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a GOListViewCell.
            GOListViewCell cell = convertView instanceof GOListViewCell ? (GOListViewCell) convertView : new GOListViewCell(getContext());
            Row row = getItem(position);
            cell.setHeader(row.header);
            cell.setTitle(row.title);
            cell.setSubtitle(row.subtitle);
            cell.setSubtitle2(row.subtitle2);
            // The divider is hidden above a day header. For rows with headers [X, null, Y], row 0
            // shows it, row 1 hides it, and row 2, the last, shows it.
            cell.setDividerVisible(position + 1 >= getCount() || getItem(position + 1).header == null);
            return cell;
        }
    }
}
