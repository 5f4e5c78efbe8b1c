/*
 * Reduces a text to one uppercase index letter by looking only at its first character. ASCII
 * letters are used as they are, Chinese characters go through pinyin4j, and anything else yields
 * "#".
 */
package com.example.aiprophet.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

/**
 * 拼音工具类，用于处理汉字到拼音的转换
 */
object PinyinUtils {
    
    /**
     * 获取汉字的拼音首字母
     * @param name 输入的文本（可以包含中文、英文、数字等）
     * @return 拼音首字母（大写）
     */
    fun getPinyinFirstLetter(name: String): String {
        // Empty input falls into the same "#" bucket as text that cannot be converted.
        if (name.isEmpty()) return "#"
        
        val firstChar = name.first()
        
        // 如果已经是英文字母，直接返回
        if (firstChar.isLetter() && firstChar.code < 128) {
            // Only ASCII letters reach this return: "beijing" gives "B", while 'é' (code above
            // 127) goes on to the pinyin path.
            return firstChar.uppercaseChar().toString()
        }
        
        // 使用 pinyin4j 库获取拼音首字母
        try {
            val pinyinFormat = HanyuPinyinOutputFormat().apply {
                caseType = HanyuPinyinCaseType.UPPERCASE
                toneType = HanyuPinyinToneType.WITHOUT_TONE
            }
            
            // pinyin4j returns null for non-Chinese characters such as digits, and several
            // readings for a character that has more than one. The first reading is used, already
            // uppercase from the format.
            val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(firstChar, pinyinFormat)
            if (pinyinArray != null && pinyinArray.isNotEmpty()) {
                return pinyinArray[0].first().toString()
            }
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            // 如果拼音转换失败，使用默认处理
        }
        
        // 如果无法获取拼音，返回 # 表示其他
        return "#"
    }
    
    /**
     * 获取首字母（简化版本，供其他方法调用）
     */
    fun getFirstLetter(text: String): String {
        // An alias with identical results for every input.
        return getPinyinFirstLetter(text)
    }
}
