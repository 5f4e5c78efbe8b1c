/*
 * Renders a profile editing screen whose values all come from the view model's `uiState` flow;
 * edits go back only through the view model's update calls. The screen stacks four stateless
 * sections (avatar, form, background and buttons) and passes each one plain values and callbacks.
 * Two `GetContent` launchers open the system image picker. Each checks that the returned URI can
 * be opened before storing it. Whether the gender and element dialogs are showing is kept in local
 * remembered flags, and each dialog clears its flag when a choice is made or it is dismissed.
 */
package com.example.aiprophet.ui.compose.screens

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.aiprophet.model.Gender
import com.example.aiprophet.viewmodel.EditProfileViewModel
import java.io.File

/**
 * Entry composable. `onNavigateBack` serves as the cancel action and is also handed to
 * `saveProfile`. The default `viewModel()` gets the instance from the nearest ViewModelStoreOwner,
 * so recompositions reuse the same view model and its state.
 */
@Composable
fun EditProfileScreen(
    onNavigateBack: () -> Unit,
    viewModel: EditProfileViewModel = viewModel()
) {
    // `collectAsState` turns the flow into Compose state, so every emission recomposes this
    // function, and all sections read from the same `uiState` snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // `GetContent` hands back null when the user backs out of the picker, and the `let` then skips
    // the update entirely.
    val avatarPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            try {
                // Opening and closing a stream checks that the URI is readable before it reaches
                // the view model. If it throws, the update on the next line is skipped. A null
                // stream raises nothing, so that URI is still stored.
                context.contentResolver.openInputStream(it)?.close()
                viewModel.updateAvatarUri(it)
            } catch (e: Exception) {
                // On failure the state keeps its previous avatar, and only the message is logged.
                Log.e("EditProfileScreen", "Invalid avatar URI: ${e.message}")
            }
        }
    }
    
    // Separate launcher from the avatar one, because each launcher has a single result callback
    // and this one must route to `updateBackgroundUri`.
    val backgroundPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            try {
                // Same readability probe as for the avatar: an exception skips the update, and a
                // null stream does not.
                context.contentResolver.openInputStream(it)?.close()
                viewModel.updateBackgroundUri(it)
            } catch (e: Exception) {
                Log.e("EditProfileScreen", "Invalid background URI: ${e.message}")
            }
        }
    }
    
    // These flags live in `remember` rather than in the view model, so both start false and reset
    // whenever the screen leaves composition.
    var showGenderDialog by remember { mutableStateOf(false) }
    var showElementDialog by remember { mutableStateOf(false) }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F6F6)),
        contentAlignment = Alignment.TopStart
    ) {
        // The sections are laid out top to bottom in this order, and the `Spacer` below decides
        // where the buttons end up.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // 头像区域
            AvatarSection(
                avatarUri = uiState.avatarUri,
                onAvatarClick = { avatarPickerLauncher.launch("image/*") }
            )
            
            // 表单区域
            FormSection(
                nickname = uiState.nickname,
                gender = uiState.gender,
                elementName = uiState.elementName,
                onNicknameChange = { viewModel.updateNickname(it) },
                onGenderClick = { showGenderDialog = true },
                onElementClick = { showElementDialog = true }
            )
            
            // 背景选择区域
            BackgroundSection(
                backgroundUri = uiState.backgroundUri,
                currentBackgroundPath = uiState.currentBackgroundPath,
                onBackgroundClick = { backgroundPickerLauncher.launch("image/*") }
            )
            
            // `weight(1f)` gives the spacer all the vertical space left after the sections, which
            // pushes the buttons to the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            
            // 底部按钮区域
            BottomButtonsSection(
                onCancelClick = onNavigateBack,
                onSaveClick = { viewModel.saveProfile(onNavigateBack) }
            )
        }
    }
    
    // 性别选择对话框
    if (showGenderDialog) {
        // Composed only while the flag is true. Picking a gender updates the view model and then
        // hides the dialog, while dismissing just hides it with the state unchanged.
        GenderSelectionDialog(
            selectedGender = uiState.gender,
            onGenderSelected = { 
                viewModel.updateGender(it)
                showGenderDialog = false
            },
            onDismiss = { showGenderDialog = false }
        )
    }
    
    // 五行选择对话框
    if (showElementDialog) {
        // Same pattern as the gender dialog: the chosen string goes to `updateElementName` before
        // the flag is cleared.
        ElementSelectionDialog(
            selectedElement = uiState.elementName,
            onElementSelected = { 
                viewModel.updateElementName(it)
                showElementDialog = false
            },
            onDismiss = { showElementDialog = false }
        )
    }
}

