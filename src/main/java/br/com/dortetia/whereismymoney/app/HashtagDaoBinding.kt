/*
 * Provides the HashtagDao to Kodein by resolving the database from the container and returning the
 * hashtag DAO it exposes.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.db.WimmDatabase
import br.com.dortetia.whereismymoney.data.db.dao.HashtagDao

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object HashtagDaoBinding : Function1<NoArgSimpleBindingKodein<*>, HashtagDao> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): HashtagDao {
        // Passing null as the tag resolves the untagged database.
        val db: WimmDatabase = kodein.Instance(TT(object
            : TypeReference<WimmDatabase>() {}), null)
        return db.hashtagDao()
    }
}
