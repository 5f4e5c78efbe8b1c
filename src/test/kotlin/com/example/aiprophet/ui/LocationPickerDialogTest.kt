/*
 * Drives the location dialog and the parser behind it under Robolectric. The first test shows the
 * dialog on a bare AppCompat activity and picks a province, a city and a district in that order
 * through the three lists. It then checks that confirm stays disabled until the district is
 * chosen, that the listener gets one LocationSelection and that the dialog is removed. The second
 * test clears the parser's cached province list and shows that a failed asset read gives an empty
 * list and is not cached, and that names must match in full.
 */
package com.example.aiprophet.ui

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.aiprophet.R
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.settle
import com.example.aiprophet.util.LocationDataParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationPickerDialogTest {

    /** Clicks the row of [list] that shows [text], as a tap on it would. */
    private fun pick(list: ListView, text: String) {
        // first throws if no row's item equals text, so a name missing from the data fails the
        // test here rather than at a later assertion.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        // The click goes straight to the list's item-click listener with that position and id, so
        // no row view is needed and null is passed.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        settle()
    }

    @Test
    fun pickProvinceCityDistrictAndConfirm() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on before setup(), because setup() runs onCreate and the theme must be in
        // place before any view is made.
        controller.get().setTheme(R.style.Theme_AIprophet)
        val activity = controller.setup().get()
        var result: LocationSelection? = null
        val dialog = LocationPickerDialog.newInstance()
        dialog.setOnLocationSelectedListener { result = it }
        dialog.show(activity.supportFragmentManager, "location")
        settle()

        val view = dialog.requireView()
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        assertFalse(confirm.isEnabled)
        pick(view.findViewById(R.id.lv_province), "广东省")
        pick(view.findViewById(R.id.lv_city), "广州市")
        // A province and a city alone still leave confirm disabled; only the district pick enables
        // it.
        assertFalse(confirm.isEnabled)
        pick(view.findViewById(R.id.lv_district), "天河区")
        assertEquals("天河区", view.findViewById<TextView>(R.id.tv_district).text.toString())
        assertTrue(confirm.isEnabled)

        confirm.performClick()
        settle()
        assertEquals(LocationSelection("广东省", "广州市", "天河区"), result)
        // Confirm also dismisses the dialog, so no fragment with the tag is left in the manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag("location"))
    }

    @Test
    fun missingAssetGivesEmptyListAndIsRetried_unknownNamesGiveEmptyLists() {
        val context = RuntimeEnvironment.getApplication()
        // Clears the parser's cached provinces by reflection, so a list read by an earlier test in
        // the same process cannot hide the failed read below.
        LocationDataParser::class.java.getDeclaredField("provinces").apply { isAccessible = true }
            .set(LocationDataParser, null)
        val noAssets = object : ContextWrapper(context) {
            // A fresh AssetManager without the app's assets, so reading the location asset fails.
            override fun getAssets(): AssetManager = AssetManager()
        }
        assertEquals(emptyList<Any>(), LocationDataParser.getProvinces(noAssets))

        // The failed read was not cached: the next call reads the real asset.
        assertEquals(31, LocationDataParser.getProvinces(context).size)
        // Names are matched in full: the province without its 省 suffix finds no cities, and the
        // city without 市 on the next line finds no districts.
        assertEquals(emptyList<Any>(), LocationDataParser.getCitiesByProvince(context, "广东"))
        assertEquals(emptyList<Any>(), LocationDataParser.getDistrictsByCity(context, "广东省", "广州"))
    }
}