/**
 * Shows the chosen avatar, or a person icon when the URI is null. In both cases a plus badge is
 * added and the whole circle calls `onAvatarClick`.
 */
@Composable
private fun AvatarSection(
    avatarUri: Uri?,
    onAvatarClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // `clip` comes before `background` and `clickable`, so the translucent fill and the click
        // ripple are drawn inside the 84dp circle. The white border is drawn separately with the
        // same CircleShape.
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.2f))
                .border(
                    width = 2.dp,
                    color = Color.White,
                    shape = CircleShape
                )
                .clickable { onAvatarClick() },
            contentAlignment = Alignment.Center
        ) {
            // Both cache keys end in `System.currentTimeMillis()`, so every time this request is
            // built it gets a key not seen before. For example, the same URI built at times 1000
            // and 1005 produces keys ending `_1000` and `_1005`, so an earlier cached entry is
            // never matched.
            if (avatarUri != null) {
                // 使用Coil加载头像，添加时间戳防止缓存
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(avatarUri)
                        .memoryCacheKey("avatar_edit_${avatarUri.hashCode()}_${System.currentTimeMillis()}")
                        .diskCacheKey("avatar_edit_${avatarUri.hashCode()}_${System.currentTimeMillis()}")
                        .build(),
                    contentDescription = "用户头像",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                
                // 右下角的加号图标
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The 28dp badge minus 4dp padding on each side leaves exactly 20dp, which
                    // this icon fills.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "更换头像",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Gray
                    )
                }
            } else {
                // Placeholder shown when no avatar URI exists yet. It gets the same badge as above
                // but a different content description.
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = "用户头像",
                    modifier = Modifier.size(40.dp),
                    tint = Color.Gray
                )
                
                // 右下角的加号图标（默认头像状态）
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "添加头像",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Gray
                    )
                }
            }
        }
    }
}

/**
 * Stateless form: values come in and user actions go out through callbacks. Only the name is
 * edited in place; the gender and element rows just ask the parent to open their dialogs.
 */
@Composable
private fun FormSection(
    nickname: String,
    gender: Gender?,
    elementName: String,
    onNicknameChange: (String) -> Unit,
    onGenderClick: () -> Unit,
    onElementClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        // 姓名输入
        FormItem(
            label = "姓名",
            content = {
                TextField(
                    value = nickname,
                    onValueChange = onNicknameChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入姓名") },
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color(0xFFF3EAEA),
                        unfocusedContainerColor = Color(0xFFF3EAEA),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    ),
                    shape = RoundedCornerShape(28.dp)
                )
            }
        )
        
        // Fixed 16dp gap between form rows, repeated below.
        Spacer(modifier = Modifier.height(16.dp))
        
        // 性别选择
        FormItem(
            label = "性别",
            content = {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onGenderClick() },
                    shape = RoundedCornerShape(28.dp),
                    color = Color(0xFFF3EAEA) // 使用与姓名输入框相同的颜色
                ) {
                    // Any value other than MALE, including a null gender, falls into the else
                    // branch and shows "女".
                    Text(
                        text = if (gender == Gender.MALE) "男" else "女",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                        fontSize = 16.sp
                    )
                }
            }
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // 五行选择
        FormItem(
            label = "五行",
            content = {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onElementClick() },
                    shape = RoundedCornerShape(28.dp),
                    color = Color(0xFFF3EAEA) // 使用与其他输入框相同的颜色
                ) {
                    // Shows `elementName` exactly as stored. An empty string leaves a row that is
                    // only as tall as its padding.
                    Text(
                        text = elementName,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                        fontSize = 16.sp
                    )
                }
            }
        )
    }
}

/**
 * Lays out a label beside its input. The label column has a fixed 60dp width, so every input
 * starts at the same x position.
 */
@Composable
private fun FormItem(
    label: String,
    content: @Composable () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(60.dp),
            fontSize = 16.sp,
            color = Color(0xFF333333)
        )
        
        // `weight(1f)` gives the content whatever width remains after the 60dp label.
        Box(modifier = Modifier.weight(1f)) {
            content()
        }
    }
}

/**
 * Picks the preview by priority: first a newly picked URI, then the saved file at
 * `currentBackgroundPath`, and finally an "add" placeholder. The whole 124dp tile calls
 * `onBackgroundClick`.
 */
