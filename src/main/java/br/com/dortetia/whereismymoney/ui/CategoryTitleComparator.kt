/*
 * Orders elements by their CategoryItem title, casting each compared element first.
 */
package br.com.dortetia.whereismymoney.ui

import br.com.dortetia.whereismymoney.models.CategoryItem

class CategoryTitleComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // An argument that is not a CategoryItem fails the cast with ClassCastException.
        return compareValues((left as CategoryItem).title, (right as CategoryItem).title)
    }
}
