// Stand-in for Groupie's kotlin-android-extensions view holder (com.xwray.groupie.kotlinandroidextensions).
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import kotlinx.android.extensions.LayoutContainer

/** Its containerView lets synthetic view lookups run on the row's root view. */
class GroupieViewHolder(override val containerView: View) :
    com.xwray.groupie.GroupieViewHolder(containerView), LayoutContainer
