/*
 * Subclasses Gson's TypeToken so CacheBase is available as a reflectable type.
 */
package br.com.dortetia.whereismymoney.app

import br.com.dortetia.whereismymoney.models.CacheBase
import com.google.gson.reflect.TypeToken

class CacheLoadAllTypeToken : TypeToken<CacheBase>()
