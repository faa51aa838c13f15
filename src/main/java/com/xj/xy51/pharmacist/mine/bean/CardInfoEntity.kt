package com.xj.xy51.pharmacist.mine.bean

/**
 * 银行卡信息
 * @param bankAddress 开户行名称
 * @param bankName 银行名称
 * @param cardId 银行卡号
 * @param fullName 卡主名称
 * @param id 记录id，新增时为空
 * @param idCardNo 身份证号
 */
data class CardInfoEntity(
    var bankAddress: String = "",
    var bankName: String = "",
    var cardId: String = "",
    var fullName: String = "",
    var id: String = "",
    var idCardNo: String = ""
)
