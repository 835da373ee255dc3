/*
 * Drives a schedule list screen through three visible states (loading, empty and filled) from a
 * few shared fields: isLoading, the current tag formatter and the current sort order.
 * displayListViewWithState decides what the list, sort bar, filter bar and state view show, and
 * every load path ends there, directly or through a provider run whose data later reaches
 * setItems. The tag formatter is rebuilt with every view but keeps the picked tag, and only the
 * formatter of the current view may lead to tagFormatterInitialized. Tag filtering goes out to a
 * modal picker activity and comes back through onActivityResult, which swaps the filter list,
 * updates the bar and reruns the provider.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

/**
 * Base of the schedule lists (events, shows of a day...): a tag filter bar, a sort order bar, the
 * list (whose row 0 opens the search) and a state view for loading and empty lists.
 * <p>
 * The subclass creates its DataProvider in onCreate and its tag formatter in
 * createListTagFormatterInstance. Once the formatter has loaded its tags, tagFormatterInitialized
 * is called; the subclass then calls initViews, which hands the formatter and the sort order to
 * the provider and runs it. The provider's data comes back to the subclass, which shows it with
 * setItems. A tag picked in the filter picker ends in onSelectTagFilter, a sort order in
 * onSelectSortOrder.
 * <p>
 * The layout (getLayoutToInflate) must include go_schedule_list_content.
 */
