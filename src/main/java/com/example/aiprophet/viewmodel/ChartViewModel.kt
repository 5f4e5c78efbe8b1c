/*
 * Holds the chart currently on screen and the saved chart history, and keeps a copy of that
 * history filtered by a chosen relationship type. The init block builds the repository from the
 * app database, turns its chart stream into LiveData, and attaches one shared observer to both the
 * selected type and the history, so a change to either recomputes the filtered list. Save, update,
 * delete and lookup calls run on the IO dispatcher inside viewModelScope. Their results reach
 * callers through callbacks launched on the Main dispatcher.
 */
package com.example.aiprophet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.model.BaziChart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 命盘ViewModel
 * 
 * 管理当前命盘状态和历史命盘列表
 */
class ChartViewModel(application: Application) : AndroidViewModel(application) {
    
    // 当前排盘结果
    private val _currentChart = MutableLiveData<BaziChart?>()
    val currentChart: LiveData<BaziChart?> = _currentChart
    
    // 筛选关系类型
    private val _selectedRelationshipType = MutableLiveData<String>("所有命盘")
    val selectedRelationshipType: LiveData<String> = _selectedRelationshipType
    
    // 所有关系类型列表
    val relationshipTypes = listOf("所有命盘", "本人", "家人", "朋友", "伴侣", "同学", "同事", "客户", "名人", "其他")
    
    // 当前显示的命盘列表（根据筛选条件更新）
    private val _filteredCharts = MutableLiveData<List<ChartEntity>>()
    val filteredCharts: LiveData<List<ChartEntity>> = _filteredCharts
    
    // 筛选观察者：关系类型或命盘列表变化时更新筛选结果
    private val filterObserver = Observer<Any?> { updateFilteredCharts() }
    
    // 历史命盘列表
    private val repository: ChartRepository
    /**
     * Declared without a value and assigned in init after the repository exists, because it is
     * derived from repository.allCharts.
     */
    val allCharts: LiveData<List<ChartEntity>>
    
    init {
        val database = AppDatabase.getDatabase(application)
        repository = ChartRepository(database.chartDao())
        // asLiveData collects the flow only while the LiveData has an active observer; the
        // observeForever call below keeps it active until onCleared.
        allCharts = repository.allCharts.asLiveData()
        
        // 关系类型改变时，自动筛选命盘
        _selectedRelationshipType.observeForever(filterObserver)
        
        // 当历史命盘列表变化时，也更新筛选结果
        allCharts.observeForever(filterObserver)
    }
    
    // 两个observeForever在ViewModel清除时移除，数据库Flow随之停止
    override fun onCleared() {
        _selectedRelationshipType.removeObserver(filterObserver)
        allCharts.removeObserver(filterObserver)
    }
    
    /**
     * 更新筛选后的命盘列表
     * 未设置关系类型的命盘按“其他”处理
     */
    private fun updateFilteredCharts() {
        // Both values can still be null here, for example before the database flow emits its first
        // list; the fallbacks then produce an empty filtered list.
        val type = _selectedRelationshipType.value ?: "所有命盘"
        val allChartsList = allCharts.value ?: emptyList()
        
        // Setting value must happen on the main thread; this runs from observer callbacks, which
        // LiveData delivers there.
        _filteredCharts.value = if (type == "所有命盘") {
            allChartsList
        } else {
            // Charts whose relationship type is empty count as "其他", so choosing "其他" also
            // shows them.
            allChartsList.filter { (it.relationshipType.takeIf { t -> t.isNotEmpty() } ?: "其他") == type }
        }
    }
    
    /**
     * 设置当前命盘
     */
    fun setCurrentChart(chart: BaziChart) {
        // Uses value rather than postValue, so callers must be on the main thread; the same holds
        // for clearCurrentChart.
        _currentChart.value = chart
    }
    
    /**
     * 清除当前命盘
     */
    fun clearCurrentChart() {
        _currentChart.value = null
    }
    
    /**
     * 保存命盘到数据库
     * @param chart 要保存的命盘
     * @param name 命盘名称
     * @param relationshipType 关系类型（默认：其他）
     * @param onComplete 完成回调
     */
    fun saveChart(chart: BaziChart, name: String, relationshipType: String = "其他", onComplete: (Long, String?) -> Unit) {
        // The nested Main launches are children of this viewModelScope job, so if the view model
        // is cleared first, the callback may never run.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // On failure the callback gets -1 as the id, always paired with a message string,
                // which may be null.
                val id = repository.saveChart(chart, name, relationshipType)
                // 将结果切换回主线程
                launch(Dispatchers.Main) {
                    onComplete(id, null)
                }
            } catch (e: IllegalStateException) {
                // 只传递错误信息
                launch(Dispatchers.Main) {
                    // An IllegalStateException's message is passed unchanged and may be null; any
                    // other exception is prefixed, so a message "disk full" becomes "保存失败：disk
                    // full".
                    onComplete(-1, e.message)
                }
            } catch (e: Exception) {
                // 其他未预期的错误
                launch(Dispatchers.Main) {
                    onComplete(-1, "保存失败：${e.message}")
                }
            }
        }
    }
    
    /**
     * 设置筛选的关系类型
     */
    fun setRelationshipType(type: String) {
        // LiveData dispatches even when the value is unchanged, so choosing the same type again
        // still recomputes the filtered list.
        _selectedRelationshipType.value = type
    }
    
    /**
     * 更新命盘（名称和关系类型）
     */
    fun updateChart(
        chartId: Long,
        chart: BaziChart,
        name: String,
        relationshipType: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val success = repository.updateChart(chartId, chart, name, relationshipType)
                // 将结果切换回主线程
                launch(Dispatchers.Main) {
                    // A false result from the repository arrives as (false, null), without a
                    // message.
                    onComplete(success, null)
                }
            } catch (e: IllegalStateException) {
                // 只传递错误信息
                launch(Dispatchers.Main) {
                    onComplete(false, e.message)
                }
            } catch (e: Exception) {
                // 其他未预期的错误
                launch(Dispatchers.Main) {
                    onComplete(false, "更新失败：${e.message}")
                }
            }
        }
    }
    
    /**
     * 删除命盘
     */
    fun deleteChart(chart: ChartEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The caller gets no result or error report from this overload.
            repository.deleteChart(chart)
        }
    }
    
    /**
     * 根据ID删除命盘
     * @param chartId 命盘ID
     * @param onComplete 删除完成回调（true表示删除成功，false表示失败）
     */
    fun deleteChart(chartId: Long, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The entity is fetched first because repository.deleteChart takes an entity; an
                // unknown id reports false without deleting anything.
                val chart = repository.getChartById(chartId)
                if (chart != null) {
                    repository.deleteChart(chart)
                    // 将结果切换回主线程
                    launch(Dispatchers.Main) {
                        onComplete(true)
                    }
                } else {
                    launch(Dispatchers.Main) {
                        onComplete(false)
                    }
                }
            } catch (e: Exception) {
                // Any exception, whether from the lookup or from the delete, reports false without
                // details.
                launch(Dispatchers.Main) {
                    onComplete(false)
                }
            }
        }
    }
    
    /**
     * 根据ID获取命盘
     */
    fun getChartById(id: Long, onComplete: (ChartEntity?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val chart = repository.getChartById(id)
            // 将结果切换回主线程
            launch(Dispatchers.Main) {
                // The callback receives whatever the repository returns for this id, including
                // null.
                onComplete(chart)
            }
        }
    }
    
    /**
     * 删除所有命盘
     */
    fun deleteAllCharts() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAllCharts()
        }
    }
}
