/*
 * Supplies the EventDao as a zero-argument function, fetching it from IaaDataBase.getDatabase() on
 * every invoke.
 */
package com.cydelor.iaa.sdk

import com.cydelor.iaa.sdk.database.EventDao
import com.cydelor.iaa.sdk.database.IaaDataBase

object AutoIaaV2ModelEventsDaoLambda : () -> EventDao {
    override fun invoke(): EventDao {
        return IaaDataBase.getDatabase().eventDao()
    }
}
