/*
 * Draws one day of a horizontal date strip: a month-day label and a week-day label, colored from
 * the color manager, over a pressed-state background. When the cell is selected, a horizontal bar
 * is drawn near the bottom edge. The parent view binds a DateInfo through setDateInfo and toggles
 * the selected and enabled states. The selected flag is stored here and read back in onDraw to
 * decide whether to paint the bar.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

/**
 * A cell of a date picker view. Displays the week and month day of a date, and should work with the
 * {@link GODatePickerView}
 */
public class GODatePickerCell extends LinearLayout
{
    private TextView monthDayText;
    private TextView weekDayText;

    private boolean selected;
    private Paint paint;

    public GODatePickerCell(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The stroke paint is built once and reused on every draw; its stroke width comes from the
        // selector bar width resource.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_selector"));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selector_bar_width));
        paint.setStyle(Paint.Style.STROKE);

        // A LinearLayout skips onDraw by default, so without this the selection bar would never
        // appear.
        setWillNotDraw(false);

        LayoutInflater.from(context).inflate(R.layout.go_date_picker_cell, this);

        monthDayText = (TextView) findViewById(R.id.date_cell_month_day);

        // The month-day label uses the same three color keys as the week-day label, so both labels
        // follow the same state colors.
        monthDayText.setTextColor(
                GOColorManager.from(getContext()).getButtonTextColorStateList(
                        "scheduledatecontainer_text",
                        "scheduledatecontainer_text",
                        "scheduledatecontainer_text_disabled"));

        weekDayText = (TextView) findViewById(R.id.date_cell_week_day);

        weekDayText.setTextColor(
                GOColorManager.from(getContext()).getButtonTextColorStateList(
                        "scheduledatecontainer_text",
                        "scheduledatecontainer_text",
                        "scheduledatecontainer_text_disabled"));

        setBackgroundDrawable(
                GOColorManager.from(getContext()).getStateListColorDrawable(
                        "scheduledatecontainer_background",
                        "scheduledatecontainer_pressed_background",
                        "scheduledatecontainer_background"));
    }

    public void setDateInfo(DateInfo date) {

        // All three strings are upper-cased. The content description uses its own longer format,
        // so accessibility services read a fuller date than the two visible labels show.
        String monthDayStr = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.MMMdd, date.date).toUpperCase();
        String weekDayStr = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEE, date.date).toUpperCase();
        String contentDescription = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, date.date).toUpperCase();

        //Removes the final dot , if it exists, for both month day and week day
        if (monthDayStr.endsWith("."))
            monthDayStr = monthDayStr.substring(0, monthDayStr.length() - 1);

        if (weekDayStr.endsWith("."))
            weekDayStr = weekDayStr.substring(0, weekDayStr.length() - 1);

        monthDayText.setText(monthDayStr);
        weekDayText.setText(weekDayStr);
        setContentDescription(contentDescription);
    }

    /**
     * The flag is kept locally because onDraw reads it to decide whether to paint the bar; the
     * base selected state is not updated, so the cell asks for the redraw itself.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        monthDayText.setSelected(selected);
        weekDayText.setSelected(selected);
        invalidate();
    }

    /**
     * Only clickability and the two labels' enabled state change here; the cell's own enabled flag
     * is left untouched.
     */
    @Override
    public void setEnabled(boolean selected) {
        this.setClickable(selected);
        monthDayText.setEnabled(selected);
        weekDayText.setEnabled(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected) {
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.selector_bar_bottom_margin);

            int cellBarSpacing = getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing);
            int cellBarWidth = getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width);
            // The bar is centered and inset. For example, with a view width of 200, a cell width
            // resource of 120 and a spacing of 10, cellBarX is (200 - 120) / 2 + 10 = 50, so the
            // line runs from x 50 to x 150, raised paddingBottom above the bottom edge.
            int cellBarX = ((getWidth() - cellBarWidth) / 2) + cellBarSpacing;
            canvas.drawLine(cellBarX, getHeight() - paddingBottom, getWidth() - cellBarX, getHeight()
                    - paddingBottom, paint);
        }
    }
}
