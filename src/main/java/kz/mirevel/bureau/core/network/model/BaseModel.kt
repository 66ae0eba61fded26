/*
 * Gives the network models a common parent that sets JSON and serialization behaviour.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Jackson skips JSON fields that have no matching property instead of failing; Serializable allows
 * Java serialization of every subclass.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class BaseModel: Serializable
