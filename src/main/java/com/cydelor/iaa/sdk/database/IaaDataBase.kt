/*
 * Builds one Room database over iaadb.db holding EventEntity rows, created on the first
 * getDatabase call with the context stored by IaaInitializer. The schema is version 2. A version-1
 * file is upgraded by creating table_iaa_events, and an upgrade with no matching migration drops
 * and recreates the tables.
 */
package com.cydelor.iaa.sdk.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.common.IaaInitializer

@Database(
    entities = [EventEntity::class],
    exportSchema = false,
    version = 2,
)
abstract class IaaDataBase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    abstract fun recordDao(): RecordDao

    companion object {
        @Volatile
        private var instance: IaaDataBase? = null

        /**
         * Throws if IaaInitializer.init has not run before the first database build.
         */
        private val context by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            IaaInitializer.appContext!!
        }

        fun getDatabase(): IaaDataBase {
            // The volatile field lets later calls skip the lock, and the second check inside the
            // lock stops two threads from building separate instances.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase().also { instance = it }
            }
        }

        private fun buildDatabase(): IaaDataBase {
            return Room.databaseBuilder(context.applicationContext, IaaDataBase::class.java, "iaadb.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .addMigrations(MIGRATION_1_2)
                .build()
        }


        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(_db: SupportSQLiteDatabase) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_iaa_events` (`eventKey` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`eventKey`))")
            }
        }
    }


    override fun endTransaction() {
        LogUtil.log("IaaDataBase", "endTransaction")
        // 不调用父类实现，只对可写数据库操作
        openHelper.writableDatabase.endTransaction()
    }

}
