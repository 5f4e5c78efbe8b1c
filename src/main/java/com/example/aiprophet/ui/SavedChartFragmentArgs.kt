/*
 * Carries the one required chartId argument for the saved-chart screen and converts it to and from
 * a Bundle or a SavedStateHandle under the same "chartId" key. The write and read methods must use
 * matching keys. Both readers throw IllegalArgumentException when the key is absent, so a missing
 * id fails at once instead of falling back to a default.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SavedChartFragmentArgs(
  val chartId: Long
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("chartId", this.chartId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("chartId", this.chartId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SavedChartFragmentArgs {
      bundle.setClassLoader(SavedChartFragmentArgs::class.java.classLoader)
      val __chartId : Long
      if (bundle.containsKey("chartId")) {
        __chartId = bundle.getLong("chartId")
      } else {
        throw IllegalArgumentException("Required argument \"chartId\" is missing and does not have an android:defaultValue")
      }
      return SavedChartFragmentArgs(__chartId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SavedChartFragmentArgs {
      val __chartId : Long?
      if (savedStateHandle.contains("chartId")) {
        __chartId = savedStateHandle["chartId"]
        // A key that is present but holds null also fails, because chartId is a non-null Long.
        if (__chartId == null) {
          throw IllegalArgumentException("Argument \"chartId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"chartId\" is missing and does not have an android:defaultValue")
      }
      return SavedChartFragmentArgs(__chartId)
    }
  }
}
