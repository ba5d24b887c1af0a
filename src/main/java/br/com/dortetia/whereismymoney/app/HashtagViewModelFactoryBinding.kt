/*
 * Builds a HashtagViewModelFactory for Kodein: invoke resolves the HashtagRepository from the
 * container and hands it to the factory's constructor.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.data.repository.HashtagRepository
import br.com.dortetia.whereismymoney.mvvm.HashtagViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Unlike the DAO and repository bindings, this uses the NoArgBindingKodein context rather than the
 * simple one.
 */
internal object HashtagViewModelFactoryBinding : Function1<NoArgBindingKodein<*>, HashtagViewModelFactory> {
    override fun invoke(kodein: NoArgBindingKodein<*>): HashtagViewModelFactory {
        // A null tag selects the untagged binding.
        val repository: HashtagRepository = kodein.Instance(TT(object :
                TypeReference<HashtagRepository>() {}), null)
        return HashtagViewModelFactory(repository)
    }
}
