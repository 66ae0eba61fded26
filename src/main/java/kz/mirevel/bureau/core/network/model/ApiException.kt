/*
 * Unchecked exception that carries only a message string, with no cause or extra fields.
 */
package kz.mirevel.bureau.core.network.model

class ApiException(message: String) : RuntimeException(message)
