/*
 * Backs an autocomplete dropdown of hashtags. The filter always searches the full copy taken at
 * construction and replaces the adapter's shown items with the matches. getView renders each shown
 * tag's text as HTML into a reused or newly inflated row.
 */
package br.com.dortetia.whereismymoney.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import br.com.dortetia.whereismymoney.R
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.extensions.asHtml
import br.com.dortetia.whereismymoney.extensions.tlc

/**
 * Custom adapter for hashtags
 */
class HashtagAdapter(
    context: Context,
    val list: List<Hashtag>
) : ArrayAdapter<Hashtag>(context, 0, list) {

    // Own copy, so that clearing the adapter while filtering keeps every hashtag
    private val listFull: List<Hashtag> = list.toList()

    /**
     * The same filter instance is returned on every call.
     */
    override fun getFilter(): Filter {
        return myFilter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused, and a new one is inflated only when none is given.
        val listItemView = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.autocomplete_view, parent, false
        )
        val textView = listItemView.findViewById<TextView>(R.id.autocomplete_description)

        // Get the data item for position
        val item: Hashtag? = getItem(position)

        if (item != null && textView != null) {
            textView.text = item.tag.asHtml()
        }

        return listItemView!!
    }

    private val myFilter = object : Filter() {
        // Picking a suggestion inserts the hashtag's raw tag text.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as Hashtag).tag
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            val suggestions: MutableList<Hashtag> = mutableListOf()
            // A null or empty constraint suggests every hashtag.
            if (constraint == null || constraint.isEmpty()) {
                suggestions.addAll(listFull)
            } else {
                // The typed text goes through tlc and is trimmed, and each tag goes through tlc
                // too. A tag is kept when it contains that pattern, so typing " fo" matches on
                // "fo".
                val filterPattern = constraint.toString().tlc().trim()
                for (item in listFull) {
                    if (item.tag.tlc().contains(filterPattern)) {
                        suggestions.add(item)
                    }
                }
            }
            filterResults.values = suggestions
            filterResults.count = suggestions.size
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The shown items are cleared and refilled with the matches, then the view is told to
            // redraw.
            clear()
            addAll(results?.values as MutableList<Hashtag>)
            notifyDataSetChanged()
        }
    }
}
