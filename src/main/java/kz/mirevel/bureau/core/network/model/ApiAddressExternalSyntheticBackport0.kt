/*
 * Declares an empty class with no properties, constructor parameters or methods.
 */
package kz.mirevel.bureau.core.network.model

class ApiAddressExternalSyntheticBackport0
