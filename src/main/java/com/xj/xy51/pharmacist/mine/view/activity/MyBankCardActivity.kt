/*
 * Loads the user's saved bank card on start and fills the form from it. Saving validates the five
 * fields in order, builds a CardInfoEntity and sends it through the presenter. The presenter calls
 * back into this view: success after loading, changeSuccess after saving. The id kept from success
 * goes back with the save. If save runs before loading finishes, that id is still empty.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.xj.xy51.pharmacist.mine.bean.CardInfoEntity
import com.xj.xy51.pharmacist.mine.contract.MyBankCardContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityMyBankCardBinding
import com.xj.xy51.pharmacist.mine.presenter.MyBankCardPresenter
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.utils.show
import java.util.regex.Pattern

/**
 * 我的银行卡
 */
class MyBankCardActivity:
    BaseMVPActivity<MyBankCardPresenter,ActivityMyBankCardBinding>(),MyBankCardContract.View {

    /**
     * Record id from the last successful load. It stays empty until success runs.
     */
    private var idStr:String = ""
    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("银行卡信息")

        loadData()
    }

    override fun obtainData() {

        // The limits only set when a warning appears. They do not cap the input.
        flageEditContent(binding.editBankCard,40)
        flageEditContent(binding.editBankName,100)
        flageEditContent(binding.editNewBankName,100)
        flageEditContent(binding.editMasterBankName,40)
        flageEditContent(binding.editPersonCard,40)

        binding.tvSave.setOnClickListener {

            val bankCard = binding.editBankCard.text.toString().trim()
            val bankName = binding.editBankName.text.toString().trim()
            val newBankName = binding.editNewBankName.text.toString().trim()
            val masterName = binding.editMasterBankName.text.toString().trim()
            val personCardNo = binding.editPersonCard.text.toString().trim()

            // Checks run in field order. The first failure shows its message and returns, so the
            // user sees one problem per tap.
            if (bankCard.isEmpty()){
                "银行卡号不能为空".show()
                return@setOnClickListener
            }
            // An empty number never gets here, so the substring inside checkBankCard always has a
            // valid range.
            if (!checkBankCard(bankCard)){
                "银行卡号不正确".show()
                return@setOnClickListener
            }
            if (bankName.isEmpty()){
                "银行名称不能为空".show()
                return@setOnClickListener
            }
            if (newBankName.isEmpty()){
                "开户行名称不能为空".show()
                return@setOnClickListener
            }
            if (masterName.isEmpty()){
                "卡主名称不能为空".show()
                return@setOnClickListener
            }
            if (personCardNo.isEmpty()){
                "身份证号不能为空".show()
                return@setOnClickListener
            }
            if (!isIdNO(personCardNo)){
                "身份证号不正确".show()
                return@setOnClickListener
            }

            // idStr ties the update to the record that was loaded.
            val entity = CardInfoEntity(newBankName,bankName,bankCard,masterName,idStr,personCardNo)
            presenter.putChangeBankCardData(entity)

        }
    }

    private fun flageEditContent(editText:AppCompatEditText,maxNum:Int){
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0. At or past the limit, the message shows
                // again after every edit, and the text itself is left unchanged.
                if ((s?.length ?:0 )>= maxNum){
                   "最多输入${maxNum}个字".show()
                }
            }

        })
    }

    private fun loadData(){

        presenter.getMyBankCardData()

    }

    override fun success(entity: CardInfoEntity) {

        // Kept so the next save can send it.
        idStr = entity.id

        binding.editBankCard.setText(entity.cardId)
        binding.editBankName.setText(entity.bankName)
        binding.editNewBankName.setText(entity.bankAddress)
        binding.editMasterBankName.setText(entity.fullName)
        binding.editPersonCard.setText(entity.idCardNo)

    }

    override fun changeSuccess() {
        // RESULT_OK lets the activity that opened this screen know the card was changed.
        setResult(Activity.RESULT_OK)
        finish()
    }


    fun isIdNO(num: String):Boolean {
        // Spaces are removed first, so digits typed in groups still match.
        val num = num.replace(" ","")
        var regAll = "(\\d{17}[0-9xX])";         //全数字的正则表达式，用来判断长度和末尾是否数字
        var isId = Pattern.compile(regAll).matcher(num).matches()
        if(isId) {
            // Characters 7 to 14 are read as year, month and day. For example, 19901301 gives
            // month 13, which makes the result false.
            val regBirc = "\\d{6}(\\d{4})(\\d{2})(\\d{2}).*"       //单个括号表示一组，第一组表示年份，第二组表示月份，第三组表示日期
            val pattern = Pattern.compile(regBirc)
            val matcher = pattern.matcher(num)
            while (matcher.find()) {//返回正则匹配的结果
                val year = matcher.group(1)
                val month = matcher.group(2)
                val day = matcher.group(3)
                if(year.toInt() <1900)isId = false
                if(month.toInt() > 12)isId = false
                if(day.toInt() > 31)isId = false
            }
        } else {
            return false
        }
        return isId;
    }

    private fun checkBankCard(cardNo: String): Boolean {
        // The last character is the check digit and the rest is the payload. A one-character
        // number leaves an empty payload, which gives 'N' and so false.
        val bit: Char = getBankCardCheckCode(cardNo.substring(0, cardNo.length - 1))
        return if (bit == 'N') {
            false
        } else cardNo[cardNo.length - 1] == bit
    }

    private fun getBankCardCheckCode(nonCheckCodeCardId: String?): Char {
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim { it <= ' ' }.isEmpty()
        ) { //为空时返回N
            return 'N'
        }
        val chs: CharArray = nonCheckCodeCardId.trim { it <= ' ' }.toCharArray()
        var luhmSum = 0
        // The loop walks the payload from the right. Digits at even j, starting with the
        // rightmost, are doubled, and a two-digit product has its digits added: 8 becomes 16, then
        // 1+6=7.
        var i = chs.size - 1
        var j = 0
        while (i >= 0) {
            var k = chs[i] - '0'
            if (j % 2 == 0) {
                k *= 2
                k = k / 10 + k % 10
            }
            luhmSum += k
            i--
            j++
        }
        // For payload 7992739871 the sum is 67, and 10 - 7 = 3, so the card 79927398713 passes. A
        // sum ending in 0 maps to '0', not to 10.
        return if (luhmSum % 10 == 0) '0' else (10 - luhmSum % 10 + '0'.toInt()).toChar()
    }



}
