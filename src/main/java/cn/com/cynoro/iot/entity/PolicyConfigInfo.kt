package cn.com.cynoro.iot.entity

/**
 * @Des:用户隐私协议
 */
data class PolicyConfigInfo(
    val privacyPolicyCn: String,
    val privacyPolicyEn: String,
    val userAgreementCn: String,
    val userAgreementEn: String
)
