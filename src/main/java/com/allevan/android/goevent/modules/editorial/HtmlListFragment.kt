/*
 * Builds a searchable list of text entries from a delimited structure string held by GOTextManager
 * and opens a settings screen, an about screen or a web content screen for the tapped entry.
 * onCreateView calls prepareHtmlList to fill allItems, then copies it into filteredItems, which is
 * the exact list the adapter wraps. Typing in the search field runs filter, which rewrites
 * filteredItems in place and notifies the adapter. The adapter's DataSetObserver then swaps
 * between the list and the empty view. The adapter must exist before onViewCreated attaches it, so
 * onCreateView has to run first.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment
import com.allevan.android.goevent.goframework.widget.GOListViewCell
import com.allevan.android.goevent.modules.base.settings.SettingsActivity

import java.util.Locale

/**
 * The fragment is its own item click listener, so a tap on any row reaches onItemClick.
 */
class HtmlListFragment : GOFragment(), AdapterView.OnItemClickListener {

    /**
     * A null section means the row never starts a header group; type holds the numeric text id
     * used both for lookups and for choosing where a tap leads.
     */
    private class Item(val section: String?, val title: String, val type: Int)
    /**
     * The adapter keeps a reference to the list it is given, so any change made to that list in
     * place shows up after notifyDataSetChanged.
     */
    private class ItemAdapter(context: Context, items: List<Item>) : ArrayAdapter<Item>(context, 0, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val cell: GOListViewCell
            if (convertView == null) {
                cell = GOListViewCell(context)
                cell.setSize(GOListViewCell.CellSize.ExtraSmall)
                cell.setDividerVisible(true)
            } else {
                cell = convertView as GOListViewCell
            }

            val item = getItem(position)
            var displaySection = true

            // A header is shown only on the first row, or where the section differs from the
            // previous row's section. For sections A, A, B, headers appear on rows 0 and 2. A null
            // section shows no header on any later row.
            if (position != 0) {
                val previous = getItem(position - 1)
                if (item?.section == null || item?.section == previous?.section) {
                    displaySection = false
                }
            }

            // The divider is hidden on rows that show a header.
            cell.setDividerVisible(!displaySection)
            cell.setHeader(if (displaySection && item != null) item.section else null)
            cell.setTitle(if (item != null) item.title else null)

            return cell
        }

    }

    private var adapter: ItemAdapter? = null

    override fun getMetricsViewName(): String {
            if (arguments == null) {
                return "NO_ANALYTICS"
            } else {
                // When the key is absent, the id is -1. List id 3 gives "/schedule/htmllist/3".
                val id = arguments?.getInt(ARGS_LIST_ID, -1)
                return String.format(Locale.US, "/schedule/htmllist/%s", id)
            }
        }

    private var allItems = ArrayList<Item>()
    /**
     * filteredItems backs the adapter and must only be changed in place, never reassigned, or the
     * adapter would keep showing the old list.
     */
    private var filteredItems = ArrayList<Item>()

    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            // This runs on each notifyDataSetChanged from filter, so an empty search result shows
            // the empty view instead of the list.
            updateEmptyState(adapter?.isEmpty ?: false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.go_list_with_search, container, false)

        prepareHtmlList()
        // Copies the full list so the first display is unfiltered.
        filteredItems.clear()
        filteredItems.addAll(allItems)
        activity?.let { adapter = ItemAdapter(it, filteredItems) }

        // This registration is paired with the unregister call in onDestroy.
        adapter?.registerDataSetObserver(dataSetObserver)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listView = view.findViewById(android.R.id.list) as ListView?
        if (listView != null) {
            GOColorManager.from(context).removeDefaultListSeparatorColor(listView)
            listView.onItemClickListener = this
            listView.adapter = adapter
        }

        val statefulView = view.findViewById(R.id.stateful_view) as StatefulView?
        statefulView?.let {
            statefulView.setEmptyTitle(GOTextManager.from(statefulView.context).getString(50704))
            statefulView.setEmptyImageResource("design_general_empty")
            statefulView.setState(667)
            // The empty view starts hidden and only appears once the observer reports an empty
            // adapter.
            statefulView.visibility = View.GONE
        }

        val searchTextView = view.findViewById(R.id.list_search) as TextInputEditText?
        if (searchTextView != null) {
            searchTextView.hint = GOTextManager.from(searchTextView.context).getString(51100)
            searchTextView.setHintTextColor(GOColorManager.from(searchTextView.context).colorNameAsPressedColor("list_cell_text"))

            searchTextView.imeOptions = EditorInfo.IME_ACTION_DONE
            // A config flag decides whether search is offered at all; the listener below is
            // attached either way.
            searchTextView.visibility = if (GOConfigManager.from(searchTextView.context).getBoolean("editorial_search_enabled")) View.VISIBLE else View.GONE
            searchTextView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Every edit filters the whole list again from allItems.
                override fun afterTextChanged(s: Editable) {
                    val filterString = searchTextView.text.toString().toLowerCase(Locale.getDefault())
                    filter(filterString)
                }
            })

            val primaryTextColor = GOColorManager.from(searchTextView.context).getColor("text")
            searchTextView.setTextColor(primaryTextColor)
            // This runs after the pressed-color hint set above, so the hint ends up with the plain
            // text color.
            searchTextView.setHintTextColor(primaryTextColor)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.unregisterDataSetObserver(dataSetObserver)
    }

    /**
     * The list and the empty view are always set to opposite visibilities.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        val listView = view?.findViewById(android.R.id.list) as ListView?
        if (listView != null) {
            listView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

        val statefulView = view?.findViewById(R.id.stateful_view) as StatefulView?
        if (statefulView != null) {
            statefulView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * Entries are separated by ':' and listId picks one, counting from 1. Within an entry, ','
     * separates fields, and the second field holds sections separated by '$'. Each section is
     * either "name|id-id" or just "id-id". For example, with listId 1 and structure
     * "x,Info|10-11$12", ids 10 and 11 are added under "Info" and 12 is added without a section.
     */
    protected fun prepareHtmlList() {
        val listId = arguments?.getInt(ARGS_LIST_ID, -1) ?: -1

        // Each call starts from a fresh list, so calling it again never duplicates items.
        allItems = ArrayList<Item>()

        if (listId != -1) {
            val textManager = GOTextManager.from(context)
            val structure = textManager.getString(20051, 0, context)

            val listsDefinition = structure.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Skips lists whose position is past the end of the structure, leaving allItems empty.
            if (listsDefinition.size > listId - 1) {
                val definition = listsDefinition[listId - 1].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // An entry with no second field adds no items.
                if (definition.size > 1) {
                    val sectionsDefinition = definition[1].split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (sectionsDefinition.isNotEmpty()) {
                        for (sectionDefinition in sectionsDefinition) {
                            val sectionIdsSplit = sectionDefinition.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // Without a '|', the whole section string is read as ids with no
                            // header.
                            if (sectionIdsSplit.size > 1) {
                                val itemIdsString = sectionIdsSplit[1].split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                addItemsFromIds(itemIdsString, sectionIdsSplit[0], allItems)

                            } else {
                                val itemIdsString = sectionIdsSplit[0].split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                addItemsFromIds(itemIdsString, null, allItems)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Ids that don't parse as integers are skipped, and so are ids whose text lookup comes back
     * null or empty. Only the settings id uses the plain lookup, and all other ids use the lookup
     * variant with 5 and the context.
     */
    private fun addItemsFromIds(ss: Array<String>, section: String?, list: ArrayList<Item>) {
        val textManager = GOTextManager.from(context)
        if (ss.isNotEmpty()) {
            for (itemIdString in ss) {
                var id: Int
                try {
                    id = Integer.parseInt(itemIdString)
                } catch (e: Exception) {
                    continue
                }

                var text: String?
                if (id == SETTINGS_ID) {
                    text = textManager.getString(139)
                } else {
                    text = textManager.getString(id, 5, context)
                }

                if (!TextUtils.isEmpty(text)) {
                    list.add(Item(section, text!!, id))
                }
            }
        }
    }

    /**
     * Matching ignores case and checks both the title and the item's body text. The body is
     * fetched with variant 4 and turned into plain text by Html.fromHtml. An empty query restores
     * every item. Each call fetches the body of every item again.
     */
    fun filter(charText: String) {
        val textLowerCase = charText.toLowerCase(Locale.getDefault())
        filteredItems.clear()
        if (textLowerCase.isEmpty()) {
            filteredItems.addAll(allItems)
        } else {
            for (item in allItems) {
                val content = Html.fromHtml(GOTextManager.from(context).getString(item.type, 4, context)).toString()
                if (item.title.toLowerCase(Locale.getDefault()).contains(textLowerCase) || content.toLowerCase(Locale.getDefault()).contains(textLowerCase)) {
                    filteredItems.add(item)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onFragmentInactive() {
        super.onFragmentInactive()

        // Hides the soft keyboard whenever the fragment goes inactive, using whichever view in the
        // activity currently has focus.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity?.getCurrentFocus()
        imm.hideSoftInputFromWindow(view?.getWindowToken(), 0)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Positions refer to filteredItems, so the item reflects the current search.
        val item = adapter?.getItem(position) ?: return

        val bundle = Bundle()
        val destination: Class<out GOFragment>?
        var activityIntent: Intent? = null

        if (item.type == SETTINGS_ID) {
            destination = null
            activityIntent = Intent(context, SettingsActivity::class.java)
            activityIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true)

        } else if (item.type == GOTextManager.from(context).getString(982735).toIntOrNull() ?: 1656) {
            destination = AboutFragment::class.java

        } else {
            // Every other id opens web content, which receives the item's id to load.
            destination = WebContentFragment::class.java
            bundle.putInt("com.allevan.android.goevent.extra.ID", item.type)
        }

        // Exactly one of the two branches below runs, since the settings branch sets destination
        // to null and the others leave activityIntent null.
        if (activityIntent != null) {
            startActivity(activityIntent)
        } else if (destination != null) {
            startFragment(this, destination, bundle)
        }
    }

    companion object {
        const val ARGS_LIST_ID = "com.allevan.android.goevent.extra.LIST_ID"
        /**
         * Items with this id get their title from a different text lookup and open
         * SettingsActivity as a modal instead of a fragment.
         */
        private val SETTINGS_ID = 165
    }
}
