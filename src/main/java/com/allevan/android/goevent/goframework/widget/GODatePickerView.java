/*
 * Shows a horizontally scrolling strip of date cells beside a left image button, tracks the
 * selected position and reports picks to a DatePickerSelectionListener. initDatePicker stores the
 * dates, builds one calendar per date and resolves the preselected index. It then attaches the
 * adapter at once if the list already has a width; otherwise onLayout computes the cell width and
 * posts the attach. The left button either forwards to onTimelineSelected or toggles a month
 * dialog limited to the known dates, whose pick returns through onDateSet. selectedPosition is
 * shared by the view, the adapter, its holders and the dialog path.
 */
package com.allevan.android.goevent.goframework.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Widget to be used to display the different available date and allows to go directly to one of them.
 * Use it by calling {@link #initDatePicker(List, DatePickerSelectionListener, Date)}
 */
public class GODatePickerView extends FrameLayout implements ViewSwitcher.ViewFactory, DatePickerDialog.OnDateSetListener
{

    /**
     * The listener interface for receiving the various events.
     */
    public interface DatePickerSelectionListener
    {
        /**
         * Called when a cell is tapped, with the tapped date and its adapter position.
         */
        void onDateSelected(Date date, int position);

        /**
         * Called from the left button in Timetable mode with the currently selected date, or null
         * when the selected position has no date.
         */
        void onTimelineSelected(Date selectedDate);

        /**
         * Called after a day is picked in the month dialog; position is the first matching list
         * index, or 0 when no date matches.
         */
        void onMonthDateSelected(Date date, int position);
    }

    /**
     * Returns null before initDatePicker, and when selectedPosition is -1 or past the end, because
     * getDateInfo maps those positions to null.
     */
    public Date getSelectedDate() {
        if (adapter != null) {
            DateInfo dateInfo = adapter.getDateInfo(selectedPosition);
            if (dateInfo != null) {
                return dateInfo.date;
            }
        }
        return null;
    }

    /**
     * The modes available
     */
    private enum DatePickerMode
    {
        /**
         * The label is the drawable name that setupLeftButton passes to setLeftButtonDrawable for
         * the mode.
         */
        Timetable("scheduledatecontainer_timeline"),
        Month("scheduledatecontainer_month");

        String label;

        DatePickerMode(String label) {
            this.label = label;
        }
    }

    private ImageSwitcher leftButton;
    private DatePickerMode mode;

    private RecyclerView recyclerView;
    private DatePickerAdapter adapter;

    private DatePickerSelectionListener selectionListener;

    private int selectedPosition;

    private DatePickerDialog datePickerDialog;

    private List<DateInfo> dates;
    /**
     * Holds one calendar per entry of dates, in the same order. The array serves both as the
     * dialog's selectable days and to map a dialog pick back to a list index.
     */
    private GregorianCalendar[] calendars;
    /**
     * Adapter positions whose cells are bound as disabled; null until disableDates is called.
     */
    private List<Integer> disabledDates;

    /**
     * Fixed cell width in pixels. While it is 0, new cells use WRAP_CONTENT, and onLayout reads 0
     * as the sign that the deferred adapter setup is still pending.
     */
    private int cellWidth = 0;

    public GODatePickerView(Context context) {
        super(context);
        initView();
    }

    public GODatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.go_date_picker, this);

        recyclerView = (RecyclerView) findViewById(R.id.dates_recyclerview);

        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(null);

        setBackgroundColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_background"));
    }

    /**
     * Init date picker.
     *
     * @param dateInfos         the date infos
     * @param selectionListener the selection listener
     * @param preSelectedDate   the pre selected date
     */
    public void initDatePicker(List<DateInfo> dateInfos, DatePickerSelectionListener selectionListener, Date preSelectedDate) {

        dates = dateInfos;

        calendars = new GregorianCalendar[dates.size()];

        for (int i = 0; i < dates.size(); i++) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(dates.get(i).date);
            calendars[i] = calendar;
        }

        // If the preselected date is not in the list, selectedPosition keeps its previous value,
        // which is 0 on a new view. Dates are matched with Date.equals, so the instant must match
        // to the millisecond.
        if (preSelectedDate != null) {
            int index = 0;
            for (DateInfo date : dateInfos) {
                if (date.date.equals(preSelectedDate)) {
                    selectedPosition = index;
                    break;
                }
                index++;
            }
        } else {
            selectedPosition = 0;
        }

        this.selectionListener = selectionListener;

        // Must run before updateCellWidth, which reads mode and the left button's current view
        // width set up here.
        setupLeftButton(dateInfos.size());

        adapter = new DatePickerAdapter(dates);
        // A width of 0 means the view has not been laid out yet; onLayout finishes this setup once
        // a size is known.
        if (recyclerView.getWidth() > 0) {
            updateCellWidth();
            recyclerView.setAdapter(adapter);
            selectDateCell(selectedPosition);
        }
    }

    /**
     * Gets date at postion.
     *
     * @param index the index
     * @return the date at postion
     */
    public DateInfo getDateAtPostion(int index) {
        return dates.get(index);
    }

    /**
     * Gets selected date position.
     *
     * @return the selected date position
     */
    public int getSelectedDatePosition() {
        return selectedPosition;
    }

    /**
     * Change the left button drawable for an animation, or without
     *
     * @param drawableName the drawable's name
     * @param animate      will animate the transition if true
     */
    public void setLeftButtonDrawable(String drawableName, boolean animate) {
        // Does nothing until setupLeftButton has looked up the switcher.
        if (leftButton != null) {
            if (animate) {
                leftButton.setOutAnimation(getContext(), android.R.anim.fade_out);
                leftButton.setInAnimation(getContext(), android.R.anim.fade_in);
            } else {
                leftButton.setOutAnimation(null);
                leftButton.setInAnimation(null);
            }

            ((ImageView) leftButton.getNextView()).setImageDrawable(
                    GOImageManager.from(getContext()).getDesignColoredDrawable(drawableName,
                            "scheduledatecontainer_text",
                            "scheduledatecontainer_text",
                            "scheduledatecontainer_text_disabled",
                            PorterDuff.Mode.SRC_IN));

            // The new drawable is set on the hidden child, then showNext swaps it in, with or
            // without the fades chosen above.
            leftButton.showNext();
        }
    }

    /**
     * Change the left button content description between calendar / timeline
     *
     * @param calendar show button content description for calendar if true, timeline otherwise
     */
    public void setLeftButtonContentDescription(boolean calendar) {
        leftButton.setContentDescription(GOTextManager.from(getContext()).getString(
                (calendar) ? 100106 : 100105));
    }

    /**
     * Create the left button
     */
    private void setupLeftButton(int numDates) {
        // Reset on every setup call, so the button starts in Timetable mode each time
        // initDatePicker runs.
        mode = DatePickerMode.Timetable;

        leftButton = (ImageSwitcher) findViewById(R.id.left_button);
        // setFactory makes the ViewSwitcher create its two children, and a ViewSwitcher refuses a
        // third child. Clearing first lets initDatePicker be called again on the same view.
        leftButton.removeAllViewsInLayout();

        leftButton.setFactory(this);

        GCViewUtils.setBackground(leftButton, GOColorManager.from(getContext()).getStateListColorDrawable(
                "transparent",
                "scheduledatecontainer_pressed_background",
                "transparent"));

        if (mode != null) {
            setLeftButtonDrawable(mode.label, false);
            // Passes true, the calendar description, only when the mode is not Timetable.
            setLeftButtonContentDescription(DatePickerMode.Timetable != mode);
            leftButton.setOnClickListener(leftButtonClickListener);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once: after the first layout with an adapter, cellWidth is non-zero and this branch
        // is skipped. The attach is posted so it happens after the current layout pass rather than
        // inside it.
        if (changed && cellWidth == 0 && adapter != null) {
            updateCellWidth();
            recyclerView.post(layoutRunnable);
        }
    }

    /**
     * Cells share the view width, minus the left button's shown image whenever a mode is set.
     */
    private void updateCellWidth() {
        // adjust recycler view item width to fill up the entire screen
        cellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(
                adapter.getItemCount(),
                (mode == null) ? getWidth() : getWidth() - leftButton.getCurrentView().getWidth(),
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width),
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing),
                true);
    }

    @Override
    public View makeView() {
        // Called by the ImageSwitcher for each child it creates; both children are wrap-content
        // images scaled to fit.
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Attaches the adapter only after cellWidth is known, so every cell is created with the fixed
     * width, then scrolls to the selection.
     */
    private Runnable layoutRunnable = new Runnable()
    {
        @Override
        public void run() {
            recyclerView.setAdapter(adapter);
            selectDateCell(selectedPosition);
        }
    };

    private OnClickListener leftButtonClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {

            Date selectedDate = null;
            // selectedPosition can be -1 after every date is disabled; getDateInfo then yields
            // null and the listener receives a null date.
            DateInfo selectedInfo = adapter.getDateInfo(selectedPosition);
            if (selectedInfo != null) {
                selectedDate = selectedInfo.date;
            }

            switch (mode) {
                case Timetable: {
                    selectionListener.onTimelineSelected(selectedDate);
                }
                break;

                case Month: {
                    //if the dialog is already visible, close it
                    if (datePickerDialog != null && datePickerDialog.isVisible()) {
                        datePickerDialog.dismiss();
                        return;
                    }

                    // Clearing the field makes createDatePickerDialog build a new dialog on the
                    // current selection, because it returns early when a dialog already exists.
                    datePickerDialog = null;
                    createDatePickerDialog();

                    // The context must be an Activity, or this cast throws.
                    FragmentManager fm = ((Activity) getContext()).getFragmentManager();
                    datePickerDialog.show(fm, "DatePicker");
                    GOMetricsManager.from(getContext()).sendEvent("feature_month", "month_clic", null, null);
                }

                break;
            }
        }
    };

    /**
     * Select date cell.
     *
     * @param position the position
     */
    public void selectDateCell(int position) {
        // Refreshes both the old and the new position, because bind recomputes selection: the old
        // cell loses its bar and the new one gains it. Does nothing before initDatePicker.
        if (adapter != null) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = position;
            adapter.notifyItemChanged(selectedPosition);
            recyclerView.scrollToPosition(position);
        }
    }

    private void createDatePickerDialog() {
        // Reuses an existing dialog. disableDates builds one ahead of time, and the Month click
        // path clears the field first so a fresh dialog is built.
        if (datePickerDialog != null) {
            return;
        }

        // With no valid selection, the dialog opens on today.
        DateInfo selectedInfo = adapter.getDateInfo(selectedPosition);
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                selectedInfo != null ? toCalendar(selectedInfo.date) : new GregorianCalendar()
        );

        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);

        // Only the days held in calendars can be picked, which is what lets onDateSet map a pick
        // back to a list index.
        datePickerDialog.setSelectableDays(calendars);

        GOColorManager colorManager = GOColorManager.from(getContext());
        int backgroundColor = colorManager.getColor("application_general_background");
        int textColor = colorManager.getColor("text");
        int accentColor = colorManager.getColor("monthcontainer_background");

        // The dialog uses its dark theme when the general background color is dark.
        datePickerDialog.setThemeDark(GOColorManager.isColorDark(backgroundColor));
        datePickerDialog.setAccentColor(accentColor);
        datePickerDialog.setOkColor(textColor);
        datePickerDialog.setCancelColor(textColor);
    }

    @NonNull
    private GregorianCalendar toCalendar(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {

        // Only year, month and day are set, so the time of day stays at the current time and the
        // Date passed on is not midnight.
        GregorianCalendar selectedDate = new GregorianCalendar();
        selectedDate.set(year, month, day);

        int selectedIndexInCalendars = 0;
        // Linear search on year, month and day; the dialog's month is compared directly with
        // Calendar.MONTH. The first match wins, so two entries on the same day resolve to the
        // lower index. With no match, the index stays 0.
        for (int i = 0; i < calendars.length; i++) {
            GregorianCalendar calendar = calendars[i];

            if (calendar.get(Calendar.YEAR) == year &&
                    calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.DATE) == day) {
                selectedIndexInCalendars = i;
                break;
            }
        }

        adapter.notifyDataSetChanged();
        selectDateCell(selectedIndexInCalendars);
        // The listener runs after the strip has moved, so it already sees the new
        // selectedPosition.
        selectionListener.onMonthDateSelected(selectedDate.getTime(), selectedIndexInCalendars);
    }

    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    private class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.ViewHolder>
    {
        private List<DateInfo> dates;

        DatePickerAdapter(List<DateInfo> dates) {
            this.dates = dates;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells take cellWidth once it has been computed and wrap their content before that.
            GODatePickerCell cell = new GODatePickerCell(getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    cellWidth > 0 ? cellWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_height)));
            cell.setClickable(true);

            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(dates.get(position));
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        public DateInfo getDateInfo(int position) {
            // Returns null for -1, which disableDates uses for no selection, and for positions
            // past the end.
            return (position == -1 || position >= dates.size()) ? null : dates.get(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener
        {

            public ViewHolder(GODatePickerCell itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            void bind(DateInfo date) {
                ((GODatePickerCell) itemView).setDateInfo(date);
                // Selection is recomputed on every bind, which is why moving it only needs
                // notifyItemChanged on the affected positions.
                itemView.setSelected(getAdapterPosition() == selectedPosition);

                // Enabled state is set only when a disabled list exists; with a null list, a
                // recycled cell keeps whatever state it had before.
                if (disabledDates != null) {
                    Boolean contains = disabledDates.contains(getAdapterPosition());
                    itemView.setEnabled(!contains);
                }
            }

            @Override
            public void onClick(View v) {
                // The previous cell is refreshed to drop its bar, while the tapped cell is marked
                // selected directly, without a rebind.
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                v.setSelected(true);
                selectionListener.onDateSelected(dates.get(selectedPosition).date, selectedPosition);
            }
        }
    }

    /**
     * Disbaled dateCells
     *
     * @param disabledIndexes date indexes to disable
     */
    public void disableDates(List<Integer> disabledIndexes) {
        // Ignored before initDatePicker, since the adapter does not exist yet.
        if (adapter != null) {
            disabledDates = disabledIndexes;
            if (dates != null) {
                createDatePickerDialog();
                // When the disabled list is as long as the date list, the left button is disabled
                // and the selection cleared to -1. Because only the sizes are compared, duplicate
                // indexes count toward this.
                if (disabledDates.size() == dates.size()) {
                    enableLeftButton(false);
                    selectedPosition = -1;
                    adapter.notifyItemChanged(selectedPosition);
                } else {
                    enableLeftButton(true);
                }
            } else {
                enableLeftButton(false);
                adapter.notifyItemChanged(selectedPosition);
            }
            if (adapter != null) {
                // Rebinds every cell so each one applies the new disabled list.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Enables le left button.
     *
     * @param enabled if left button is enabled.
     */
    public void enableLeftButton(boolean enabled) {
        if (leftButton != null) {
            leftButton.setEnabled(enabled);
        }
    }
}
