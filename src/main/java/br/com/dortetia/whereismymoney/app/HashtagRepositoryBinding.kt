/*
 * Provides the HashtagRepository to Kodein: it resolves the untagged DataManager from the
 * container and returns that manager's hashtag repository instead of building one.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.DataManager
import br.com.dortetia.whereismymoney.data.repository.HashtagRepository

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object HashtagRepositoryBinding : Function1<NoArgSimpleBindingKodein<*>, HashtagRepository> {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): HashtagRepository {
        return kodein.Instance(TT(object : TypeReference<DataManager>() {}), null).hashtagRepository()
    }
}
