/*
 * A segmented radio group whose buttons are built from the GOSortOrderItem entries passed to init.
 * Each button's id is the item's position in that array. Checking a button reports the matching
 * item to the registered SortOrderChangeListener, while setSelectedSortOrder checks a button by
 * the item's title id without reporting. On the first layout after buttons exist, every button
 * gets the size of the one with the longest title plus padding, and onDraw adds a separator line
 * along the bottom edge. Each item carries a SQL sort expression and optional serializable
 * factories for list header checkers and smart index finders.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFontManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class GOSortOrderView extends SegmentedGroup {

    /**
     * Kept in insertion order so onLayout can give every button the shared layout params.
     */
    private ArrayList<RadioButton> buttons;
    /**
     * Maps a title text id to a button id; if two items share a title id, the later one wins.
     */
    private SparseArray<Integer> indexByTitleId;
    /**
     * Keyed by button id, which equals the item's index, so a checked id leads straight to its
     * item.
     */
    private SparseArray<GOSortOrderItem> itemsByIndex;
    private SortOrderChangeListener sortOrderChangeListener;
    /**
     * Created on the first layout that has buttons; once it is non-null, onLayout stops resizing.
     */
    private RadioGroup.LayoutParams buttonLayoutParams = null;
    /**
     * Only a strictly longer title replaces it, so ties keep the earlier index.
     */
    private int widestItemIndex = 0;
    private Paint separatorPaint;

    public GOSortOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTintColor(GOColorManager.from(getContext()).getColor("filterbar_button_selected"), GOColorManager.from(getContext()).getColor("filterbar_text_selected"));
        this.setBackgroundColor(GOColorManager.from(getContext()).getColor("transparent"));
        // A ViewGroup skips onDraw unless this is cleared, and the separator is drawn there.
        this.setWillNotDraw(false);
        this.setGravity(Gravity.CENTER);
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));
        separatorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.sort_order_separator_border_width));
        separatorPaint.setStyle(Paint.Style.STROKE);
    }

    public void init(final GOSortOrderItem ... sortOrders) {

        indexByTitleId = new SparseArray<>(sortOrders.length);
        itemsByIndex = new SparseArray<>(sortOrders.length);
        buttons = new ArrayList<>(sortOrders.length);
        int maxTitleLength = 0;

        for(int i=0; i < sortOrders.length; i++) {
            String title = GOTextManager.from(getContext()).getString(sortOrders[i].mTitleId);

            String contentDescription = GOTextManager.from(getContext()).getString(sortOrders[i].sortOrderId);

            // Length is counted in characters, not pixels. For titles of 4, 9 and 9 characters,
            // index 1 is picked.
            if(title.length() > maxTitleLength){
                widestItemIndex = i;
                maxTitleLength = title.length();
            }

            addButton(sortOrders[i], i, title, contentDescription);
        }

        setOnCheckedChangeListener(checkedChangeListener);

        // Refreshes the segmented styling now that all buttons are children.
        updateBackground();
    }

    public void setSortOrderChangeListener(final SortOrderChangeListener setSortOrderChangeListener) {
        sortOrderChangeListener = setSortOrderChangeListener;
    }

    private void addButton(final GOSortOrderItem sortOrder, final int itemIndex, final String title, final String contentDescription) {

        // Inflating with a null root drops the layout params from the XML, so addView gives the
        // button default params.
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.sort_order_button, null);

        button.setText(title);
        // The button id equals the array position, so RadioGroup's checked id can be used directly
        // as the key into itemsByIndex.
        button.setId(itemIndex);
        button.setContentDescription(contentDescription);
        addView(button);
        indexByTitleId.put(sortOrder.mTitleId, itemIndex);
        buttons.add(button);
        itemsByIndex.append(itemIndex, sortOrder);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(buttonLayoutParams==null && buttons!=null &&  buttons.size()>0) {
            // getChildAt relies on the buttons sitting at their index positions among the
            // children.
            View mostSuitableButton = getChildAt(widestItemIndex);
            // The width is measured from the laid-out widest button; for example, 120 px plus 16
            // px of padding makes every button 136 px wide, at the widest button's height.
            buttonLayoutParams = new RadioGroup.LayoutParams(mostSuitableButton.getWidth() + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding), mostSuitableButton.getHeight());

            Typeface font = GOFontManager.INSTANCE.getResourceFont(getContext(), R.font.app_font);

            for (final RadioButton button : buttons) {
                button.setLayoutParams(buttonLayoutParams);
                // If no app font is found, the buttons keep their default typeface.
                if(font != null) {
                    button.setTypeface(font);
                }
            }
        }
    }

    public void setSelectedSortOrder(final GOSortOrderItem sortOrder) {
        // The listener is detached so that this programmatic check is not reported as a user's
        // choice.
        setOnCheckedChangeListener(null);
        // The item's title id must have been registered by init, since a missing key gives null,
        // which cannot be unboxed to the int that check takes.
        check(indexByTitleId.get(sortOrder.mTitleId));
        setOnCheckedChangeListener(checkedChangeListener);
    }

    public GOSortOrderItem getSelectedSortOrderItem() {
        // With nothing checked the id is -1, and the lookup then returns null.
        return itemsByIndex.get(getCheckedRadioButtonId());
    }

    public int getSortOrderCount() {
        // Returns zero before init has run.
        return itemsByIndex == null ? 0 : itemsByIndex.size();
    }

    /**
     * The line lies on y = getHeight(), so its stroke straddles the bottom edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw the separator
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), separatorPaint);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // Converts the checked button id back to its item through the index map.
            sortOrderChangeListener.onSelectSortOrder(itemsByIndex.get(checkedId));
        }
    };

    /**
     * Serializable; its factory fields use interfaces that extend Serializable, so the whole item
     * can be serialized.
     */
    public static class GOSortOrderItem implements Serializable {

        public final int mTitleId;
        public final String mSqlSortExpression;
        private final SmartIndexFactory smartIndexFactory;
        private HeaderCheckerProvider headerCheckerProvider;
        /**
         * Used as the text id for the button's content description, separate from the visible
         * title.
         */
        private final int sortOrderId;

        public GOSortOrderItem (final int titleId, final int sortOrderId, final String setSqlSortExpression) {
            // Builds an item that has neither a header checker nor a smart index.
            this(titleId, sortOrderId, setSqlSortExpression, null);
        }

        public GOSortOrderItem(final int setTitleId, final int sortOrderId, final String setSqlSortExpression, final HeaderCheckerProvider setHeaderCheckerProvider) {
            this(setTitleId, sortOrderId, setSqlSortExpression, setHeaderCheckerProvider, null);
        }

        public GOSortOrderItem(final int setTitleId, final int setsortOrderId, final String setSqlSortExpression, final HeaderCheckerProvider setHeaderCheckerProvider, final SmartIndexFactory setSmartIndexFactory) {
            mTitleId = setTitleId;
            mSqlSortExpression = setSqlSortExpression;
            headerCheckerProvider = setHeaderCheckerProvider;
            smartIndexFactory = setSmartIndexFactory;
            sortOrderId = setsortOrderId;
        }

        public HeaderChecker<?> getHeaderChecker(final Cursor cursor) {
            // Returns null when no provider was given, and the same holds for the smart index
            // below.
            return headerCheckerProvider != null ? headerCheckerProvider.getHeaderChecker(cursor) : null;
        }

        public SmartIndexFinder<?> getSmartIndexFinder(final Cursor cursor) {
            return smartIndexFactory != null ? smartIndexFactory.createSmartIndex(cursor) : null;
        }
    }

    public interface SortOrderChangeListener {
        void onSelectSortOrder(final GOSortOrderItem sortOrder);
    }

    /**
     * Extends Serializable so that the GOSortOrderItem holding it stays serializable.
     */
    public interface SmartIndexFactory extends Serializable {
        SmartIndexFinder<?> createSmartIndex(final Cursor cursor);
    }

    public interface HeaderCheckerProvider extends Serializable {
        HeaderChecker<?> getHeaderChecker(final Cursor cursor);
    }
}
