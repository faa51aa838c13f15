/*
 * Runs the pharmacist login screen, which signs in with a phone number plus either an SMS code or
 * a password through LoginPresenter. On success it stores the returned tokens and opens the main
 * screen. initView wipes stored session data, wires the protocol links and shows a bottom-sheet
 * privacy dialog; obtainData then starts in SMS mode and wires the buttons. A tag on tvLoginType
 * is the shared mode flag: true means SMS mode and false means password mode, and loginP reads it
 * to choose both the validation messages and the presenter call. Sending a code goes through
 * SendSmsPresenter, whose success callback starts a 60-second countdown on the send button that
 * onDestroy cancels.
 */
package com.xj.xy51.pharmacist.login.view.activity

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.alibaba.android.arouter.launcher.ARouter
import com.xj.base.dialog.initPrivacy
import com.xj.base.presenter.SendSmsPresenter
import com.xj.base.presenter.SignInfoPresenter
import com.xj.base.utils.AnimationUtil
import com.xj.base.utils.ExitUtil
import com.xj.base.utils.SPUtil
import com.xj.login_export.service.LoginService
import com.xj.xy51.pharmacist.login.R
import com.xj.xy51.pharmacist.login.contract.LoginContract
import com.xj.xy51.pharmacist.login.databinding.ActivityLoginBinding
import com.xj.xy51.pharmacist.login.entity.UserInfoEntity
import com.xj.xy51.pharmacist.login.presenter.LoginPresenter
import com.xj.base.utils.TimerUtil
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show
import com.yleanlink.utils.ToastUtil
import java.util.regex.Pattern

/**
 * Implements LoginContract.View for login results and OnSendSmsListener for SMS results; initView
 * hands this activity to SendSmsPresenter as its listener.
 */
class LoginActivity : BaseMVPActivity<LoginPresenter, ActivityLoginBinding>(), LoginContract.View, SendSmsPresenter.OnSendSmsListener {

    companion object {
        var loginListener: LoginService.LoginListener? = null
    }

    var exitUtil: ExitUtil? = null
    var sendSmsP: SendSmsPresenter? = null
    var getSignInfoPre: SignInfoPresenter? = null
    var pageType: Int = 0

    /**
     * The same timer is started by OnSendSmsSuc and cancelled in onDestroy, so only this one
     * countdown drives the send button.
     */
    private val time = TimerUtil()
    /**
     * Built on first access, which is the show call in initView. The body text is assembled from
     * plain text plus two clickable spans, so only the bracketed titles open a page.
     */
    private val privacyDialog by lazy {
        val protocol = SpannableStringBuilder()
        protocol.append("为了更好地为您提供服务，请您仔细阅读")
        val privacy = SpannableString("《隐私政策》")
        // The span covers the whole title from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps it
        // from growing onto text appended later.
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                ARouter.getInstance().build("/mine/aboutUsActivity").withString("type", "21").navigation()
            }

