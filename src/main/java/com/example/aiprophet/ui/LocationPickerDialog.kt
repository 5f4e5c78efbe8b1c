/*
 * Shows a three-level province, city and district picker whose lists are filled from
 * LocationDataParser. A click in one list stores that name in the matching selected string,
 * reloads the lists below it and refreshes the tab labels and the confirm button. onViewCreated
 * must call initViews, setupAdapters, loadData and setupClickListeners in that order, because each
 * later step uses the lateinit views and adapters set by the earlier ones. An initial selection
 * arrives as Bundle strings from newInstance and is replayed through the same reload methods.
 * Confirm passes a LocationSelection to the listener only when all three levels are set.
 */
package com.example.aiprophet.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.aiprophet.R
import com.example.aiprophet.model.City
import com.example.aiprophet.model.District
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.model.Province
import com.example.aiprophet.util.LocationDataParser

/**
 * 三级地址选择器对话框
 * 支持省-市-区的树状联动选择
 */
class LocationPickerDialog : DialogFragment() {
    
    companion object {
        /**
         * A Bundle is always attached, even when initialSelection is null, so arguments is
         * non-null in onViewCreated. With no selection the keys are absent and getString falls
         * back to an empty string.
         */
        fun newInstance(initialSelection: LocationSelection? = null): LocationPickerDialog {
            return LocationPickerDialog().apply {
                val args = Bundle()
                if (initialSelection != null) {
                    args.putString("province", initialSelection.province)
                    args.putString("city", initialSelection.city)
                    args.putString("district", initialSelection.district)
                }
                arguments = args
            }
        }
    }
    
    private lateinit var tvProvince: TextView
    private lateinit var tvCity: TextView
    private lateinit var tvDistrict: TextView
    private lateinit var lvProvince: ListView
    private lateinit var lvCity: ListView
    private lateinit var lvDistrict: ListView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    
    /**
     * Each list is in the same order as the names added to its adapter, so a clicked row position
     * indexes the matching object directly.
     */
    private var provinces: List<Province> = emptyList()
    private var currentCities: List<City> = emptyList()
    private var currentDistricts: List<District> = emptyList()
    
    private lateinit var provinceAdapter: ArrayAdapter<String>
    private lateinit var cityAdapter: ArrayAdapter<String>
    private lateinit var districtAdapter: ArrayAdapter<String>
    
    /**
     * An empty string means that level is not chosen yet. updateUI and the confirm handler both
     * test for emptiness.
     */
    private var selectedProvince: String = ""
    private var selectedCity: String = ""
    private var selectedDistrict: String = ""
    
    private var onLocationSelectedListener: ((LocationSelection) -> Unit)? = null
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The default window background is replaced with a transparent one, so only the
            // inflated layout's own background is drawn.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_location_picker, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Views must exist before adapters attach to them, and adapters must exist before loadData
        // fills the province list.
        initViews(view)
        setupAdapters()
        loadData()
        setupClickListeners()
        
        // 设置初始选择（如果有）
        arguments?.let { args ->
            val initialProvince = args.getString("province", "")
            // A missing key yields an empty string rather than null, so the emptiness checks below
            // are enough.
            val initialCity = args.getString("city", "")
            val initialDistrict = args.getString("district", "")
            
            // A city is restored only under a province, and a district only under a city.
            // updateCities runs before updateDistricts because it empties the district list.
            if (initialProvince.isNotEmpty()) {
                selectedProvince = initialProvince
                updateCities()
                
                if (initialCity.isNotEmpty()) {
                    selectedCity = initialCity
                    updateDistricts()
                    
                    if (initialDistrict.isNotEmpty()) {
                        selectedDistrict = initialDistrict
                    }
                }
            }
        }
        