public abstract class GOScheduleListFragment extends GOFragment implements
        AbstractScheduleTagFormatter.OnTagFormatterListener,
        GOSortOrderView.SortOrderChangeListener {

    /**
     * May stay null; initViews, onSelectTagFilter and refreshAfterOTA then start no load, so
     * without a provider the list stays in the loading state until a subclass calls setItems.
     */
    protected DataProvider provider;
    protected ListView mListView;
    protected GOSortOrderView mSortOrderView;
    protected StatefulView mStateFullView;
    /** True until the first data of the list is there. */
    protected boolean isLoading = true;

    /**
     * Hidden at creation; it shows only through updateFilterBar or displayListViewWithState, and
     * only when the formatter has a filter list and the list is not loading.
     */
    private TextView filterBar;
    /**
     * Replaced on every onCreateView; reports from an older instance are dropped by
     * onTagFormatterInitialized.
     */
    private AbstractScheduleTagFormatter tagFormatter;
    /**
     * Starts as the first of getSortOrders and follows the user's picks; it reselects the sort bar
     * on a rebuilt view and fills a provider that has no order yet.
     */
    private GOSortOrderView.GOSortOrderItem currentSortOrder;
    /**
     * Kept so that a text set before the view exists is applied in onCreateView.
     */
    private String emptyViewText;

    /**
     * @return the sort orders offered, the first one being the default.
     */
    protected abstract GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context);

    /**
     * @return the tag formatter of the list, built from the fragment arguments; it reports to
     * listener once its tags are loaded.
     */
    protected abstract AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener);

    /**
     * Subclasses may return another layout as long as it holds every id looked up in onCreateView,
     * or the casts and calls there fail.
     */
    protected int getLayoutToInflate() {
        return R.layout.go_schedule_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty array leaves currentSortOrder null, so neither the sort bar nor the provider
        // get a selected order from this fragment.
        GOSortOrderView.GOSortOrderItem[] sortOrders = getSortOrders(getContext());
        if (sortOrders.length > 0) {
            currentSortOrder = sortOrders[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, getLayoutToInflate(), container);
        GOColorManager colors = GOColorManager.from(getContext());

        mListView = (ListView) view.findViewById(R.id.schedule_list);
        colors.removeDefaultListSeparatorColor(mListView);
        mSortOrderView = (GOSortOrderView) view.findViewById(R.id.schedule_sort_order);
        mStateFullView = (StatefulView) view.findViewById(R.id.schedule_state);
        mStateFullView.setLoadingText(GOTextManager.from(getContext()).getString(110));
        mStateFullView.setEmptyImageResource("design_general_empty");
        // Applies a text given through setEmptyViewText before the view existed.
        if (emptyViewText != null) {
            mStateFullView.setEmptyTitle(emptyViewText);
        }

        filterBar = (TextView) view.findViewById(R.id.schedule_filter_bar);
        filterBar.setBackground(colors.getStateListColorDrawable(ColorNames.tagpickercontainer_background, ColorNames.tagpickercontainer_background_pressed));
        filterBar.setTextColor(colors.getColor(ColorNames.tagpickercontainer_text));
        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagFilterPicker();
            }
        });
        // Stays hidden until the formatter has loaded its tags; updateFilterBar decides then.
        filterBar.setVisibility(View.GONE);

        // A new formatter for each view; the tag picked before (a retained fragment) is kept.
        AbstractScheduleTagFormatter previousFormatter = tagFormatter;
        // Passing this as listener routes the formatter's load report to
        // onTagFormatterInitialized.
        tagFormatter = createListTagFormatterInstance(getContext(), this);
        if (previousFormatter != null) {
            tagFormatter.setCurrentTag(previousFormatter.getCurrentTag());
        }
        return view;
    }

    @Override
    public void onTagFormatterInitialized(AbstractScheduleTagFormatter formatter) {
        // A formatter of an earlier view may still report after onCreateView replaced it, and a
        // report after the view is gone has nothing to update; both are dropped.
        // createListTagFormatterInstance must return a ListTagFormatter, or the cast throws.
        if (formatter == tagFormatter && getView() != null) {
            tagFormatterInitialized((ListTagFormatter) formatter, getView());
        }
    }

    /**
     * The tag formatter has loaded its tags: the filter bar shows when there are tags to pick.
     * Subclasses call initViews from here.
     */
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
        // The provider gets the loaded formatter here so a run started later filters with it;
        // initViews hands it over again.
        updateFilterBar();
        if (provider != null) {
            provider.setTagFormatter(tagFormatter);
        }
    }

    /**
     * @return the tag formatter of the current view, null before the view is created.
     */
    protected AbstractScheduleTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    /**
     * Sets up the list: the sort order bar, the search row (row 0, when searchEnabled), and the
     * adapter. With a retained adapter its data is shown again; without one, the list is loading
     * and the provider runs.
     */
    protected void initViews(View view, AbstractScheduleTagFormatter tagFormatter, GOAdSimpleArrayAdapter adapter, boolean searchEnabled) {
        // Only the first initViews call on a given view fills the sort bar; later calls keep its
        // items and listener, and setSelectedSortOrder restores the order picked before the view
        // was rebuilt.
        if (mSortOrderView.getSortOrderCount() == 0) {
            GOSortOrderView.GOSortOrderItem[] sortOrders = getSortOrders(getContext());
            mSortOrderView.init(sortOrders);
            if (currentSortOrder != null) {
                mSortOrderView.setSelectedSortOrder(currentSortOrder);
            }
            mSortOrderView.setSortOrderChangeListener(this);
        }

        // The header check keeps repeated initViews calls from adding a second search row; as a
        // header it shifts every data row down by one position, which setItems accounts for.
        if (searchEnabled && mListView.getHeaderViewsCount() == 0) {
            View searchRow = LayoutInflater.from(getContext()).inflate(R.layout.go_schedule_search_row, mListView, false);
            GOColorManager colors = GOColorManager.from(getContext());
            searchRow.setBackground(colors.getStateListColorDrawable(ColorNames.searchcontainer_background, ColorNames.searchcontainer_background_pressed));
            ((TextView) searchRow).setTextColor(colors.getColor(ColorNames.searchcontainer_text));
            mListView.addHeaderView(searchRow, null, true);
        }
        // Subclasses opt into row clicks by implementing OnItemClickListener; the positions they
        // receive count the search header as row 0.
        if (this instanceof AdapterView.OnItemClickListener) {
            mListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        }

        if (provider != null) {
            provider.setTagFormatter(tagFormatter);
            // An order the provider already holds is kept; currentSortOrder only fills a missing
            // one.
            if (provider.getSortOrder() == null) {
                provider.setSortOrder(currentSortOrder);
            }
        }

        // A retained adapter means the data is already there, so nothing reloads; its emptiness
        // alone chooses between the empty state and the list.
        if (adapter != null) {
            isLoading = false;
            mListView.setAdapter(adapter);
            displayListViewWithState(view, adapter.isEmpty(), isEmptyListFullScreen());
        } else {
            // Full-screen loading state until the provider's data reaches setItems.
            isLoading = true;
            displayListViewWithState(view, true, true);
            if (provider != null) {
                provider.run();
            }
        }
    }

    /**
     * Shows the loaded data; the loading is over.
     */
    protected void setItems(View view, ArrayList<GOUtils.BaseType> items, GOAdSimpleArrayAdapter adapter) {
        // Same as passing no row to scroll to.
        setItems(view, items, adapter, (Integer) null);
    }

    /**
     * Shows the loaded data, scrolled to the row smartIndex when given; the loading is over.
     */
    protected void setItems(View view, ArrayList<GOUtils.BaseType> items, GOAdSimpleArrayAdapter adapter, Integer smartIndex) {
        // Only this overload and the one above end the loading; the isFullScreen overloads leave
        // isLoading as it is.
        isLoading = false;
        setItems(view, items, adapter, smartIndex, isEmptyListFullScreen());
    }

    protected void setItems(View view, ArrayList<GOUtils.BaseType> items, GOAdSimpleArrayAdapter adapter, boolean isFullScreen) {
        // Called while isLoading is still true, this keeps the loading view, since
        // displayListViewWithState checks isLoading first.
        setItems(view, items, adapter, null, isFullScreen);
    }

    /**
     * Shows the data: adapter (when not null) becomes the list's adapter, then the list or its
     * empty state shows; an empty list fills the whole screen when isFullScreen, else it leaves
     * the filter bar to pick another tag. isLoading is left to the caller.
     */
    protected void setItems(View view, ArrayList<GOUtils.BaseType> items, GOAdSimpleArrayAdapter adapter, Integer smartIndex, boolean isFullScreen) {
        // Data may arrive after the view is destroyed; then nothing is shown.
        if (view == null || mListView == null) {
            return;
        }
        if (adapter != null) {
            mListView.setAdapter(adapter);
        }
        // A null list counts as empty.
        boolean listIsEmpty = items == null || items.isEmpty();
        displayListViewWithState(view, listIsEmpty, isFullScreen);
        if (smartIndex != null && !listIsEmpty) {
            // smartIndex counts data rows; adding the header count maps it to a ListView position,
            // e.g. smartIndex 4 with the search row selects position 5.
            mListView.setSelection(smartIndex + mListView.getHeaderViewsCount());
        }
    }

    /**
     * Shows the loading state, the empty state or the list.
     */
    protected void displayListViewWithState(View view, boolean listIsEmpty, boolean isFullScreen) {
        // A filter list means there are tags to pick, so the filter bar may show.
        boolean hasFilter = tagFormatter != null && tagFormatter.getFilterList() != null;
        // A single sort order offers no choice, so the bar shows only with two or more.
        int sortOrderVisibility = mSortOrderView.getSortOrderCount() > 1 ? View.VISIBLE : View.GONE;
        // Loading hides everything but the state view, whatever listIsEmpty says.
        if (isLoading) {
            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);
            filterBar.setVisibility(View.GONE);
            mStateFullView.setState(StatefulView.STATE_LOADING);
            mStateFullView.setVisibility(View.VISIBLE);
        } else if (listIsEmpty) {
            mListView.setVisibility(View.GONE);
            // Full screen shows only the empty state; otherwise the sort and filter bars stay so
            // the user can change the order or the tag that gave no rows.
            mSortOrderView.setVisibility(isFullScreen ? View.GONE : sortOrderVisibility);
            filterBar.setVisibility(!isFullScreen && hasFilter ? View.VISIBLE : View.GONE);
            mStateFullView.setState(StatefulView.STATE_EMPTY);
            mStateFullView.setVisibility(View.VISIBLE);
        } else {
            mStateFullView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSortOrderView.setVisibility(sortOrderVisibility);
            filterBar.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text of the empty state.
     */
    protected void setEmptyViewText(String text) {
        emptyViewText = text;
        // Before onCreateView the text is only stored, and onCreateView applies it.
        if (mStateFullView != null) {
            mStateFullView.setEmptyTitle(text);
        }
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        // Only remembered here, for reselecting on a rebuilt view and for a provider without an
        // order.
        currentSortOrder = sortOrder;
    }

    /**
     * The user picked another tag: the list loads again.
     */
    public void onSelectTagFilter() {
        if (provider != null) {
            provider.run();
        }
    }

    /**
     * New data came over the air: the list loads again.
     */
    @Override
    public void refreshAfterOTA() {
        if (provider != null) {
            provider.run();
        }
    }

    /**
     * An empty result with a tag picked keeps the bars so another tag can be chosen; with no
     * formatter or no tag, the empty state takes the whole screen.
     */
    private boolean isEmptyListFullScreen() {
        return tagFormatter == null || tagFormatter.getCurrentTag() == null;
    }

    private void updateFilterBar() {
        if (filterBar == null || tagFormatter == null) {
            return;
        }
        GOFilterPickerItem currentTag = tagFormatter.getCurrentTag();
        // Shows the picked tag's text, else a text from GOTextManager.
        filterBar.setText(currentTag != null ? currentTag.getText() : GOTextManager.from(getContext()).getString(51300));
        // Stays hidden while loading; displayListViewWithState shows it once the data is there.
        filterBar.setVisibility(tagFormatter.getFilterList() != null && !isLoading ? View.VISIBLE : View.GONE);
    }

    private void openTagFilterPicker() {
        // Without a filter list there is nothing to pick.
        if (tagFormatter == null || tagFormatter.getFilterList() == null) {
            return;
        }
        Bundle args = new Bundle();
        // The filter list goes out under ARGS_FILTER_LIST and is read back under the same key in
        // onActivityResult.
        args.putSerializable(GOFilterPickerFragment.ARGS_FILTER_LIST, tagFormatter.getFilterList());
        Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), GOFilterPickerFragment.class, args);
        startActivityForResult(intent, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, another request code, no result data or no formatter yet change nothing.
        if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && resultCode == Activity.RESULT_OK
                && data != null && tagFormatter != null) {
            GOFilterList filterList = (GOFilterList) data.getSerializableExtra(GOFilterPickerFragment.ARGS_FILTER_LIST);
            if (filterList != null) {
                // The formatter gets the new list before the bar text and the provider run read
                // it.
                tagFormatter.setFilterList(filterList);
                updateFilterBar();
                onSelectTagFilter();
            }
        }
    }
}