@Composable
private fun BackgroundSection(
    backgroundUri: Uri?,
    currentBackgroundPath: String?,
    onBackgroundClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp)
    ) {
        Text(
            text = "主页背景",
            fontSize = 16.sp,
            color = Color(0xFF333333)
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        Box(
            modifier = Modifier
                .size(124.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFF3EAEA))
                .clickable { onBackgroundClick() },
            contentAlignment = Alignment.Center
        ) {
            // A new pick wins over the saved file so that the unsaved choice is previewed. For the
            // saved file, the key uses `lastModified`, so it stays the same across recompositions
            // until the file changes. `File.lastModified` returns 0 for a missing file.
            if (backgroundUri != null) {
                // 显示用户选择的新图片，添加时间戳防止缓存
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(backgroundUri)
                        .memoryCacheKey("background_edit_${backgroundUri.hashCode()}_${System.currentTimeMillis()}")
                        .diskCacheKey("background_edit_${backgroundUri.hashCode()}_${System.currentTimeMillis()}")
                        .build(),
                    contentDescription = "背景图片",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else if (currentBackgroundPath != null) {
                // 显示当前保存的背景图片，添加时间戳防止缓存
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(File(currentBackgroundPath))
                        .memoryCacheKey("background_saved_${currentBackgroundPath.hashCode()}_${File(currentBackgroundPath).lastModified()}")
                        .diskCacheKey("background_saved_${currentBackgroundPath.hashCode()}_${File(currentBackgroundPath).lastModified()}")
                        .build(),
                    contentDescription = "当前背景图片",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // 显示添加背景的占位符
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Placeholder icon and caption, shown only when there is neither a picked URI
                    // nor a saved path.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "添加背景",
                        modifier = Modifier.size(32.dp),
                        tint = Color(0xFFAAAAAA)
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    Text(
                        text = "添加背景",
                        fontSize = 12.sp,
                        color = Color(0xFFAAAAAA)
                    )
                }
            }
        }
    }
}

/**
 * Gives both buttons `weight(1f)`, so they split the row evenly around a 16dp gap, each 48dp tall.
 */
@Composable
private fun BottomButtonsSection(
    onCancelClick: () -> Unit,
    onSaveClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Cancel only calls the navigation callback. It makes no view model call, so this path
        // saves nothing.
        OutlinedButton(
            onClick = onCancelClick,
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color(0xFF9A8A70)
            ),
            border = BorderStroke(
                width = 1.dp,
                color = Color(0xFF9A8A70)
            )
        ) {
            // A single line with an ellipsis keeps a long label from growing past the fixed 48dp
            // height.
            Text("取消", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        
        Spacer(modifier = Modifier.width(16.dp))
        
        // Save runs the parent's lambda, which calls `saveProfile` with the back callback.
        Button(
            onClick = onSaveClick,
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF8E3923)
            )
        ) {
            Text("完成", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * The dialog's only button is cancel. A choice is made by tapping a row or its radio button, and
 * both call `onGenderSelected` with the same value. A null `selectedGender` leaves both radio
 * buttons unchecked.
 */
@Composable
private fun GenderSelectionDialog(
    selectedGender: Gender?,
    onGenderSelected: (Gender) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        title = { Text("选择性别") },
        text = {
            Column {
                // The row and its RadioButton both select MALE, so a tap anywhere on the row
                // counts. The vertical padding is added after `clickable`, so that padding is
                // inside the tap area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onGenderSelected(Gender.MALE) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = selectedGender == Gender.MALE,
                        onClick = { onGenderSelected(Gender.MALE) }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("男")
                }
                
                // Mirrors the MALE row but passes FEMALE.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onGenderSelected(Gender.FEMALE) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = selectedGender == Gender.FEMALE,
                        onClick = { onGenderSelected(Gender.FEMALE) }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("女")
                }
            }
        }
    )
}

/**
 * Lists a fixed set of ten element names and matches the current one by string equality. If
 * `selectedElement` is not in the list, no radio button is checked, but any row can still be
 * picked.
 */
@Composable
private fun ElementSelectionDialog(
    selectedElement: String,
    onElementSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The list is rebuilt on each recomposition, and its order is the order shown in the dialog.
    val elements = listOf("甲木", "乙木", "丙火", "丁火", "戊土", "己土", "庚金", "辛金", "壬水", "癸水")
    
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        title = { Text("选择五行") },
        text = {
            LazyColumn {
                // The count-based `items` overload gives each row its position index, and the
                // index is used to look up the string.
                items(elements.size) { index ->
                    val element = elements[index]
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onElementSelected(element) }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Checked only when the stored string equals this entry exactly. The radio
                        // button and the row report the same element.
                        RadioButton(
                            selected = selectedElement == element,
                            onClick = { onElementSelected(element) }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(element)
                    }
                }
            }
        }
    )
}