        // One refresh after any restore shows the restored names and enables confirm if all three
        // are present.
        updateUI()
    }
    
    private fun initViews(view: View) {
        tvProvince = view.findViewById(R.id.tv_province)
        tvCity = view.findViewById(R.id.tv_city)
        tvDistrict = view.findViewById(R.id.tv_district)
        lvProvince = view.findViewById(R.id.lv_province)
        lvCity = view.findViewById(R.id.lv_city)
        lvDistrict = view.findViewById(R.id.lv_district)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        tvCancel = view.findViewById(R.id.tv_cancel)
    }
    
    private fun setupAdapters() {
        // The adapters start empty; loadData, updateCities and updateDistricts fill them later.
        provinceAdapter = ArrayAdapter(requireContext(), R.layout.item_location_option)
        cityAdapter = ArrayAdapter(requireContext(), R.layout.item_location_option)
        districtAdapter = ArrayAdapter(requireContext(), R.layout.item_location_option)
        
        lvProvince.adapter = provinceAdapter
        lvCity.adapter = cityAdapter
        lvDistrict.adapter = districtAdapter
        
        // 省份选择监听
        lvProvince.setOnItemClickListener { _, _, position, _ ->
            selectedProvince = provinces[position].name
            selectedCity = ""
            selectedDistrict = ""
            updateCities()
            updateUIWithAnimation()
        }
        
        // 城市选择监听
        lvCity.setOnItemClickListener { _, _, position, _ ->
            selectedCity = currentCities[position].name
            selectedDistrict = ""
            updateDistricts()
            updateUIWithAnimation()
        }
        
        // 区县选择监听
        lvDistrict.setOnItemClickListener { _, _, position, _ ->
            selectedDistrict = currentDistricts[position].name
            updateUIWithAnimation()
        }
    }
    
    private fun loadData() {
        provinces = LocationDataParser.getProvinces(requireContext())
        
        provinceAdapter.clear()
        provinceAdapter.addAll(provinces.map { it.name })
        provinceAdapter.notifyDataSetChanged()
    }
    
    private fun updateCities() {
        // The district list is also emptied here, so districts of the previous city are not left
        // on screen while no city is picked.
        currentCities = LocationDataParser.getCitiesByProvince(requireContext(), selectedProvince)
        cityAdapter.clear()
        cityAdapter.addAll(currentCities.map { it.name })
        cityAdapter.notifyDataSetChanged()
        
        currentDistricts = emptyList()
        districtAdapter.clear()
        districtAdapter.notifyDataSetChanged()
    }
    
    private fun updateDistricts() {
        // Districts are looked up by both province and city names.
        currentDistricts = LocationDataParser.getDistrictsByCity(requireContext(), selectedProvince, selectedCity)
        districtAdapter.clear()
        districtAdapter.addAll(currentDistricts.map { it.name })
        districtAdapter.notifyDataSetChanged()
    }
    
    private fun updateUI() {
        // 更新Tab显示
        tvProvince.text = if (selectedProvince.isEmpty()) "请选择省份" else selectedProvince
        tvCity.text = if (selectedCity.isEmpty()) "请选择城市" else selectedCity
        tvDistrict.text = if (selectedDistrict.isEmpty()) "请选择区县" else selectedDistrict
        
        // 更新Tab选中状态
        updateTabBackground(tvProvince, selectedProvince.isNotEmpty())
        updateTabBackground(tvCity, selectedCity.isNotEmpty())
        updateTabBackground(tvDistrict, selectedDistrict.isNotEmpty())
        
        // 更新确认按钮状态
        val isComplete = selectedProvince.isNotEmpty() && selectedCity.isNotEmpty() && selectedDistrict.isNotEmpty()
        tvConfirm.isEnabled = isComplete
        tvConfirm.alpha = if (isComplete) 1.0f else 0.6f
    }
    
    /**
     * Currently this only delegates to updateUI; the click handlers call it instead of updateUI
     * directly.
     */
    private fun updateUIWithAnimation() {
        updateUI()
    }
    
    /**
     * Selected tabs get the selected drawable with white text; the others get the normal drawable
     * with the secondary text colour.
     */
    private fun updateTabBackground(textView: TextView, isSelected: Boolean) {
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.location_tab_selected)
            textView.setTextColor(requireContext().getColor(R.color.white))
        } else {
            textView.setBackgroundResource(R.drawable.location_tab_normal)
            textView.setTextColor(requireContext().getColor(R.color.textColorSecondary))
        }
    }
    
    private fun setupClickListeners() {
        tvConfirm.setOnClickListener {
            // 只有三级地址都选满才允许回调
            if (selectedProvince.isNotEmpty() && selectedCity.isNotEmpty() && selectedDistrict.isNotEmpty()) {
                val location = LocationSelection(
                    province = selectedProvince,
                    city = selectedCity,
                    district = selectedDistrict
                )
                // If no listener was set, the selection is dropped but the dialog still closes.
                onLocationSelectedListener?.invoke(location)
                dismiss()
            }
        }
        
        tvCancel.setOnClickListener {
            dismiss()
        }
    }
    
    /**
     * The listener is stored only in this field and is not put into arguments, so the host sets it
     * on each instance it shows.
     */
    fun setOnLocationSelectedListener(listener: (LocationSelection) -> Unit) {
        onLocationSelectedListener = listener
    }
}
