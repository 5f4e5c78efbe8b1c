/*
 * Holds the screen state for comparing two saved birth charts from the local database and running
 * a compatibility analysis on them. The UI picks chart A and chart B, and each change clears any
 * earlier result. performCompatibilityAnalysis checks the pair and turns each stored entity into a
 * BaziChart by matching its stored stem and branch text against the enum values. It then passes
 * both charts to BaziCompatibilityAnalyzer and wraps the outcome with each chart's id, name,
 * gender and relationship type. Result, loading and error are exposed as LiveData written through
 * value, so these methods must be called on the main thread.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziPillar
import com.example.aiprophet.model.ChartInfo
import com.example.aiprophet.model.CompatibilityAnalysis
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.PillarType
import com.example.aiprophet.util.BaziCompatibilityAnalyzer
import java.time.LocalDateTime
import kotlinx.coroutines.launch

class CompatibilityViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * The DAO comes from the database built from the application, and allCharts below converts the
     * repository's stream with asLiveData, so the list updates while it is observed.
     */
    private val chartDao = AppDatabase.getDatabase(application).chartDao()
    private val repository = ChartRepository(chartDao)
    
    // 所有保存的命盘列表
    val allCharts = repository.allCharts.asLiveData()
    
    // 选中的命盘A和B
    private val _selectedChart1 = MutableLiveData<ChartEntity?>()
    val selectedChart1: LiveData<ChartEntity?> = _selectedChart1
    
    private val _selectedChart2 = MutableLiveData<ChartEntity?>()
    val selectedChart2: LiveData<ChartEntity?> = _selectedChart2
    
    // 合盘分析结果
    private val _analysisResult = MutableLiveData<CompatibilityAnalysis?>()
    val analysisResult: LiveData<CompatibilityAnalysis?> = _analysisResult
    
    // 加载状态
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    // 错误信息
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    // 选择命盘A
    fun selectChart1(chart: ChartEntity?) {
        _selectedChart1.value = chart
        // Clearing the result stops an old analysis from being shown next to a newly picked chart;
        // passing null is allowed and makes a later analysis report the missing-selection error.
        _analysisResult.value = null // 清除之前的分析结果
    }
    
    // 选择命盘B
    fun selectChart2(chart: ChartEntity?) {
        _selectedChart2.value = chart
        _analysisResult.value = null // 清除之前的分析结果
    }
    
    // 交换命盘A和B
    fun swapCharts() {
        // temp keeps chart A before it is overwritten; the result is cleared because it was
        // computed with the old A/B order.
        val temp = _selectedChart1.value
        _selectedChart1.value = _selectedChart2.value
        _selectedChart2.value = temp
        _analysisResult.value = null
    }
    
    // 清空选择
    fun clearSelections() {
        _selectedChart1.value = null
        _selectedChart2.value = null
        _analysisResult.value = null
        // Unlike the select methods, this also clears the error message.
        _error.value = null
    }
    
    // 执行合盘分析
    fun performCompatibilityAnalysis() {
        val chart1 = _selectedChart1.value
        val chart2 = _selectedChart2.value
        
        // These checks run before the coroutine starts, so the error appears at once and isLoading
        // never changes.
        if (chart1 == null || chart2 == null) {
            _error.value = "请选择两个命盘进行合盘分析"
            return
        }
        
        // Charts are compared only by id, so two separate entries with identical birth data still
        // pass.
        if (chart1.id == chart2.id) {
            _error.value = "不能选择同一个命盘进行合盘"
            return
        }
        
        viewModelScope.launch {
            try {
                // The old error is cleared here, so it disappears only once an analysis actually
                // starts.
                _isLoading.value = true
                _error.value = null
                
                // 将ChartEntity转换为BaziChart
                val baziChart1 = convertEntityToBaziChart(chart1)
                // Either conversion can throw for unknown stem or branch text, an unparsable birth
                // time or an unknown gender name; the catch below turns any of these into the
                // error message.
                val baziChart2 = convertEntityToBaziChart(chart2)
                
                // 执行合盘分析
                val result = BaziCompatibilityAnalyzer.analyzeCompatibility(baziChart1, baziChart2)
                
                // 转换为CompatibilityAnalysis
                val analysis = CompatibilityAnalysis(
                    chart1 = ChartInfo(
                        id = chart1.id,
                        name = chart1.name,
                        gender = Gender.valueOf(chart1.genderStr),
                        relationshipType = chart1.relationshipType
                    ),
                    chart2 = ChartInfo(
                        id = chart2.id,
                        name = chart2.name,
                        gender = Gender.valueOf(chart2.genderStr),
                        relationshipType = chart2.relationshipType
                    ),
                    totalScore = result.totalScore,
                    starRating = result.starRating,
                    compatibilityLevel = result.compatibilityLevel,
                    detailedScores = result.details,
                    shishenPair = result.shishenPair,
                    suggestion = result.suggestion,
                    shishenInterpretation = result.shishenInterpretation,
                    wx1 = result.wx1,
                    wx2 = result.wx2,
                    rigan1 = result.rigan1,
                    rigan2 = result.rigan2,
                    shengxiao1 = result.shengxiao1,
                    shengxiao2 = result.shengxiao2
                )
                
                // The result is set only on success; after a failure it keeps its previous value.
                _analysisResult.value = analysis
                
            } catch (e: Exception) {
                _error.value = "合盘分析失败：${e.message}"
            } finally {
                // Loading is reset in finally, so it returns to false after both success and
                // failure.
                _isLoading.value = false
            }
        }
    }
    
    // 清除错误信息
    fun clearError() {
        // LiveData hands its last value to each new observer, so the UI clears the error after
        // showing it to avoid seeing it twice.
        _error.value = null
    }
    
    // 将ChartEntity转换为BaziChart
    private fun convertEntityToBaziChart(entity: ChartEntity): BaziChart {
        // 解析四柱信息
        val yearStem = HeavenlyStem.values().find { it.chinese == entity.yearStem }
            ?: throw IllegalArgumentException("无效的年干: ${entity.yearStem}")
        // Each lookup scans the enum for the entry whose chinese text equals the stored value; the
        // first match wins, and no match throws with the offending text.
        val yearBranch = EarthlyBranch.values().find { it.chinese == entity.yearBranch }
            ?: throw IllegalArgumentException("无效的年支: ${entity.yearBranch}")
        
        val monthStem = HeavenlyStem.values().find { it.chinese == entity.monthStem }
            ?: throw IllegalArgumentException("无效的月干: ${entity.monthStem}")
        val monthBranch = EarthlyBranch.values().find { it.chinese == entity.monthBranch }
            ?: throw IllegalArgumentException("无效的月支: ${entity.monthBranch}")
        
        val dayStem = HeavenlyStem.values().find { it.chinese == entity.dayStem }
            ?: throw IllegalArgumentException("无效的日干: ${entity.dayStem}")
        val dayBranch = EarthlyBranch.values().find { it.chinese == entity.dayBranch }
            ?: throw IllegalArgumentException("无效的日支: ${entity.dayBranch}")
        
        val hourStem = HeavenlyStem.values().find { it.chinese == entity.hourStem }
            ?: throw IllegalArgumentException("无效的时干: ${entity.hourStem}")
        val hourBranch = EarthlyBranch.values().find { it.chinese == entity.hourBranch }
            ?: throw IllegalArgumentException("无效的时支: ${entity.hourBranch}")
        
        // 解析出生时间
        val birthDateTime = LocalDateTime.parse(entity.birthDateTimeStr)
        
        // 解析性别
        val gender = Gender.valueOf(entity.genderStr)
        
        // Each pillar pairs its stem and branch with a PillarType. birthDateTimeStr goes through
        // LocalDateTime.parse, which expects ISO form such as 1990-05-01T08:30. lunarDate and
        // birthPlace are copied unchanged.
        return BaziChart(
            yearPillar = BaziPillar(yearStem, yearBranch, PillarType.YEAR),
            monthPillar = BaziPillar(monthStem, monthBranch, PillarType.MONTH),
            dayPillar = BaziPillar(dayStem, dayBranch, PillarType.DAY),
            hourPillar = BaziPillar(hourStem, hourBranch, PillarType.HOUR),
            birthDateTime = birthDateTime,
            gender = gender,
            lunarDate = entity.lunarDate,
            birthPlace = entity.birthPlace
        )
    }
}
