/*
 * Holds one Long navigation argument, chartId, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "chartId". Both readers fall back to -1L when the key is absent,
 * and the SavedStateHandle reader rejects a stored null.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AiAssistantFragmentArgs(
  val chartId: Long = -1L
) : NavArgs {
  /**
   * Always writes chartId, including the -1L default, so fromBundle reads back the same value.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("chartId", this.chartId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("chartId", this.chartId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AiAssistantFragmentArgs {
      bundle.setClassLoader(AiAssistantFragmentArgs::class.java.classLoader)
      val __chartId : Long
      if (bundle.containsKey("chartId")) {
        __chartId = bundle.getLong("chartId")
      } else {
        __chartId = -1L
      }
      return AiAssistantFragmentArgs(__chartId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AiAssistantFragmentArgs {
      val __chartId : Long?
      if (savedStateHandle.contains("chartId")) {
        __chartId = savedStateHandle["chartId"]
        // The key can be present while holding null, and a null cannot build these args, so it
        // throws instead of defaulting.
        if (__chartId == null) {
          throw IllegalArgumentException("Argument \"chartId\" of type long does not support null values")
        }
      } else {
        __chartId = -1L
      }
      return AiAssistantFragmentArgs(__chartId)
    }
  }
}
