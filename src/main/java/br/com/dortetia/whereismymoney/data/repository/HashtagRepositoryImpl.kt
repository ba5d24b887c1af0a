/*
 * Implements HashtagRepository by handing each call directly to HashtagDao, adding no checks or
 * logic of its own.
 */
package br.com.dortetia.whereismymoney.data.repository

import br.com.dortetia.whereismymoney.data.db.dao.HashtagDao
import br.com.dortetia.whereismymoney.data.db.entity.Hashtag

class HashtagRepositoryImpl (private val hashtagDao: HashtagDao): HashtagRepository {

    /**
     * Goes straight to the DAO's upsert with no existence check, unlike ExpenseRepositoryImpl,
     * which fetches first.
     */
    override fun upsert(hashtag: Hashtag) {
        hashtagDao.upsert(hashtag)
    }

    override fun delete(hashtag: Hashtag) {
        hashtagDao.delete(hashtag)
    }

    override fun deleteAll() {
        hashtagDao.deleteAll()
    }

    /**
     * A null result from the DAO is passed through unchanged.
     */
    override fun fetch(tag: String): Hashtag? {
        return hashtagDao.fetch(tag)
    }

    override fun fetchAll(): List<Hashtag> {
        return hashtagDao.fetchAll()
    }
}
