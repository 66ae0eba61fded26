/*
 * Converts network address and tenant models into their short forms, and turns a full tenant back
 * into the plain tenant model, copying only the fields each target type holds.
 */
package kz.mirevel.bureau.ext

import kz.mirevel.bureau.core.network.model.ApiAddress
import kz.mirevel.bureau.core.network.model.ApiAddressFull
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ApiTenantFull
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.core.network.model.ShortTenant

fun ApiAddress.toShort() = ShortAddress(
    id = id,
    name = name,
    objectId = objectId
)

/**
 * The full address nests its object, so the short form takes the object id from that nested value.
 */
fun ApiAddressFull.toShort() = ShortAddress(
    id = id,
    name = name,
    objectId = `object`.id
)

fun ApiTenant.toShort() = ShortTenant(
    id = id,
    name = name
)

fun ApiTenantFull.toTenant() = ApiTenant(
    id = id,
    name = name,
    phone = phone,
    email = email,
    isBlocked = isBlocked,
    groups = groups
)
