/*
 * Derives hashtag records from expense descriptions, keeps them in the repository, and caches the
 * full list for observers. insertAll, upsert and exportData call the repository on the caller's
 * thread. fetchAll and deleteAll run on a background IO scope. fetchAll refills allHashtags before
 * it posts true to onAfterFetchAll, so observers should read the list only after that signal.
 */
package br.com.dortetia.whereismymoney.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.dortetia.whereismymoney.data.db.entity.Expense
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag
import br.com.dortetia.whereismymoney.data.repository.HashtagRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HashtagViewModel(private val repository: HashtagRepository) : ViewModel() {

    /**
     * Work launched here runs on the IO dispatcher, and the returned Job lets callers wait for it
     * or cancel it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Filled only by fetchAll, from a background thread.
     */
    var allHashtags: MutableList<Hashtag> = mutableListOf()
    var onAfterFetchAll = MutableLiveData(false)

    fun insertAll(list: List<Expense>) {
        list.forEach {
            val hashtags = mutableListOf<String>()
            // A description containing '#' is split on single spaces, and every word becomes a tag
            // whether or not it has '#'. For example, "lunch #work" gives "lunch" and "#work".
            // Otherwise the whole description is one tag.
            if (it.description.contains("#")) {
                it.description.split(" ").forEach { tag -> hashtags.add(tag) }
            } else {
                hashtags.add(it.description)
            }

            // A tag is upserted only when repository.fetch returns null for it.
            hashtags.forEach { ht ->
                if (repository.fetch(ht) == null) {
                    val hashtag = Hashtag(ht)
                    repository.upsert(hashtag)
                }
            }
        }
    }

    fun upsert(hashtag: Hashtag) {
        repository.upsert(hashtag)
    }

    fun fetchAll(): Job = scope.launch {
        // When fetchAll returns null, the cache is left as it is and no signal is posted.
        repository.fetchAll()?.let { value ->
            allHashtags.clear()
            allHashtags.addAll(value)
            onAfterFetchAll.postValue(true)
        }
    }

    fun deleteAll(): Job = scope.launch {
        repository.deleteAll()
    }

    /**
     * Starts with four newlines and adds one INSERT per stored hashtag. For example, the tag it's
     * is written as ('it''s').
     */
    fun exportData(): String {
        var script = "\n\n\n\n"
        repository.fetchAll()?.forEach {
            // quotes are doubled so a tag cannot break out of the SQL literal
            script += "\nINSERT INTO hashtag_table (has_tag) VALUES " +
                    "('${it.tag.replace("'", "''")}');"
        }
        return script
    }
}
