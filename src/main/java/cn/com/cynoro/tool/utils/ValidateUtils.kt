/*
 * Checks strings against simple regular-expression and length rules: letters and digits only,
 * containing a letter, a digit or both, a phone-number shape and an email shape. Each function is
 * stateless and builds its pattern on every call.
 */
package cn.com.cynoro.tool.utils

import android.text.TextUtils
import java.util.regex.Pattern

class ValidateUtils {
    companion object {
        /**
         * 由字母和数字组成
         */
        private const val LETTER_DIGIT_REGEX = "^[a-z0-9A-Z]+\$"

        /**
         * 包含字母
         */
        private const val CONTAIN_LETTER_REGEX = ".*[a-zA-Z].*"

        /**
         * 包含数字
         */
        private const val CONTAIN_DIGIT_REGEX = ".*[0-9].*"

        /**
         * 判断由字母和数字组成
         */
        fun isLetterDigitOnly(str: String): Boolean {
            // Only ASCII letters and digits match, e.g. "ab12" gives true while "ab-12" and ""
            // give false.
            return !TextUtils.isEmpty(str) && str.matches(Regex(LETTER_DIGIT_REGEX))
        }

        /**
         * 判断是否包含数字
         */
        fun hasDigit(ret: String): Boolean {
            return ret.matches(Regex(CONTAIN_DIGIT_REGEX))
        }

        /**
         * 判断是否包含字母
         */
        fun hasLetter(ret: String): Boolean {
            return ret.matches(Regex(CONTAIN_LETTER_REGEX))
        }

        /**
         * 判断是否包含字母和数字
         */
        fun hasLetterAndDigit(ret: String): Boolean {
            return hasLetter(ret) && hasDigit(ret)
        }

        /**
         * 判断是否是有效手机号
         */
        fun isValidPhone(s: String): Boolean {
            // Only the leading character and the length are checked, so "13800000000" is true and
            // the ten-character "1380000000" is false.
            return s.startsWith("1") && s.length == 11
        }

        /**
         * 判断是否是有效邮箱
         */
        fun isValidEmail(s: String): Boolean {
            val regex = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$"
            return Pattern.compile(regex).matcher(s).matches()
        }
    }
}
