/*
 * Gives subclasses a base URL fetched from BaseUrlProvider on each read.
 */
package kz.mirevel.bureau.core.network.service

import kz.mirevel.bureau.core.network.BaseUrlProvider

abstract class BaseService {
    val baseUrl: String
        get() = BaseUrlProvider.url
}
