/*
 * Builds the top of the profile page from the values passed in; it holds no state, and every input
 * may be null. A 200dp Box layers the background image with a row along its bottom edge holding
 * the avatar, display name, location and an edit button. Below the Box sits the personal chart
 * card, or a hint explaining how to create one. Each null falls back to a default: bundled images,
 * placeholder text, or the hint.
 */
package com.example.aiprophet.ui.compose.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.aiprophet.R
import com.example.aiprophet.data.ChartEntity
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.User
import com.example.aiprophet.ui.compose.components.ChartCard
import com.example.aiprophet.ui.theme.AIProphetColors
import java.io.File

// Profile header: background, avatar, nickname, region, edit button and the personal chart
@Composable
fun ProfileHeaderSection(
    user: User?,
    location: String?,
    personalChart: ChartEntity?,
    onEditClick: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
        ) {
            // 主页背景：用户保存的图片优先，否则默认背景
            if (user?.background != null) {
                AsyncImage(
                    model = File(user.background),
                    contentDescription = "主页背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.zhuyebg),
                    contentDescription = "主页背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Declared after the image so it draws on top of it, and BottomStart pins it to the
            // lower-left edge.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shared by both avatar branches, so a file avatar and a bundled one get the same
                // 72dp circle and white 2dp ring.
                val avatarModifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .border(2.dp, Color.White, CircleShape)
                // Same pattern as the background: a saved file path wins, and otherwise a bundled
                // picture is chosen by gender.
                if (user?.avatar != null) {
                    AsyncImage(
                        model = File(user.avatar),
                        contentDescription = "用户头像",
                        modifier = avatarModifier,
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Only Gender.FEMALE picks touxiangnv; a null user or any other gender gets
                    // touxiangnan.
                    Image(
                        painter = painterResource(
                            if (user?.gender == Gender.FEMALE) R.drawable.touxiangnv else R.drawable.touxiangnan
                        ),
                        contentDescription = "用户头像",
                        modifier = avatarModifier
                    )
                }

                Spacer(Modifier.width(12.dp))

                Column(modifier = Modifier.weight(1f)) {
                    // Falls back step by step: the nickname if set, else phoneNumber, else 未登录,
                    // and a null user gives 未登录 directly; for example, a null nickname with a
                    // phone number present shows the phone number.
                    Text(
                        text = user?.nickname ?: user?.phoneNumber ?: "未登录",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The pin icon is always shown, even before a location is known.
                        Image(
                            painter = painterResource(R.drawable.ic_location),
                            contentDescription = "所在地区",
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        // location stays null while the lookup runs
                        Text(
                            text = location ?: "定位中...",
                            color = Color.White,
                            fontSize = 13.sp
                        )
                    }
                }

                // The button only reports the tap through onEditClick; this composable changes
                // nothing itself.
                OutlinedButton(
                    onClick = onEditClick,
                    shape = RoundedCornerShape(20.dp)
                ) {
                    Text("编辑资料", color = Color.White, fontSize = 13.sp)
                }
            }
        }

        // 本人命盘
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "本人命盘",
                color = AIProphetColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // The card gets no-op click and delete handlers, so tapping it here does nothing and
            // any delete request it raises is ignored.
            if (personalChart != null) {
                ChartCard(chart = personalChart, onItemClick = {}, onDeleteClick = {})
            } else {
                // Shown whenever personalChart is null, as a full-width white rounded panel.
                Text(
                    text = "还没有本人命盘，请在命盘页新建关系为「本人」的命盘",
                    color = AIProphetColors.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(16.dp)
                )
            }
        }
    }
}
