/*
 * Shows a filter's choices as a tappable list and hands the chosen one back to the calling
 * activity. The GOFilterList comes in through the fragment arguments, and FilterAdapter binds its
 * items. Each ViewHolder marks the row matching the list's current item with bold text and a
 * checkmark. Tapping a row stores that item as the current one on the same list object, returns
 * the list in the result intent with RESULT_OK and finishes the activity.
 */
package com.allevan.android.goevent.goframework.filter

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.widget.recycler.CellDividerItemDecoration
import com.allevan.android.goevent.root.mobile.menubar.MenuBar
import java.io.Serializable

class GOFilterPickerFragment : GOFragment() {

    /**
     * Read from the arguments in onCreateView and shared with every row, which reads and writes
     * its currentItem.
     */
    private var filterList: GOFilterList? = null
    /**
     * When true, color swatches stay hidden even for rows without an image.
     */
    private var colorViewDisabled: Boolean = false

    override fun getMetricsViewName(): String = "NO_ANALYTICS"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        filterList = arguments?.getSerializable(ARGS_FILTER_LIST) as GOFilterList
        // A missing color flag in the arguments falls back to showing swatches.
        colorViewDisabled = arguments?.getBoolean(ARGS_NO_COLOR_VIEW, false) ?: false

        val recyclerView = RecyclerView(activity!!)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(CellDividerItemDecoration(context))

        // Without a filter list no adapter is set, and the list stays empty.
        filterList?.let {
            recyclerView.adapter = FilterAdapter(it.items)
        }

        activity?.title = filterList?.longTitle

        // The menu bar's center view is cast to TextView so its title color can follow the pressed
        // state of "menubar_global".
        val centerView = menuBar?.centerView as TextView
        centerView.setTextColor(GOColorManager.from(context).getColorStateListWithPressedColor("menubar_global"))
        displayDefaultLogoInMenubar = false
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class FilterAdapter(private val items: List<GOFilterPickerItem>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.go_filter_picker_item, parent, false)
            view.isClickable = true
            // Each row gets a pressed-state background, so a touch shows feedback before the click
            // finishes the activity.
            GCViewUtils.setBackground(view, GOColorManager.from(context).getStateListColorDrawable("transparent", "list_cell_pressed") as Drawable)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: FilterAdapter.ViewHolder, position: Int) {
            holder.setTagItem(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var colorView: View
            var textView: TextView
            var imageView: ImageView

            init {
                colorView = itemView.findViewById<View>(R.id.go_filter_picker_color)!!
                textView = itemView.findViewById<TextView>(R.id.go_filter_picker_text) as TextView
                textView.setTextColor(GOColorManager.from(context).getColorStateList("text"))
                imageView = itemView.findViewById<ImageView>(R.id.go_filter_picker_image) as ImageView
                val drawable = resources.getDrawable(R.drawable.round_shape)
                GCViewUtils.setBackground(imageView, drawable)

                // adapterPosition is read at click time, so the item matches the row's current
                // binding rather than the one from creation.
                view.setOnClickListener { view ->
                    val intent = Intent()
                    val item = items[adapterPosition]
                    filterList?.currentItem = item
                    // The whole list is returned, not just the item, so the caller gets the
                    // updated currentItem inside the same object.
                    intent.putExtra(ARGS_FILTER_LIST, filterList as Serializable?)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            }

            /**
             * Both the image and the swatch are hidden first because holders are reused. An item
             * then shows its image if it has one, or otherwise its color swatch unless
             * colorViewDisabled is set. A null item is the row whose label comes from text id
             * 51300, with swatch color 0.
             */
            fun setTagItem(item: GOFilterPickerItem?) {
                imageView.visibility = View.GONE
                colorView.visibility = View.GONE
                if (item != null) {
                    if (item.getImageDrawable(context) != null) {
                        imageView.visibility = View.VISIBLE
                        imageView.setImageDrawable(item.getImageDrawable(context) as Drawable)
                    } else {
                        colorView.visibility = if (colorViewDisabled) View.GONE else View.VISIBLE
                    }
                    textView.text = item.text
                    // The swatch fill is set even when the swatch is hidden.
                    val background = colorView.background
                    (background as GradientDrawable).setColor(item.getColor())
                } else {
                    textView.text = GOTextManager.from(context).getString(51300)
                    colorView.visibility = if (colorViewDisabled) View.GONE else View.VISIBLE
                    val background = colorView.background
                    (background as GradientDrawable).setColor(0)
                }
                val currentItem = filterList?.currentItem
                // A row counts as selected when both it and currentItem are null, or when both
                // exist with equal ids.
                if ((item == null && currentItem == null)
                        || item != null && currentItem != null && currentItem.id == item.id) {
                    textView.typeface = Typeface.create(textView.typeface, Typeface.BOLD)
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            GOImageManager.from(context).getImageDrawable("filterpicker_checkmark"), null)
                    // Index 2 is the end drawable just set, which is tinted with the list text
                    // color.
                    textView.compoundDrawables[2].setColorFilter(GOColorManager.from(context).getColor("list_cell_text"), PorterDuff.Mode.SRC_ATOP)
                } else {
                    textView.typeface = Typeface.create(textView.typeface, Typeface.NORMAL)
                    // Passing 0 for every resource id removes the checkmark left over from an
                    // earlier binding.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }
    }

    companion object {
        const val ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"
        const val ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW"
        const val REQUEST_CODE_FILTER_SELECTOR = 99
    }
}
