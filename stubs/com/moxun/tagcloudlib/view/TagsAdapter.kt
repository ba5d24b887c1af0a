// Stand-in for the tag cloud adapter (com.moxun.tagcloudlib.view.TagsAdapter): only the members this app uses.
package com.moxun.tagcloudlib.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

abstract class TagsAdapter {

    internal var onDataSetChanged: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun getView(context: Context?, position: Int, parent: ViewGroup?): View

    abstract fun getItem(position: Int): Any?

    abstract fun getPopularity(position: Int): Int

    /** Called with the colour the cloud gives the tag: darker for more popular tags. */
    abstract fun onThemeColorChanged(view: View?, themeColor: Int)

    fun notifyDataSetChanged() {
        onDataSetChanged?.invoke()
    }
}
