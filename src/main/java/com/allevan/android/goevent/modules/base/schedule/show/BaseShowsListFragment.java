/*
 * Shows a schedule of shows for one selected date, either as a list or as a horizontal timeline,
 * with a date picker driving both. onCreate builds the timeline adapter and provider. onCreateView
 * wires the timeline view. Once the tag formatter exists, the timeline provider runs.
 * initViewsAndLoadDates either reuses cached dates or starts a background date load, and
 * onDatesLoaded picks the date closest to now and runs the list provider. List data comes back
 * through onDataLoaded and timeline data through the inner TimelineDataListener. Picking a date
 * scrolls the timeline, and scrolling the timeline moves the picker selection, with mSelectedDate,
 * mDates, mTimelineVisible and the inherited isLoading flag shared between both paths.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListProvider;
import com.allevan.android.goevent.modules.timeline.AdapterLayoutProvider;
import com.allevan.android.goevent.modules.timeline.TimelineAdapter;
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager;
import com.allevan.android.goevent.modules.timeline.TimelineProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseShowsListFragment extends GOScheduleListFragment
        implements AdapterView.OnItemClickListener,
        GODateManager.BackgroundDatesLoader.DateLoaderListener,
        GOFavoriteManager.FavoriteListener,
        DataProvider.DataProviderListener,
        GODatePickerView.DatePickerSelectionListener,
        AdapterLayoutProvider.LayoutReadyListener,
        TimelineAdapter.TimelineListener,
        TimelineLayoutManager.ScrollListenerHorizontally {

    /**
     * Argument key read in onCreateView; when true the fragment starts in timeline mode instead of
     * list mode.
     */
    public static final String ARGS_SHOW_TIMELINE = "com.allevan.android.goevent.goframework.args.SHOW_TIMELINE";

    /**
     * List adapter, built on the first result in applyListData and set back to null by
     * onSelectTagFilter so the next load builds a fresh one.
     */
    protected GOAdSimpleArrayAdapter mAdapter;

    /**
     * Currently selected day, kept in step with the date picker, saved in the instance state and
     * pushed to a ShowsDailyListProvider so its queries use that day.
     */
    protected Date mSelectedDate;

    /**
     * Dates that have content; null until loaded or restored, and when non-null
     * initViewsAndLoadDates skips the background load.
     */
    protected List<DateInfo> mDates;

    protected GODatePickerView mDatePicker;

    /**
     * True when the timeline replaces the list; it decides which display method runs and whether
     * list data may clear isLoading.
     */
    protected boolean mTimelineVisible;

    /**
     * Kept so a running load is not started twice and so onTimelineFinishedFirstLoad can attach a
     * second listener to it.
     */
    private GODateManager.BackgroundDatesLoader dateLoader;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it is
     * handed to the list adapter.
     */
    private Handler adapterHandler = new Handler();

    private TimelineProvider timelineProvider;

    private TimelineLayoutManager timelineLayoutManager;

    private TimelineDataListener dataListener;

    /**
     * Posts favorite changes onto the constructing thread's looper before touching adapters and
     * views.
     */
    private Handler favoriteHandler = new Handler();

    private RecyclerView timelineView;

    private TimelineAdapter timelineAdapter;

    /**
     * True until the first scrollToSelectedDate that passes its guards; only that first scroll may
     * center on the what's-on position.
     */
    private boolean initialScrollPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained instance, fields such as mDates and the adapters survive configuration
        // changes instead of being rebuilt.
        this.setRetainInstance(true);

        // Paired with the removal in onDestroy so the favorite manager stops calling a destroyed
        // fragment.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);

        // The timeline adapter exists before any view, so callbacks and offset refreshes can reach
        // it early; this fragment is passed in twice as its listener.
        timelineAdapter = new TimelineAdapter<>(getContext(), this, this);
        dataListener = new TimelineDataListener();
        // The timeline provider reports to a separate listener, keeping timeline results apart
        // from the list results that arrive at this fragment's own onDataLoaded.
        timelineProvider = new TimelineProvider(getActivity(), dataListener);

        mTimelineVisible = false;

        // Also called from onViewStateRestored, so a saved bundle is applied at both points in the
        // lifecycle.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        restoreState(savedInstanceState);
    }

    /**
     * On a null bundle nothing changes, so on a fresh start mDates stays null and the dates get
     * loaded.
     */
    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            return;
        }

        mDates = (List<DateInfo>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
        mSelectedDate = (Date) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");

        // Passes the restored day to the daily provider so its next run queries that day; provider
        // may not exist yet at this point, hence the null check.
        if(provider != null &&  provider instanceof ShowsDailyListProvider) {
            ((ShowsDailyListProvider)provider).setSelectedDate(mSelectedDate);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read back in restoreState.
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable) this.mDates);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", this.mSelectedDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
        super.tagFormatterInitialized(tagFormatter, view);

        // The timeline provider needs the formatter before it can query, so its first run waits
        // until the formatter is ready.
        if(timelineProvider != null) {
            timelineProvider.setTagFormatter(tagFormatter);
            timelineProvider.run();
        }
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener tagListener) {
        // Choice order: restricted tag IDs take priority over everything else. Otherwise exclude
        // IDs give a filtered formatter with both filter and exclude arrays, and failing that a
        // filtered formatter with only the filter array. Example: args holding both RESTRICTED and
        // EXCLUDE keys produce a restricted formatter and the exclude IDs are ignored.
        Bundle args = getArguments();
        int[] filterTagIdsArray = null;
        int[] excludeTagIdsArray = null;
        AbstractScheduleTagFormatter tagFormatter;

        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            tagFormatter = new DateRestrictedTagFormatter(context, tagListener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    1,
                    51301);
        }
        else {
            if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
                excludeTagIdsArray = args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS");
                // The filter key may be absent, in which case getIntArray yields null and only the
                // exclusions apply.
                filterTagIdsArray = args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS");

                tagFormatter = new DateFilteredTagFormatter(context, tagListener, filterTagIdsArray, excludeTagIdsArray,
                        1,
                        51301);
            } else {
                if (args != null) {
                    // With no arguments at all, filterTagIdsArray stays null.
                    filterTagIdsArray = args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS");
                }

                tagFormatter = new DateFilteredTagFormatter(context, tagListener, filterTagIdsArray,
                        1,
                        51301);
            }
        }

        return tagFormatter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base returns no view, all setup below is skipped and mDatePicker and timelineView
        // stay null; other methods check them for null.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // DatePicker
            mDatePicker = (GODatePickerView) view.findViewById(R.id.date_picker);


            Bundle args = getArguments();

            // Timeline
            timelineView = (RecyclerView) ((ViewStub) view.findViewById(R.id.timeline)).inflate();

            // The layout manager reads positions from the adapter; its horizontal scroll callback
            // reaches onRecyclerViewScrollHorizontally.
            timelineLayoutManager = new TimelineLayoutManager(timelineAdapter);
            timelineLayoutManager.setOnScrollListenerHorizontally(this);

            timelineView.setLayoutManager(timelineLayoutManager);
            timelineView.setAdapter(timelineAdapter);
            timelineView.setItemViewCacheSize(10);
            timelineView.setHasFixedSize(true);
            // INVISIBLE rather than GONE keeps the view in layout, so it still gets a width for
            // the date offset calculations.
            timelineView.setVisibility(View.INVISIBLE);

            if (args != null) {
                // Without arguments the mode keeps its current value: false from onCreate, or the
                // retained value after recreation.
                mTimelineVisible = args.getBoolean(ARGS_SHOW_TIMELINE, false);
            }
        }

        return view;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.schedule;
    }

    /**
     * Two paths: with cached dates the picker and timeline offsets are set up at once and the list
     * provider runs; otherwise dates are loaded in the background and onDatesLoaded continues the
     * setup.
     */
    protected void initViewsAndLoadDates(View view, AbstractScheduleTagFormatter tagFormatter) {
        initViews(view, tagFormatter, mAdapter, true);

        if (mDates != null) /* If we have them already */ {
            // Reuses the saved selection, so a restored fragment reopens on the same day.
            mDatePicker.initDatePicker(mDates, this, mSelectedDate);

            if(timelineAdapter != null && timelineView != null) {
                timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
            }

            provider.run();
        }
        else /* If not, load them */ {
            // An AsyncTask executes only once, so a finished loader is replaced, while a pending
            // or running one is left to finish.
            if (dateLoader == null ||
                    dateLoader.getStatus() == AsyncTask.Status.FINISHED) {
                // The current tag formatter must be a DateTagFormatter, or this cast throws.
                dateLoader = new GODateManager.BackgroundDatesLoader(view.getContext(), (DateTagFormatter) this.getTagFormatter(), this);
                dateLoader.execute();
            }
        }
    }

    @Override
    public void onDateSelected(Date date, int datePosition) {
        // Both picker callbacks share this path: store the date, scroll the timeline, then report
        // a view metric if still attached.
        setDateSelectedAndScroll(date);

        if (getActivity() != null) {
            getMetricsComponent().sendViewMetric();
        }
    }

    @Override
    public void onMonthDateSelected(Date date, int datePosition) {
        // Same handling as a day selection; only the callback source differs.
        setDateSelectedAndScroll(date);

        if (getActivity() != null) {
            getMetricsComponent().sendViewMetric();
        }
    }

    protected void setDateSelectedAndScroll(Date date) {
        // The date must be stored before scrolling because the metric name and later restores read
        // mSelectedDate.
        this.mSelectedDate = date;

        scrollToSelectedDate();
    }

    @Override
    public void onRecyclerViewScrollHorizontally(int offset) {
        if(timelineAdapter != null && mDatePicker != null) {
            // Maps the timeline scroll offset to a date index, selects that cell, and reads the
            // date back from the picker so mSelectedDate matches what the picker accepted. Nothing
            // here reruns a provider, so scrolling only moves the selection.
            int dateIndex = timelineAdapter.getDateIndexForOffset(offset);

            mDatePicker.selectDateCell(dateIndex);
            mSelectedDate = mDatePicker.getSelectedDate();
            mDatePicker.scrollToPosition(dateIndex);
        }
    }

    // called when there is a change in the list of dates relevant to this object
    @Override
    public void onDatesLoaded(List<DateInfo> dateInfo) {
        // The loader may report after the fragment is detached; then nothing is done.
        if (getActivity() != null) {
            // A null or empty list counts as no dates and leads to the empty branch.
            if (dateInfo != null && !dateInfo.isEmpty()) {
                mDates = dateInfo;

                if(timelineAdapter != null && timelineView != null) {
                    timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
                }

                // After a fresh load the selection is forced to the date closest to now, not to
                // any earlier selection.
                Date dateToForce = GODateManager.from(getActivity().getApplicationContext()).getClosestDate(new Date(), dateInfo);

                mDatePicker.initDatePicker(dateInfo, this, dateToForce);
                // Read back from the picker because it may settle on a different date than the one
                // forced.
                mSelectedDate = mDatePicker.getSelectedDate();

                if (getActivity() != null) {
                    getMetricsComponent().sendViewMetric();
                }

                // The day is set before provider.run so the run loads that day.
                if (provider instanceof ShowsDailyListProvider) {
                    ((ShowsDailyListProvider)provider).setSelectedDate(mSelectedDate);
                }

                if (provider != null) {
                    provider.run();
                }
            }
            else {
                // A null result and adapter show the empty state, and the picker's left button is
                // disabled since there is nothing to toggle between.
                setItems(this.getView(), null, null, true);

                mDatePicker.enableLeftButton(false);
            }
        }
    }

    /**
     * The detail screen class is chosen by the item's ObjectType, and the id and type are passed
     * along as arguments.
     */
    private void openItemDetail(GODatabaseHashMap item) {
        Bundle args = new Bundle();
        int type = item.getInt("ObjectType");

        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("ObjectId"));
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);

        startFragment(this, DetailViewConfiguration.getDetailClassForType(type), args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.isEnabled(position)) {
            // Row 0 opens search, and adapter items are reached at position minus one.
            if (position == 0) {
                this.onSearchRequested();
            }
            else {
                this.openItemDetail((GODatabaseHashMap) mAdapter.getItem(position - 1));
            }
        }
    }

    @Override
    public void onItemClickListener(GODatabaseHashMap item) {
        // Used by the timeline; null items are ignored.
        if (item != null) {
            this.openItemDetail(item);
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle args = new Bundle();

        // Search type value passed with the search request; getActivity must be non-null here.
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1282);

        getActivity().startSearch(null, false, args, false);

        return true;
    }

    @Override
    public String getMetricsViewName() {
        // Example: a selected date gives "/schedule/shows/" followed by its SQLite date string;
        // with no selection the fixed "NO_ANALYTICS" name is returned.
        if (mSelectedDate != null) {
            return String.format(Locale.US, "/schedule/shows/%s", GCSQLiteUtils.sqliteDateString(mSelectedDate));
        }

        return "NO_ANALYTICS";
    }

    @Override
    public void onTimelineSelected(Date date) {
        // The date argument is ignored; each call flips between list and timeline.
        switchBetweenListViewAndTimeline(!mTimelineVisible);
    }

    protected void switchBetweenListViewAndTimeline(boolean timelineMode) {
        // Does nothing until the timeline view exists, so mode and button stay unchanged before
        // onCreateView.
        if(timelineView != null) {
            mTimelineVisible = timelineMode;

            if(mTimelineVisible) {
                displayTimelineWithState();
            }
            else {
                displayListViewWithState(this.getView(), isListAdapterEmpty(), isEmptyFullScreen());
            }

            // The button shows the mode you can switch to: the list icon while the timeline is up,
            // and the timeline icon otherwise.
            mDatePicker.setLeftButtonDrawable(mTimelineVisible ? "scheduledatecontainer_list"  : "scheduledatecontainer_timeline", true);
            mDatePicker.setLeftButtonContentDescription(mTimelineVisible);
        }
    }

    @Override
    public void onSelectTagFilter() {
        // Clearing the adapter makes applyListData build a new one and call setItems with the
        // provider's smart index.
        mAdapter = null;

        // Both providers rerun so the list and the timeline both reflect the new tag.
        provider.run();

        if(timelineProvider != null) {
            timelineProvider.run();
        }
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        // The callback may come from any thread; posting moves the adapter and view updates onto
        // the handler's looper.
        favoriteHandler.post(new Runnable() {
            @Override
            public void run() {
                // In timeline mode mAdapter may still be null, so it is checked before notifyDataSetChanged.
                if (mTimelineVisible && timelineView != null && timelineAdapter != null) {
                    // 1. Update list adapter
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // 2. Update timeline adapter
                    timelineView.setAdapter(timelineAdapter);
                    timelineView.getAdapter().notifyDataSetChanged();
                    ((TimelineAdapter) timelineView.getAdapter()).updateTimelineViewDateDisplay();
                } else if (getActivity() != null && mAdapter != null) {
                    // 1. Update list adapter
                    mAdapter.notifyDataSetChanged();

                    // 2. Update timeline adapter
                    if (timelineView != null && timelineAdapter != null) {
                        timelineView.setAdapter(timelineAdapter);
                        timelineView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void displayListViewWithState(View view, boolean listIsEmpty, boolean isFullScreen) {
        // While loading, the list, sort bar, picker and timeline are all hidden and only the
        // full-screen state view is shown.
        if(isLoading) {
            if(timelineView != null) {
                timelineView.setVisibility(View.GONE);
            }

            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);

            if(mDatePicker != null) {
                mDatePicker.setVisibility(View.GONE);
            }

            mStateFullView.setState(669);
            mStateFullView.setVisibility(View.VISIBLE);
        }
        else {
            mStateFullView.setVisibility(View.GONE);

            if(mDatePicker != null) {
                mDatePicker.setVisibility(View.VISIBLE);
            }

            // List mode: the base handles list and empty states, then the sort bar follows the
            // list's visibility only when it holds more than one child.
            if (!mTimelineVisible) {
                super.displayListViewWithState(view, listIsEmpty, isFullScreen);

                if (mSortOrderView.getChildCount() > 1) {
                    mSortOrderView.setVisibility(mListView.getVisibility());
                }
                else {
                    mSortOrderView.setVisibility(View.GONE);
                }

                // Timeline
                if (timelineView != null) {
                    timelineView.setVisibility(View.GONE);
                }
            }
            else {
                // Timeline mode: timeline visibility is left to displayTimelineWithState, except
                // that an empty full-screen list hides both the picker and the timeline.
                if (listIsEmpty && isFullScreen ) {
                    if(mDatePicker != null) {
                        mDatePicker.setVisibility(View.GONE);
                    }

                    // Timeline
                    if(timelineView != null) {
                        timelineView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Timeline counterpart of displayListViewWithState: a loading state, then either the empty
     * state or the timeline; the list and sort bar stay hidden in both cases.
     */
    protected void displayTimelineWithState() {
        if(isLoading) {
            if(timelineView != null) {
                timelineView.setVisibility(View.GONE);
            }

            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);

            mStateFullView.setState(669);
            mStateFullView.setVisibility(View.VISIBLE);
        }
        else {
            mSortOrderView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            // Empty means there is no adapter or it has zero items.
            if (isTimelineEmpty()) {
                mStateFullView.setState(667);
                mStateFullView.setVisibility(View.VISIBLE);
                timelineView.setVisibility(View.GONE);
            }
            else {
                mStateFullView.setVisibility(View.GONE);
                timelineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * List adapter whose cell class and favorite info depend on the configured favorite mode.
     */
    private class ScheduleListAdapter extends GOAdSimpleArrayAdapter {

        public ScheduleListAdapter(Context context, ArrayList<GOUtils.BaseType> items, Handler adapterHandler) {
            super(context, items, adapterHandler);
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int itemViewType) {
            // getView casts to GOListViewCellFavorite under the opposite condition, so the two
            // checks must stay in agreement.
            if(Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Disabled) {
                return new GOListViewCell(context);
            }
            else {
                return new GOListViewCellFavorite(context);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);

            if (view instanceof GOListViewCell) {
                GOListViewCell shotListViewCell = (GOListViewCell) view;

                if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                    GOListViewCellFavorite productListViewCell = (GOListViewCellFavorite) shotListViewCell;
                    GODatabaseHashMap item = (GODatabaseHashMap) this.getItem(position);
                    if(item != null) {
                        // Show mode keys favorites by the row Id with a fixed type of 1; other
                        // enabled modes use ObjectId and ObjectType.
                        if(Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                            productListViewCell.setObjectInfo(
                                    item.getString("Title"),
                                    item.getInt("Id"),
                                    1);
                        }
                        else {
                            productListViewCell.setObjectInfo(
                                    item.getString("Title"),
                                    item.getInt("ObjectId"),
                                    item.getInt("ObjectType"));

                        }
                    }
                }
            }

            return view;
        }

        @Override
        public Ad.AdDisplayPlace adDisplayPlace() {
            return Ad.AdDisplayPlace.Schedule;
        }

        @Override
        protected String getCellSubtitle(GODatabaseHashMap item) {
            // Builds the subtitle from the show start date, start time and end time fields of the
            // row.
            HashMapWashingDateFormatter formatter = new HashMapWashingDateFormatter(
                    new String[]{
                            "ShowDateStart",
                            "ShowTimeStart",
                            "ShowDateStart",
                            "ShowTimeEnd",
                            "ShowDateStart"});

            StringBuilder stringBuilder = new StringBuilder();
            formatter.append(getContext(), stringBuilder, item);

            return stringBuilder.toString();
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap item) {
            // The second subtitle line is the venue title.
            return item.getString("VenueTitle");
        }

    };

    @Override
    public void onDataLoaded(final ArrayList<GOUtils.BaseType> result) {
        // Errors are treated as a null result, so the list shows its empty state.
        applyListData(result);
    };

    @Override
    public void onDataLoadedWithError() {
        applyListData(null);
    };

    private void applyListData(ArrayList<GOUtils.BaseType> result) {
        // In timeline mode isLoading is cleared by onLayoutReady instead, so list data cannot
        // reveal a timeline that is not laid out yet.
        if(!mTimelineVisible) {
            isLoading = false;
        }

        boolean isFullScreen = isEmptyFullScreen();

        // First result: a new adapter, possibly built from null, passed to setItems with the smart
        // index. Later results reuse the adapter, and setItems gets null for it so the existing
        // adapter stays in place.
        if (mAdapter == null) {
            mAdapter = new ScheduleListAdapter(getActivity(), result, adapterHandler);

            setItems(this.getView(), result, mAdapter, provider.getSmartIndex(), isFullScreen);
        }
        else {
            mAdapter.clear();

            if(result != null) {
                mAdapter.addAll(result);
            }

            mAdapter.notifyDataSetChanged();

            setItems(this.getView(), result, null, isFullScreen);
        }
    }

    /**
     * True with no formatter or no current tag, so an empty list then fills the whole screen.
     */
    protected boolean isEmptyFullScreen() {
        return this.getTagFormatter() == null || this.getTagFormatter().getCurrentTag() == null;
    }

    private boolean isListAdapterEmpty() {
        return mAdapter == null || mAdapter.isEmpty();
    }

    private boolean isTimelineEmpty() {
        return  timelineAdapter == null || timelineAdapter.getItemCount() == 0;
    }

    private void scrollToSelectedDate() {
        // Returns before any scroll if views are missing; initialScrollPending then stays true for
        // a later call.
        if(mDatePicker == null || timelineLayoutManager == null || timelineAdapter == null) {
            return;
        }

        boolean scrollAlreadyDone = false;

        // On the first scroll, center on what's on if it is inside a shown interval
        if(initialScrollPending && timelineAdapter.isWhatsOnInsideAShownInterval()) {
            scrollAlreadyDone = true;

            float whatsOnTimelineHorizontalOffset = timelineAdapter.horizontalOffsetForWhatsOn();
            // Centers what's on in the view. Example: offset 1500 with a width of 1000 gives 1500
            // - 500 = 1000.
            int horizontalScrollOffset = Math.round(whatsOnTimelineHorizontalOffset - (timelineView.getWidth() / 2.0f));

            timelineLayoutManager.scrollHorizontallyTo(horizontalScrollOffset);
        }

        // Or scroll to selected date
        if(!scrollAlreadyDone) {
            // Otherwise scrolls to the start offset of the picker's selected date.
            int dateIndex = mDatePicker.getSelectedDatePosition();

            int horizontalScrollOffset = timelineAdapter.getOffsetForDateIndex(dateIndex);
            timelineLayoutManager.scrollHorizontallyTo(horizontalScrollOffset);
        }

        // Cleared after either kind of scroll, so centering on what's on happens at most once.
        initialScrollPending = false;
    }

    private void refreshTimelineOffsets() {
        // Offsets need both the dates and the timeline's width; with no dates nothing changes.
        if(timelineAdapter != null && mDates != null) {
            timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
        }
    }

    @Override
    public void onTimelineFinishedFirstLoad() {
        // Wait for the dates to load before refreshing the timeline offsets
        if(mDates == null && dateLoader !=null) {
            // If dates are still loading, the refresh waits for the loader through an extra
            // listener; otherwise it runs now.
            dateLoader.addDateLoaderListener(new GODateManager.BackgroundDatesLoader.DateLoaderListener() {
                @Override
                public void onDatesLoaded(List<DateInfo> dateInfo) {
                    refreshTimelineOffsets();
                }
            });
        }
        else {
            refreshTimelineOffsets();
        }
    }

    @Override
    public void onTimelineRefreshed() {
        // Offsets may have moved after a refresh, so the timeline scrolls back to the selection.
        scrollToSelectedDate();
    }

    @Override
    public void onLayoutReady() {
        /** If data has already been requested and is ready, then show the views **/
        if(mTimelineVisible){
            isLoading = false;

            displayTimelineWithState();
        }
    }

    /**
     * Receives timeline provider results; an error becomes an empty list, so isTimelineEmpty then
     * reports true.
     */
    private class TimelineDataListener implements DataProvider.DataProviderListener {

        @Override
        public void onDataLoaded(final ArrayList<GOUtils.BaseType> result) {
            setTimelineData(result);
        }

        @Override
        public void onDataLoadedWithError() {
            setTimelineData(new ArrayList<GOUtils.BaseType>());
        }

        private void setTimelineData(final ArrayList<GOUtils.BaseType> result) {
            timelineAdapter.setData(result);
            // Setting the adapter again makes the RecyclerView rebind with the new data.
            timelineView.setAdapter(timelineAdapter);
        }
    }
}
