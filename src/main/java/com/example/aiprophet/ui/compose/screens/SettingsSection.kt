/*
 * Draws a white rounded card with two tappable rows, about and logout, separated by a divider.
 * SettingsRow builds each row from a drawable id, a title and a click callback. The callbacks go
 * straight through, so the caller decides what each tap does.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.aiprophet.R
import com.example.aiprophet.ui.theme.AIProphetColors

// Settings rows of the profile page: about and logout
@Composable
fun SettingsSection(
    onAboutClick: () -> Unit,
    onLogoutClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        Column {
            SettingsRow(R.drawable.ic_info, "关于我们", onAboutClick)
            // The divider uses bgMain, the page background, so it reads as a thin gap between the
            // two rows.
            HorizontalDivider(color = AIProphetColors.bgMain)
            SettingsRow(R.drawable.ic_logout, "退出登录", onLogoutClick)
        }
    }
}

@Composable
private fun SettingsRow(icon: Int, title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the tap area covers the whole padded row, not just the
    // icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icons carry a null content description, so the title is the row's only text for
        // accessibility services.
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the title take all free width, which pushes the arrow icon to the right
        // edge of the row.
        Text(title, color = AIProphetColors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Image(painter = painterResource(R.drawable.ic_arrow_right), contentDescription = null, modifier = Modifier.size(16.dp))
    }
}
