/*
 * Collects a name and email for KYC, then resumes a payment flow held in the shared KycSession
 * state. Text and focus listeners keep the submit button and the email error in step with the
 * input. Submit reports the data, stores it and sets it on the order, then restarts the flow on
 * the stored activity. Back reports a cancel instead. onDestroy clears the shared state, so a new
 * KycFlow must be placed in KycSession before each launch.
 */
package com.renvero.yapsdk.yap.mvp.kyc

import storage.LegacyStore
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.textfield.TextInputLayout
import app.pay.report.ReportUtil
import payflow.KycFlow
import util.EmailValidator
import util.KycSession
import util.Logger
import app.data.R
import app.data.TranSdk
import app.data.TranService

class KYCActivity : AppCompatActivity() {
    private var nameLayout: TextInputLayout? = null
    private var emailLayout: TextInputLayout? = null
    private var submitButton: Button? = null

    // 输入框内容变化监听
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Fires for both fields, so the button state is recomputed on every keystroke in either
        // field.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitButton()
            // 如果邮箱输入框正在编辑，随时清除错误状态
            currentFocus?.let { focusedView ->
                if (focusedView.id == emailLayout?.editText?.id) {
                    setEmailError(false)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    // 邮箱输入框焦点变化监听
    private val emailFocusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            // 失去焦点时验证邮箱
            val email = emailLayout?.editText?.text.toString().trim()
            // A blank email (spaces trim to "") counts as no error; only non-empty invalid text
            // gets flagged.
            if (email.isNotEmpty() && !EmailValidator.isValid(email)) {
                setEmailError(true)
            } else {
                setEmailError(false)
            }
        }
    }

    // 提交按钮点击监听
    private val submitClickListener = View.OnClickListener {
        Logger.info(
            LOG,
            "name is ${nameLayout?.editText?.text} and email is ${emailLayout?.editText?.text}"
        )
        val name = nameLayout?.editText?.text.toString().trim()
        val email = emailLayout?.editText?.text.toString().trim()
        // With no session state, nothing is reported or resumed, but the screen still finishes.
        val sn = KycSession.instance.state
        if (sn != null) {
            // The cast throws ClassCastException if the session holds any other type.
            val state = sn as KycFlow
            Logger.info(TranService.logTag,"finish KYC input")
            // get() can return null, so the caller activity is checked before it is used.
            val act = state.activityRef.get()
            if (act == null) {
                state.tranService.showErrorToast("act is null")
            } else {
                ReportUtil.reportKycFinish(
                    applicationContext,
                    state.odr,
                    name, email, state.channel
                )
                // Values are saved under keys that buildKey derives from the order plus a fixed
                // suffix, so each order keeps its own name and email.
                LegacyStore.getInstance(TranSdk.getApplication())
                    .putString(state.tranService.buildKey(state.odr, "kyc_name_key"), name)
                LegacyStore.getInstance(TranSdk.getApplication())
                    .putString(state.tranService.buildKey(state.odr, "kyc_email_key"), email)
                // These are set before startByConfig so that the resumed flow reads the entered
                // values from the order.
                state.odr.setUserName(name)
                state.odr.setEmail(email)
                // resume flow
                state.tranService.startByConfig(
                    state.config,
                    act,
                    state.odr,
                    state.requestCode
                )
            }
        }
        finish()
    }

    // 更新提交按钮状态
    private fun updateSubmitButton() {
        // If a layout or its EditText is absent, the null from the safe-call chain becomes the
        // text "null", which is not empty.
        val name = nameLayout?.editText?.text.toString().trim()
        val email = emailLayout?.editText?.text.toString().trim()

        // Example: a name of "  " trims to empty, so the button stays disabled whatever the email
        // is. Until the first text change, the button keeps the state given by the layout.
        submitButton?.isEnabled =
            name.isNotEmpty() && email.isNotEmpty() && EmailValidator.isValid(email)
    }

    // 设置邮箱错误状态
    private fun setEmailError(hasError: Boolean) {
        if (hasError) {
            emailLayout?.let {
                it.isErrorEnabled = true
                it.error = it.resources.getString(R.string.email_error)
            }
        } else {
            // Turning error mode off also removes the displayed message.
            emailLayout?.isErrorEnabled = false
        }
    }

    private fun setupViews() {
        // 标题文本
        findViewById<TextView>(R.id.top_title)?.apply {
            text = getString(R.string.kyc_title)
        }

        // 返回按钮
        findViewById<AppCompatImageButton>(R.id.back_ic)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * This also runs for the toolbar back icon, so both exits report a cancel before closing.
     */
    override fun onBackPressed() {
        val sn = KycSession.instance.state
        if (sn != null) {
            val state = sn as KycFlow
            ReportUtil.reportKycCancel(
                applicationContext,
                state.odr,state.channel
            )
            Logger.info(TranService.logTag,"cancel KYC input")
            // 非正常退出流程
            state.tranService.showErrorToast("do not finish KYC!")
        }
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc)
        // The title and back icon are wired before the input views are looked up; they do not
        // depend on each other.
        setupViews()

        // 初始化视图
        nameLayout = findViewById(R.id.name_input)
        emailLayout = findViewById(R.id.email_input)
        submitButton = findViewById(R.id.submit_btn)

        // 设置监听器
        nameLayout?.editText?.addTextChangedListener(textWatcher)
        emailLayout?.editText?.addTextChangedListener(textWatcher)
        emailLayout?.editText?.onFocusChangeListener = emailFocusListener
        submitButton?.setOnClickListener(submitClickListener)
    }



    override fun onDestroy() {
        // The state is cleared even after a successful submit, so later screens see null until a
        // new flow sets it.
        KycSession.instance.state = null
        super.onDestroy()
    }

    companion object {
        val LOG = Logger.LogTag("KYCActivity")
    }
}
