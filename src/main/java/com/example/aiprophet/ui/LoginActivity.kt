/*
 * Runs a phone-number login screen where the user requests a verification code and then signs in
 * with it. Each edit of either field is passed to AuthViewModel for validation, and the two
 * buttons send the send-code and login requests through the same view model. Results come back as
 * LiveData that observeViewModel binds to the views: loading state, one-shot toast messages, the
 * resend countdown on the send button, per-field format errors and a login-success flag that opens
 * MainActivity. In onCreate, initViews must run before setupListeners and observeViewModel,
 * because both use the lateinit views.
 */
package com.example.aiprophet.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.example.aiprophet.MainActivity
import com.example.aiprophet.R
import com.example.aiprophet.viewmodel.AuthViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "LoginActivity"
    }
    
    private lateinit var phoneInputLayout: TextInputLayout
    private lateinit var phoneEditText: TextInputEditText
    private lateinit var codeInputLayout: TextInputLayout
    private lateinit var codeEditText: TextInputEditText
    private lateinit var sendCodeButton: MaterialButton
    private lateinit var loginButton: MaterialButton
    private lateinit var progressBar: ProgressBar
    
    /**
     * Comes from ViewModelProvider, so the same instance outlives configuration changes, and
     * onDestroy checks isInitialized before using it.
     */
    private lateinit var authViewModel: AuthViewModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)
        
        setupWindowInsets()
        initViews()
        setupListeners()
        observeViewModel()
    }
    
    private fun setupWindowInsets() {
        // 处理状态栏透明和内容适配
        val statusBarSpacer = findViewById<View>(R.id.statusBarSpacer)
        
        // Runs on every insets dispatch and overwrites rather than adds, so repeated dispatches do
        // not stack. For example, a top inset of 24px makes the spacer 24px tall, and the bottom
        // system-bar inset becomes the content root's bottom padding. Returning CONSUMED stops the
        // spacer's default inset handling from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(statusBarSpacer) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // 设置状态栏占位空间高度
            val layoutParams = view.layoutParams
            layoutParams.height = systemBars.top
            view.layoutParams = layoutParams
            
            // 设置主容器底部内边距
            val mainContainer = findViewById<ViewGroup>(android.R.id.content)
            // Only the bottom padding changes, and the other three sides keep their current
            // values.
            mainContainer.setPadding(
                mainContainer.paddingLeft,
                mainContainer.paddingTop,
                mainContainer.paddingRight,
                systemBars.bottom
            )
            
            WindowInsetsCompat.CONSUMED
        }
    }
    
    private fun initViews() {
        phoneInputLayout = findViewById(R.id.phoneInputLayout)
        phoneEditText = findViewById(R.id.phoneEditText)
        codeInputLayout = findViewById(R.id.codeInputLayout)
        codeEditText = findViewById(R.id.codeEditText)
        sendCodeButton = findViewById(R.id.sendCodeButton)
        loginButton = findViewById(R.id.loginButton)
        progressBar = findViewById(R.id.progressBar)
    }
    
    private fun setupListeners() {
        // Phone number input validation
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Validation runs on every edit, including when the field is cleared to empty. The
            // error text is reset here, so any new format error can only come from the
            // phoneNumberValid observer.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneNumber = s?.toString() ?: ""
                authViewModel.validatePhoneNumber(phoneNumber)
                phoneInputLayout.error = null // 清除错误状态
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        
        // Verification code input validation
        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val code = s?.toString() ?: ""
                authViewModel.validateVerificationCode(code)
                codeInputLayout.error = null // 清除错误状态
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        
        sendCodeButton.setOnClickListener {
            // Trimming makes input of only spaces count as empty. Only emptiness is checked here,
            // and the number's format is left to the view model.
            val phoneNumber = phoneEditText.text?.toString()?.trim() ?: ""
            if (phoneNumber.isNotEmpty()) {
                authViewModel.sendVerificationCode(phoneNumber)
            } else {
                phoneInputLayout.error = "请输入手机号"
            }
        }
        
        // The phone number is checked before the code, so when both are empty only the phone field
        // shows an error.
        loginButton.setOnClickListener {
            val phoneNumber = phoneEditText.text?.toString()?.trim() ?: ""
            val verificationCode = codeEditText.text?.toString()?.trim() ?: ""
            
            if (phoneNumber.isEmpty()) {
                phoneInputLayout.error = "请输入手机号"
                return@setOnClickListener
            }
            
            if (verificationCode.isEmpty()) {
                codeInputLayout.error = "请输入验证码"
                return@setOnClickListener
            }
            
            authViewModel.login(phoneNumber, verificationCode)
        }
    }
    
    private fun observeViewModel() {
        authViewModel.isLoading.observe(this) { isLoading ->
            Log.d(TAG, "Loading state changed: $isLoading")
            // While a request runs, every input and button is disabled, so no second request can
            // be started. The send-code button stays disabled while the resend countdown runs.
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // The current countdown is read so that ending a request does not re-enable the button
            // in the middle of a countdown. A null countdown counts as 0, so with no countdown the
            // button depends only on loading.
            sendCodeButton.isEnabled = !isLoading && (authViewModel.codeCountdown.value ?: 0) <= 0
            loginButton.isEnabled = !isLoading
            phoneEditText.isEnabled = !isLoading
            codeEditText.isEnabled = !isLoading
        }
        
        // Clearing the message after the toast stops it from showing again when a new observer
        // gets the latest LiveData value, as after rotation. The let skips the null that the clear
        // produces.
        authViewModel.errorMessage.observe(this) { message ->
            message?.let {
                Log.d(TAG, "Error message received: $it")
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                authViewModel.clearErrorMessage()
            }
        }
        
        authViewModel.successMessage.observe(this) { message ->
            message?.let {
                Log.d(TAG, "Success message received: $it")
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                authViewModel.clearSuccessMessage()
            }
        }
        
        authViewModel.isCodeSent.observe(this) { isSent ->
            Log.d(TAG, "Code sent state changed: $isSent")
            updateSendCodeButton(isSent)
        }
        
        // A countdown of 45 shows "45s" and disables the button. Zero or below restores the
        // original label and enables the button again.
        authViewModel.codeCountdown.observe(this) { countdown ->
            if (countdown > 0) {
                sendCodeButton.text = "${countdown}s"
                sendCodeButton.isEnabled = false
            } else {
                sendCodeButton.text = "发送验证码"
                sendCodeButton.isEnabled = true
            }
        }
        
        // 观察手机号验证状态
        authViewModel.phoneNumberValid.observe(this) { isValid ->
            Log.d(TAG, "Phone number validation changed: $isValid")
            // A format error appears only when the field has text, so an empty field never shows
            // the "invalid number" message.
            if (!isValid && phoneEditText.text?.isNotEmpty() == true) {
                phoneInputLayout.error = "请输入正确的手机号码"
            } else {
                phoneInputLayout.error = null
            }
        }
        
        // 观察验证码验证状态
        authViewModel.verificationCodeValid.observe(this) { isValid ->
            Log.d(TAG, "Verification code validation changed: $isValid")
            // This follows the same rule as the phone field: an empty code field shows no format
            // error even when it is reported invalid.
            if (!isValid && codeEditText.text?.isNotEmpty() == true) {
                codeInputLayout.error = "请输入6位数字验证码"
            } else {
                codeInputLayout.error = null
            }
        }
        
        // 观察登录成功状态
        authViewModel.isLoginSuccess.observe(this) { isSuccess ->
            Log.d(TAG, "Login success state changed: $isSuccess")
            if (isSuccess) {
                Log.d(TAG, "Login successful, navigating to main activity")
                navigateToMain()
            }
        }
    }
    
    /**
     * This only ever disables the button, and re-enabling it is left to the countdown and loading
     * observers.
     */
    private fun updateSendCodeButton(isCodeSent: Boolean) {
        if (isCodeSent) {
            sendCodeButton.isEnabled = false
        }
    }
    
    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes this screen and everything under it from the
        // back stack, so pressing Back in MainActivity does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The guard avoids an UninitializedPropertyAccessException if the activity is destroyed
        // before the view model was assigned. This runs on every destroy, including configuration
        // changes, where the same view model instance is passed on to the new activity.
        if (::authViewModel.isInitialized) {
            authViewModel.resetLoginState()
        }
    }
}