            // Paints the link in the app's blue without an underline, replacing the default link
            // styling.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.color_218DFF)
                ds.isUnderlineText = false
            }
        }, 0, privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        protocol.append(privacy).append("和")
        val usr = SpannableString("《服务协议》")
        usr.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                // Same route as the privacy link; only the type extra differs, which selects the
                // document shown.
                ARouter.getInstance().build("/mine/aboutUsActivity").withString("type", "31").navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.color_218DFF)
                ds.isUnderlineText = false
            }
        }, 0, usr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        protocol.append(usr).append("。您开始使用喜健药师端及相关服务之前，请您务必认真阅读并充分理解本协议，特别是涉及限制的责任条款、权利许可和信息使用的条款、统一开通和使用特殊单项服务的条款、法律适用和争议解决条款等 。")
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            initPrivacy(context.getString(R.string.base_hint), protocol) {
                // A click on any other view, or a null view, matches no branch and leaves the
                // dialog open.
                when (it?.id) {
                    // Declining closes the dialog and the login screen itself.
                    R.id.tvCancel -> {// 取消
                        dismiss()
                        //退出首页
                        finish()
                    }
                    R.id.tvConfirm -> {// 确定
                        // Records acceptance before dismissing, so other code reading the protocol
                        // flag sees it already set.
                        SPUtil.setProtocol(true)
                        dismiss()
                    }
                }
            }
        }
    }

    public override fun initView(savedInstanceState: Bundle?) {
        // 退出登录信息
        SPUtil.clearAll()
        SPUtil.setToken("")
        setTitleName("")
        titleLayoutView()?.visibility = View.GONE
        initPrivacy()

        binding.editUsername.setText("")
        binding.editPassword.setText("")

        // This activity is the listener, so OnSendSmsSuc and OnSendSmsFailed receive the send
        // result.
        sendSmsP = SendSmsPresenter(this, activity)
        exitUtil = ExitUtil(activity)
        // The dialog is shown on every initView call; the stored protocol flag is not checked
        // here.
        privacyDialog.show()
    }

    override fun obtainData() {
        // 手机验证码登录
        phoneCodeLogin()
        binding.tvLoginType.setTag(R.id.tag_select_login_type, true)
        // Reads the mode flag before switching: true (SMS mode) switches to password mode, and
        // false switches back.
        binding.tvLoginType.setOnClickListener {
            val isTag = binding.tvLoginType.getTag(R.id.tag_select_login_type)
            if (isTag == false) {
                // 手机验证码登录
                phoneCodeLogin()
            } else {
                // 用户名密码登录
                usernameLogin()
            }
        }
        // EditPassword回车-登录
        binding.editPassword.setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard's done action on the password field runs the same validation and
                // login as the login button; returning true consumes the action, other actions
                // return false and keep their default handling.
                loginP()
                true
            } else {
                false
            }
        })
        binding.tvRetPassword.setOnClickListener {
            startActivity(EditPasswordActivity::class.java, EditPasswordActivity.params(2))
        }
        binding.btnSendCode.setOnClickListener {
            sendSmsP()
        }
        binding.btnLogin.setOnClickListener {
            loginP()
        }
        binding.tvNewUser.setOnClickListener {
            // Passes whatever is typed in the username field as the phone extra, even if it is
            // empty.
            ARouter.getInstance().build("/login/registerActivity").withString("phone", binding.editUsername.text.toString()).navigation( this)
        }
    }

    private fun phoneCodeLogin() {
        binding.btnSendCode.visibility = View.VISIBLE
        binding.tvRetPassword.visibility = View.GONE

        // 手机验证码登录
        AnimationUtil.showAlphaAnimation(binding.tvTitle, getString(R.string.login_phone_code_login))
        binding.editPassword.setText("")
        AnimationUtil.showHintAlphaAnimation(binding.editPassword, getString(R.string.login_hint_phone_code))
        // Numeric keyboard for the code. Any space filters installed by usernameLogin stay on the
        // field after switching back.
        binding.editPassword.inputType = InputType.TYPE_CLASS_NUMBER

        // 账号密码登录
        AnimationUtil.showAlphaAnimation(binding.tvLoginType, getString(R.string.login_username_password_title))
        binding.tvLoginType.setTag(R.id.tag_select_login_type, true)

        binding.pwdHint.visibility = View.GONE
    }

    private fun usernameLogin() {
        binding.tvRetPassword.visibility = View.VISIBLE
        binding.btnSendCode.visibility = View.GONE

        // 账号密码登录
        AnimationUtil.showAlphaAnimation(binding.tvTitle, getString(R.string.login_username_password_title))
        binding.editPassword.setText("")
        AnimationUtil.showHintAlphaAnimation(binding.editPassword, getString(R.string.login_hint_password))
        // The text-password variation masks the input; clearing the text just before keeps a typed
        // code from turning into a password.
        binding.editPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        // 手机验证码登录
        AnimationUtil.showAlphaAnimation(binding.tvLoginType, getString(R.string.login_phone_code_login))
        binding.tvLoginType.setTag(R.id.tag_select_login_type, false)

        // Installs the space-blocking filters only when password mode is entered.
        setEditTextInhibitInputSpaChatNew(binding.editPassword)
        binding.pwdHint.visibility = View.VISIBLE
    }


    /**
     * 限制输入框输入
     */
    private fun setEditTextInhibitInputSpaChat(editText: EditText) {
        val filter = InputFilter { source, _, _, _, _, _ ->
                    if (source == " ") "" else null
        }
        val filter2 = object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val speChat = "[`~!@#_$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）— +|{}【】‘；：”“’。，、？]"
                val pattern = Pattern.compile(speChat)
                val matcher = pattern.matcher(source.toString())
                return if (matcher.find()) "" else null
            }
        }
        editText.filters = arrayOf(filter, filter2)
    }

    /**
     * 限制输入空格
     */
    private fun setEditTextInhibitInputSpaChatNew(editText: EditText) {
        // Drops the input only when the inserted text is exactly one space.
        val filter = InputFilter { source, _, _, _, _, _ ->
            if (source == " ") "" else null
        }
        // Drops the whole inserted chunk if it contains any space, so pasting "ab c" inserts
        // nothing rather than "abc".
        val filter2 = object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val speChat = "[ ]"
                val pattern = Pattern.compile(speChat)
                val matcher = pattern.matcher(source.toString())
                return if (matcher.find()) "" else null
            }
        }
        // Assigning the array replaces any filters the field already had.
        editText.filters = arrayOf(filter, filter2)
    }

    private fun loginP() {
        val loginName = binding.editUsername.text.toString()
        val psd = binding.editPassword.text.toString()
        // Checks run in a fixed order: empty number, then length, then empty password or code.
        // Only the first failure is shown.
        val isTag = binding.tvLoginType.getTag(R.id.tag_select_login_type)
        if (isTag == false) {
            if (loginName.isEmpty()) {
                ToastUtil.showShort("手机号不能为空")
                return
            } else if (loginName.length != 11) {
                ToastUtil.showShort("请输入正确的手机号码")
                return
            } else if (psd.isEmpty()) {
                ToastUtil.showShort("请输入密码")
                return
            }
        } else {
            if (loginName.isEmpty()) {
                ToastUtil.showShort("手机号不能为空")
                return
            } else if (loginName.length != 11) {
                ToastUtil.showShort("请输入正确的手机号码")
                return
            } else if (psd.isEmpty()) {
                ToastUtil.showShort("请输入验证码")
                return
            }
        }

        // The agreement checkbox is checked after the field checks, so field errors are shown
        // first.
        if (!binding.cbPrivacy.isChecked()) {
            ToastUtil.showShort(getString(R.string.login_hint_privacy))
            return
        }

        // Password mode calls login; SMS mode calls loginSms with the typed code.
        if (isTag == false) {
            presenter.login(loginName, psd)
        } else {
            presenter.loginSms(loginName, psd)
        }

    }

    private fun sendSmsP() {
        val mobile = binding.editUsername.text.toString()
        // The raw field text is sent without any length or empty check here; the SMS presenter
        // receives the number as typed.
        sendSmsP?.SendSms(mobile, "3", "1")
    }

    private fun initPrivacy() {
        binding.tvProtocolPrivacy.setOnClickListener({
            ARouter.getInstance().build("/mine/aboutUsActivity").withString("type", "21").navigation()
        })
        binding.tvProtocolUser.setOnClickListener({
            ARouter.getInstance().build("/mine/aboutUsActivity").withString("type", "31").navigation()
        })
    }

    override fun success(entity: UserInfoEntity) {
        entity.let {
            // The access token is written to both the Login store and the general store, along
            // with the login flag, IM id and refresh token, before navigation.
            SPUtil.Login.setToken(it.access_token)
            SPUtil.Login.setLogin(true)
            SPUtil.setToken(it.access_token)
            SPUtil.setImId(it.im_id)
            SPUtil.Login.setRefreshToken(it.refresh_token)
            ARouter.getInstance().build("/app/mainActivity").navigation()
            // Finishing removes the login screen, so Back from the main screen does not return
            // here.
            finish()
        }
    }

    override fun onFailed(errorMsg: String?) {
        // The base handling runs first, then the error message is shown as a toast.
        super.onFailed(errorMsg)
        ToastUtil.showShort(errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks stop updating the send button after the activity is
        // destroyed.
        time.cancelTimer()
    }

    /*******
     * 发送验证码返回
     */
    override fun OnSendSmsSuc() {
        show("验证码已发送")
        // Counts down 60 seconds in 1-second ticks, keeping the send button disabled and showing
        // the seconds left, e.g. 59, 58 and so on. On finish the button is re-enabled with its
        // original label.
        time.timerClick(60 * 1000L, 1000L) { secondsLeft, _, isFinish ->
            if (isFinish) {
                binding.btnSendCode.isEnabled = true
                binding.btnSendCode.text = getString(R.string.login_send_code)
            } else {
                binding.btnSendCode.isEnabled = false
                binding.btnSendCode.text = String.format(getString(R.string.login_seconds_code), secondsLeft)
            }
        }
    }

    override fun OnSendSmsFailed(result: String) {
        show(result)
    }

    /**
     * Back is handed to exitUtil instead of the default close; other keys keep their default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exitUtil is created in initView, so Back before initView would throw here.
            exitUtil!!.exit()
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
