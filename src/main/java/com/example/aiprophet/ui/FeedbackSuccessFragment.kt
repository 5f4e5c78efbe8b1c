/*
 * Draws a static thank-you page after feedback is sent: a centered column with an image, a
 * heading, a short note and one button that leaves the page. It reads no arguments and keeps no
 * state, so recreating it redraws the same content.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.R
import com.example.aiprophet.ui.theme.AIProphetTheme

/**
 * 反馈提交成功后的感谢页
 */
class FeedbackSuccessFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AIProphetTheme {
                    // fillMaxSize with a centered arrangement and centered alignment places the
                    // whole group in the middle of the screen. The background comes before
                    // padding, so the 24 dp margin is tinted too.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFFF9F6F6))
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // A null contentDescription marks the image as decorative, so
                        // accessibility services skip it and read only the texts.
                        Image(
                            painter = painterResource(R.drawable.thank2x),
                            contentDescription = null,
                            modifier = Modifier.size(120.dp)
                        )
                        // The spacers set the vertical spacing: 16 dp after the image, 8 dp
                        // between heading and note, and 24 dp before the button.
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("感谢您的反馈！", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("我们已收到您的反馈，会尽快处理", color = Color(0xFF666666))
                        Spacer(modifier = Modifier.height(24.dp))
                        // navigateUp pops this destination; where the user lands depends on the
                        // back stack built by the navigation graph.
                        Button(onClick = { findNavController().navigateUp() }) { Text("返回") }
                    }
                }
            }
        }
    }
}
