/*
 * Maps a BaziChart into a ChartEntity row through ChartDao and passes reads and deletes straight
 * to the same DAO. Each of the four pillars is stored as the Chinese text of its stem and its
 * branch. saveChart and updateChart both allow only one chart with the relationship type "本人".
 * Before writing, they look it up with getPersonalChart and throw IllegalStateException instead of
 * writing when one is found.
 */
package com.example.aiprophet.data

import com.example.aiprophet.model.BaziChart
import kotlinx.coroutines.flow.Flow

class ChartRepository(
    private val chartDao: ChartDao
) {
    /**
     * Taken once, when the repository is built; collectors get whatever this DAO Flow emits.
     */
    val allCharts: Flow<List<ChartEntity>> = chartDao.getAllCharts()
    
    /**
     * Returns the value of chartDao.insert. The default "其他" skips the personal-chart check.
     * birthDateTime is stored through toString() and gender by its enum name.
     */
    suspend fun saveChart(chart: BaziChart, name: String, relationshipType: String = "其他"): Long {
        // 如果要设置为本人命盘，检查是否已存在
        if (relationshipType == "本人") {
            val existingPersonalChart = chartDao.getPersonalChart()
            if (existingPersonalChart != null) {
                throw IllegalStateException("已存在本人命盘，每个用户只能有一个本人命盘")
            }
        }
        
        val chartEntity = ChartEntity(
            name = name,
            birthDateTimeStr = chart.birthDateTime.toString(),
            genderStr = chart.gender.name,
            lunarDate = chart.lunarDate,
            birthPlace = chart.birthPlace,
            yearStem = chart.yearPillar.stem.chinese,
            yearBranch = chart.yearPillar.branch.chinese,
            monthStem = chart.monthPillar.stem.chinese,
            monthBranch = chart.monthPillar.branch.chinese,
            dayStem = chart.dayPillar.stem.chinese,
            dayBranch = chart.dayPillar.branch.chinese,
            hourStem = chart.hourPillar.stem.chinese,
            hourBranch = chart.hourPillar.branch.chinese,
            relationshipType = relationshipType
        )
        return chartDao.insert(chartEntity)
    }
    
    /**
     * Returns false without writing when no row has chartId. copy keeps every field of the
     * existing row that is not reassigned here, such as its key.
     */
    suspend fun updateChart(chartId: Long, chart: BaziChart, name: String, relationshipType: String): Boolean {
        // 获取现有的命盘记录
        val existingChart = chartDao.getChartById(chartId) ?: return false
        
        // 如果要更改为本人命盘，检查是否已存在其他本人命盘
        if (relationshipType == "本人" && existingChart.relationshipType != "本人") {
            // Runs only when the type changes to "本人", so a chart already marked "本人" can be
            // updated without throwing.
            val existingPersonalChart = chartDao.getPersonalChart()
            if (existingPersonalChart != null) {
                throw IllegalStateException("已存在本人命盘，每个用户只能有一个本人命盘")
            }
        }
        
        // 更新命盘记录
        val updatedChart = existingChart.copy(
            name = name,
            birthDateTimeStr = chart.birthDateTime.toString(),
            genderStr = chart.gender.name,
            lunarDate = chart.lunarDate,
            birthPlace = chart.birthPlace,
            yearStem = chart.yearPillar.stem.chinese,
            yearBranch = chart.yearPillar.branch.chinese,
            monthStem = chart.monthPillar.stem.chinese,
            monthBranch = chart.monthPillar.branch.chinese,
            dayStem = chart.dayPillar.stem.chinese,
            dayBranch = chart.dayPillar.branch.chinese,
            hourStem = chart.hourPillar.stem.chinese,
            hourBranch = chart.hourPillar.branch.chinese,
            relationshipType = relationshipType
        )
        
        chartDao.update(updatedChart)
        return true
    }
    
    suspend fun deleteChart(chart: ChartEntity) {
        chartDao.delete(chart)
    }
    
    suspend fun getChartById(id: Long): ChartEntity? {
        return chartDao.getChartById(id)
    }
    
    suspend fun deleteAllCharts() {
        chartDao.deleteAllCharts()
    }
}
