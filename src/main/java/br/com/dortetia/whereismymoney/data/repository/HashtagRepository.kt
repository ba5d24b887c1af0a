/*
 * Declares the hashtag storage operations; fetch returns a nullable Hashtag, so callers must
 * handle a missing tag.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.entity.Hashtag

interface HashtagRepository {
    fun upsert(hashtag: Hashtag)
    fun delete(hashtag: Hashtag)
    fun deleteAll()
    fun fetch(tag: String): Hashtag?
    fun fetchAll(): List<Hashtag>
}
