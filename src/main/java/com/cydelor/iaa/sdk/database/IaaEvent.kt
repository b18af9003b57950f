/*
 * A base entity with a required primary key eventKey and a nullable value.
 */
package com.cydelor.iaa.sdk.database

import androidx.room.PrimaryKey

open class IaaEvent {
    @PrimaryKey
    lateinit var eventKey: String
    var value: String? = null
}
