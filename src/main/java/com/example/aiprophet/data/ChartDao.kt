/*
 * Gives Room access to the charts table: a Flow for observing the list, suspend calls for single
 * reads and writes, and blocking Sync variants that Room rejects on the main thread.
 */
package com.example.aiprophet.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ChartDao {
    /**
     * Emits a new list whenever the charts table changes, newest first.
     */
    @Query("SELECT * FROM charts ORDER BY createdAt DESC")
    fun getAllCharts(): Flow<List<ChartEntity>>
    
    @Query("SELECT * FROM charts WHERE id = :chartId")
    suspend fun getChartById(chartId: Long): ChartEntity?
    
    @Query("SELECT * FROM charts ORDER BY createdAt DESC")
    fun getAllChartsSync(): List<ChartEntity>
    
    @Query("SELECT * FROM charts WHERE id = :chartId")
    fun getChartByIdSync(chartId: Long): ChartEntity?
    
    @Query("SELECT * FROM charts WHERE relationshipType = '本人' LIMIT 1")
    suspend fun getPersonalChart(): ChartEntity?
    
    @Query("SELECT COUNT(*) FROM charts WHERE relationshipType = :relationshipType")
    suspend fun getChartCountByRelationshipType(relationshipType: String): Int
    
    /**
     * Returns the row id; an id of 0 gets a generated key, while an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(chart: ChartEntity): Long
    
    /**
     * Update and Delete match rows by primary key only.
     */
    @Update
    suspend fun update(chart: ChartEntity)
    
    @Delete
    suspend fun delete(chart: ChartEntity)
    
    @Query("DELETE FROM charts")
    suspend fun deleteAllCharts()
}
