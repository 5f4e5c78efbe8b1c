/*
 * Scores how well two BaziChart birth charts match on a 100-point scale and renders a
 * Chinese-language report. analyzeCompatibility turns each chart into four stem-branch strings, a
 * zodiac animal from the year branch and a gender. It then counts the five elements and takes the
 * day stem. Four sub-scores are summed: element flow (0–40), zodiac relation (0–20), day-stem
 * relation (0–20) and ten-god pairing (0–20). The result keeps the totals and the raw inputs, and
 * getCharacterAnalysis later rebuilds the long report from those fields alone, reading the same
 * constant tables. The object holds only read-only tables, so calls share no mutable state.
 */
package com.example.aiprophet.util

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.CompatibilityLevel
import com.example.aiprophet.model.Gender

/**
 * 八字合婚分析工具类
 *
 * 功能：
 * - 生肖相合分析
 * - 五行相生相克分析
 * - 日干关系分析
 * - 十神配合分析
 * - 综合合婚评分（100分制）
 */
object BaziCompatibilityAnalyzer {

    // ============ 数据类 ============

    /**
     * 合婚分析结果
     */
    data class CompatibilityResult(
        val totalScore: Int,
        val starRating: String,
        val details: Map<String, Int>,
        val shishenPair: Pair<String, String>,
        val suggestion: String,
        val shishenInterpretation: String,
        // 五行数据
        val wx1: Map<String, Int>,
        val wx2: Map<String, Int>,
        val rigan1: String,
        val rigan2: String,
        val shengxiao1: String,
        val shengxiao2: String
    ) {
        /**
         * 获取合婚等级（CompatibilityLevel枚举）
         * 从totalScore动态计算
         */
        val compatibilityLevel: CompatibilityLevel
            get() = when {
                // These cut points (85, 70, 55, 40) match getStarRatingForScore and
                // getSuggestionForScore, so the level, stars and suggestion always agree for one
                // score; e.g. 70 gives GOOD, ★★★★☆ and the 优质契合 text.
                totalScore >= 85 -> CompatibilityLevel.EXCELLENT
                totalScore >= 70 -> CompatibilityLevel.GOOD
                totalScore >= 55 -> CompatibilityLevel.FAIR
                totalScore >= 40 -> CompatibilityLevel.POOR
                else -> CompatibilityLevel.BAD
            }

        /**
         * 生成详细的性格分析文本
         */
        fun getCharacterAnalysis(): String {
            // The text is rebuilt from the stored fields on every call; nothing is cached. wx1 and
            // wx2 must hold all five element keys, because the !! lookups below throw otherwise;
            // maps from calculateWuxing always do.
            val analysis = StringBuilder()

            // 一、五行能量分析
            analysis.append("一、五行能量分析\n")
            analysis.append("  第一人五行：金${wx1["金"]} 木${wx1["木"]} 水${wx1["水"]} 火${wx1["火"]} 土${wx1["土"]}\n")
            analysis.append("  第二人五行：金${wx2["金"]} 木${wx2["木"]} 水${wx2["水"]} 火${wx2["火"]} 土${wx2["土"]}\n")
            analysis.append("  注：五行元素统计包含两人所有八字中的天干地支\n")

            // 识别五行强弱
            val strongElements = mutableListOf<String>()
            val weakElements = mutableListOf<String>()

            // An element is strong when both people's counts add to at least 5, and weak when both
            // are zero. Example: 木 3 + 2 = 5 is strong. Both lists follow WUXING_ELEMENTS order
            // 金木水火土, which also fixes the order of the lines printed from them later.
            WUXING_ELEMENTS.forEach { element ->
                val total = wx1[element]!! + wx2[element]!!
                if (total >= 5) strongElements.add(element)
                if (wx1[element] == 0 && wx2[element] == 0) weakElements.add(element)
            }

            if (strongElements.isNotEmpty()) {
                analysis.append("  五行强势：${strongElements.joinToString("、")}元素能量突出\n")
            }

            if (weakElements.isNotEmpty()) {
                analysis.append("  五行缺失：${weakElements.joinToString("、")}元素能量不足\n")
            }

            // 二、生肖关系分析
            analysis.append("\n二、生肖关系分析\n")
            analysis.append("  $shengxiao1（第一人）与 $shengxiao2（第二人）\n")

            // These indices are the numbers CHONG, SANHE and LIUHE store; a name outside ZODIAC
            // gives −1.
            val sx1Index = ZODIAC.indexOf(shengxiao1)
            val sx2Index = ZODIAC.indexOf(shengxiao2)

            when {
                sx1Index != -1 && sx2Index != -1 -> {
                    when {
                        // As in shengxiaoScore, the same-zodiac test comes before SANHE, which
                        // would otherwise hold every equal pair. When either index is −1, only the
                        // header line is written.
                        sx1Index == sx2Index -> {
                            analysis.append("  相同生肖：性情相近，容易理解\n")
                        }
                        // LIUHE holds each pair in one orientation only, so both orders are
                        // tested; e.g. 鼠(0) with 牛(1) matches Pair(0, 1).
                        LIUHE.contains(Pair(sx1Index, sx2Index)) ||
                        LIUHE.contains(Pair(sx2Index, sx1Index)) -> {
                            analysis.append("  六合生肖：天作之合，缘分深厚\n")
                        }
                        // Example: 鼠(0) with 龙(4) share the group {8, 0, 4}.
                        SANHE.any { it.contains(sx1Index) && it.contains(sx2Index) } -> {
                            analysis.append("  三合生肖：互助互利，合作顺畅\n")
                        }
                        // CHONG pairs are six indices apart, e.g. 鼠(0) and 马(6), which falls
                        // through to the clash text. Because the branch order follows
                        // shengxiaoScore, the wording lines up with the sub-score: 8 same, 20
                        // six-harmony, 15 three-harmony, 10 plain, 0 clash.
                        !CHONG.contains(Pair(sx1Index, sx2Index)) &&
                        !CHONG.contains(Pair(sx2Index, sx1Index)) -> {
                            analysis.append("  普通生肖关系：需用心经营\n")
                        }
                        else -> {
                            analysis.append("  相冲生肖：需注意避免冲突，培养包容心\n")
                        }
                    }
                }
            }

            // 三、日干关系分析
            analysis.append("\n三、日干关系分析\n")
            analysis.append("  第一人日干：$rigan1（${WUXING_MAP[rigan1]}）\n")
            analysis.append("  第二人日干：$rigan2（${WUXING_MAP[rigan2]}）\n")

            val elem1 = WUXING_MAP[rigan1] ?: ""
            val elem2 = WUXING_MAP[rigan2] ?: ""

            // If either day stem is not one of the ten keys of WUXING_MAP, only the two header
            // lines are written for this section.
            if (elem1.isNotEmpty() && elem2.isNotEmpty()) {
                // WUXING_ORDER is the generating cycle 金→水→木→火→土→金, so one step forward means the
                // first element generates the second and two steps mean it controls (克) it.
                val idx1 = WUXING_ORDER.indexOf(elem1)
                val idx2 = WUXING_ORDER.indexOf(elem2)
                val elementCount = 5

                when {
                    (idx1 - idx2 + elementCount) % elementCount == 1 -> {
                        analysis.append("  相生关系：")
                        analysis.append("${rigan2}生${rigan1}（${elem2}生${elem1}），自然互助\n")
                    }
                    (idx2 - idx1 + elementCount) % elementCount == 1 -> {
                        analysis.append("  相生关系：")
                        analysis.append("${rigan1}生${rigan2}（${elem1}生${elem2}），主动付出\n")
                    }
                    // Only equal elements reach this test with a zero difference; distinct
                    // elements are 1–4 steps apart and are caught by the tests around it. Polarity
                    // from YINYANG picks the wording, as it picks 10 versus 5 in riganScore.
                    elem1 == elem2 -> {
                        val sameYinyang = if (YINYANG[rigan1] == YINYANG[rigan2]) {
                            "同性相斥"
                        } else {
                            "阴阳互补"
                        }
                        analysis.append("  相同五行：${elem1}气相通，$sameYinyang\n")
                    }
                    (idx2 - idx1 + elementCount) % elementCount == 2 -> {
                        analysis.append("  相克关系：")
                        analysis.append("${rigan1}克${rigan2}（${elem1}克${elem2}），需注意方式\n")
                    }
                    (idx1 - idx2 + elementCount) % elementCount == 2 -> {
                        // Example: 甲 (木, 2) with 庚 (金, 0): the earlier tests give 2 and 3, this
                        // one (2 − 0 + 5) % 5 = 2, so the line reads 庚克甲（金克木）.
                        analysis.append("  相克关系：")
                        analysis.append("${rigan2}克${rigan1}（${elem2}克${elem1}），需平衡压力\n")
                    }
                }
            }

            // 四、十神关系分析
            analysis.append("\n四、十神关系分析\n")
            // first is how the first person's day stem names the second's
            // (SHISHEN_MAP[rigan1][rigan2]) and second is the reverse; both are empty strings when
            // a stem is unknown.
            val shishen1 = shishenPair.first
            val shishen2 = shishenPair.second

            analysis.append("  第一人对第二人：$shishen1\n")
            analysis.append("  第二人对第一人：$shishen2\n")

            // 十神含义分析
            when {
                // Only these ordered pairs get special text; the reverse, such as (正财, 正官), takes
                // the else branch.
                shishen1 == "正官" && shishen2 == "正财" -> {
                    analysis.append("  官财相生：事业家庭双丰收的理想组合\n")
                }
                shishen1 == "正印" && shishen2 == "食神" -> {
                    analysis.append("  印食相生：智慧互补，共同成长\n")
                }
                shishen1 == "七杀" && shishen2 == "伤官" -> {
                    analysis.append("  伤官见官：需特别注意沟通方式\n")
                }
                shishen1 == "劫财" && shishen2 == "正财" -> {
                    analysis.append("  劫财夺财：财务方面需明确界限\n")
                }
                else -> {
                    analysis.append("  平衡关系：需共同经营维护\n")
                }
            }

            // 五、优势与注意事项
            analysis.append("\n五、优势与注意事项\n")
            analysis.append("  【优势】\n")

            // 根据总分给出优势
            when {
                // Below 55, which spans both the POOR and BAD levels, a single generic line is
                // written.
                totalScore >= 85 -> {
                    analysis.append("   - 命理高度契合，天作之合\n")
                    analysis.append("   - 五行流通顺畅，能量互补\n")
                    analysis.append("   - 十神关系吉利，相互促进\n")
                }
                totalScore >= 70 -> {
                    analysis.append("   - 优质匹配，有深厚发展潜力\n")
                    analysis.append("   - 核心关系（日干、生肖）良好\n")
                    analysis.append("   - 五行能量互补性强\n")
                }
                totalScore >= 55 -> {
                    analysis.append("   - 中等匹配，有发展空间\n")
                    analysis.append("   - 关键关系（如日干）良好\n")
                    analysis.append("   - 部分五行能量互补\n")
                }
                else -> {
                    analysis.append("   - 有特定领域合作潜力\n")
                }
            }

            // 根据五行强弱给出额外建议
            if (strongElements.contains("水")) {
                // These lines depend only on the strong list, not on the score, so a pair can get
                // up to five extra advantage lines.
                analysis.append("   - 水元素强：情感丰富，适应力强\n")
            }
            if (strongElements.contains("金")) {
                analysis.append("   - 金元素强：执行力强，务实高效\n")
            }
            if (strongElements.contains("木")) {
                analysis.append("   - 木元素强：创造力强，成长性好\n")
            }
            if (strongElements.contains("火")) {
                analysis.append("   - 火元素强：热情主动，感染力强\n")
            }
            if (strongElements.contains("土")) {
                analysis.append("   - 土元素强：稳定可靠，持久性好\n")
            }

            // 注意事项
            analysis.append("\n  【注意事项】\n")

            // Only the first matching branch writes, so the order sets a priority: a score under
            // 40 hides missing-element notes, a missing element hides the zodiac-clash warning,
            // and so on. Example: a 鼠/马 clash at 60 points with 火 absent for both shows only the 火
            // line.
            when {
                totalScore < 40 -> {
                    analysis.append("   - 命理契合度低，需谨慎发展\n")
                    analysis.append("   - 潜在冲突点较多，需特别注意\n")
                }
                weakElements.isNotEmpty() -> {
                    weakElements.forEach { element ->
                        when (element) {
                            "土" -> analysis.append("   - 土元素缺失：稳定性与持久性可能不足\n")
                            "木" -> analysis.append("   - 木元素缺失：创新力与灵活性可能不足\n")
                            "水" -> analysis.append("   - 水元素缺失：情感表达可能不足\n")
                            "火" -> analysis.append("   - 火元素缺失：热情与行动力可能不足\n")
                            "金" -> analysis.append("   - 金元素缺失：执行力与决断力可能不足\n")
                        }
                    }
                }
                // The −1 checks keep unknown zodiac names from being looked up as clash pairs.
                sx1Index != -1 && sx2Index != -1 &&
                (CHONG.contains(Pair(sx1Index, sx2Index)) || CHONG.contains(Pair(sx2Index, sx1Index))) -> {
                    analysis.append("   - 生肖相冲：需特别注意避免冲突，培养包容心\n")
                }
                shishen1 == "七杀" && shishen2 == "伤官" -> {
                    analysis.append("   - 伤官见官组合：需特别注意沟通方式\n")
                }
                shishen1 == "劫财" && shishen2 == "正财" -> {
                    analysis.append("   - 劫财夺财组合：财务方面需明确界限\n")
                }
                else -> {
                    analysis.append("   - 需注意平衡关系中的薄弱环节\n")
                }
            }

            // 六、发展建议
            analysis.append("\n六、发展建议\n")
            analysis.append("  【最佳领域合作】\n")

            // 根据五行强弱推荐合作领域
            val strongSet = strongElements.toSet()

            when {
                // The first match wins, so a strong set {金, 土, 水} gets the 金融地产 lines and never
                // reaches the 金/水 branch.
                strongSet.containsAll(listOf("金", "土")) -> {
                    analysis.append("   - 金融地产：银行、房地产、建筑工程\n")
                    analysis.append("   - 优势：稳健务实，风险控制能力强\n")
                }
                strongSet.containsAll(listOf("水", "木")) -> {
                    analysis.append("   - 文化创意：教育、艺术、新媒体\n")
                    analysis.append("   - 优势：创意丰富，沟通表达能力强\n")
                }
                strongSet.containsAll(listOf("火", "土")) -> {
                    analysis.append("   - 餐饮娱乐：酒店、餐饮、娱乐产业\n")
                    analysis.append("   - 优势：热情服务，客户关系维护佳\n")
                }
                strongSet.containsAll(listOf("金", "水")) -> {
                    analysis.append("   - 物流贸易：进出口、运输、电子商务\n")
                    analysis.append("   - 优势：执行高效，适应变化能力强\n")
                }
                else -> {
                    // 根据最强元素推荐
                    val combos = WUXING_ELEMENTS.map { element ->
                        Pair(element, wx1[element]!! + wx2[element]!!)
                    }.sortedByDescending { it.second }

                    // Example: 金2 木4 水3 火3 土4 leaves no total at 5 or more, so no pair above
                    // matches and this branch writes 木 then 土, as the tie keeps 木 first.
                    combos.take(2).forEach { (element, strength) ->
                        when (element) {
                            "土" -> {
                                analysis.append("   - 行政管理：人力资源、政府事务")
                                // strength is the two people's combined count for the element.
                                analysis.append("（土元素强度: $strength）\n")
                                analysis.append("   - 优势：稳定可靠，协调能力强\n")
                            }
                            "木" -> {
                                analysis.append("   - 教育培训：学校、培训机构、出版")
                                analysis.append("（木元素强度: $strength）\n")
                                analysis.append("   - 优势：成长导向，善于培养他人\n")
                            }
                            "水" -> {
                                analysis.append("   - 服务行业：咨询、旅游、医疗")
                                analysis.append("（水元素强度: $strength）\n")
                                analysis.append("   - 优势：灵活变通，服务意识强\n")
                            }
                            "火" -> {
                                analysis.append("   - 市场营销：广告、公关、销售")
                                analysis.append("（火元素强度: $strength）\n")
                                analysis.append("   - 优势：表达力强，感染力突出\n")
                            }
                            "金" -> {
                                analysis.append("   - 技术研发：IT、制造业、精密仪器")
                                analysis.append("（金元素强度: $strength）\n")
                                analysis.append("   - 优势：逻辑清晰，执行力强\n")
                            }
                        }
                    }
                }
            }

            analysis.append("\n  【感情建议】\n")

            // These thresholds follow the advantage section; only the 70–84 band adds the extra 水
            // line.
            when {
                totalScore >= 85 -> {
                    analysis.append("   - 天作之合：适合建立长期稳定关系，婚姻幸福指数高\n")
                }
                totalScore >= 70 -> {
                    analysis.append("   - 优质伴侣：有深厚感情基础，适合发展长期关系\n")
                    if (strongElements.contains("水")) {
                        analysis.append("   - 水元素强：多进行情感交流，保持情感流动\n")
                    }
                }
                totalScore >= 55 -> {
                    analysis.append("   - 中等潜力：有感情发展空间，需用心经营\n")
                    analysis.append("   - 建议：培养共同兴趣，加强情感连接\n")
                }
                else -> {
                    analysis.append("   - 谨慎发展：需特别注意沟通方式，避免冲突\n")
                }
            }

            // 附加建议
            if (shishen1 == "正官" && shishen2 == "正财") {
                analysis.append("   - 官财相生：男主外女主内的传统模式效果佳\n")
            }

            // Unlike the ordered checks in section four, this matches 伤官 on either side.
            if (shishen1 == "伤官" || shishen2 == "伤官") {
                analysis.append("   - 伤官特质：需尊重彼此独立性，给予个人空间\n")
            }

            // A missing 水 can also appear in the cautions above and in the improvement list below.
            if (weakElements.contains("水")) {
                analysis.append("   - 水元素缺失：多安排亲水活动（游泳、温泉）增进情感\n")
            }

            analysis.append("\n  【提升方向】\n")

            // 根据缺失五行给出提升建议
            weakElements.forEach { element ->
                when (element) {
                    "土" -> analysis.append("   - 补土：参与户外活动，学习烹饪，培养稳定性\n")
                    "木" -> analysis.append("   - 补木：养绿色植物，参与环保活动，培养阅读习惯\n")
                    "水" -> analysis.append("   - 补水：多参与水上活动，穿着蓝黑色系，培养倾听能力\n")
                    "火" -> analysis.append("   - 补火：多参与社交活动，穿着红色系，培养热情表达\n")
                    "金" -> analysis.append("   - 补金：进行健身运动，学习技能，培养决断力\n")
                }
            }

            // Either the per-element lines above or this balanced line is written, never both.
            if (weakElements.isEmpty()) {
                analysis.append("   - 五行均衡：继续保持平衡发展，关注关系质量\n")
            }

            // 根据分数给出具体提升建议
            if (totalScore < 70) {
                // Below 70 covers the FAIR, POOR and BAD levels.
                analysis.append("   - 定期沟通：建立深度对话机制，每月至少一次深度交流\n")
                analysis.append("   - 共同成长：一起学习新技能或参加培训课程\n")
            }

            return analysis.toString()
        }
    }

    // ============ 常量定义 ============

    private val WUXING_ELEMENTS = listOf("金", "木", "水", "火", "土")

    /** 天干五行 */
    private val GAN_WUXING = mapOf(
        "甲" to "木", "乙" to "木", "丙" to "火", "丁" to "火",
        "戊" to "土", "己" to "土", "庚" to "金", "辛" to "金",
        "壬" to "水", "癸" to "水"
    )

    /** 地支五行 */
    private val ZHI_WUXING = mapOf(
        "子" to "水", "丑" to "土", "寅" to "木", "卯" to "木",
        "辰" to "土", "巳" to "火", "午" to "火", "未" to "土",
        "申" to "金", "酉" to "金", "戌" to "土", "亥" to "水"
    )

    /** 生肖顺序 */
    private val ZODIAC = listOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    /** 五行相生顺序 */
    private val WUXING_ORDER = listOf("金", "水", "木", "火", "土")

    /** 阴阳属性 */
    private val YINYANG = mapOf(
        "甲" to 1, "乙" to 0, "丙" to 1, "丁" to 0,
        "戊" to 1, "己" to 0, "庚" to 1, "辛" to 0,
        "壬" to 1, "癸" to 0
    )

    /** 五行映射 */
    private val WUXING_MAP = GAN_WUXING

    /** 六冲生肖 */
    private val CHONG = setOf(
        Pair(0, 6), Pair(1, 7), Pair(2, 8),
        Pair(3, 9), Pair(4, 10), Pair(5, 11)
    )

    /** 三合生肖 */
    private val SANHE = listOf(
        setOf(8, 0, 4),   // 申子辰合水
        setOf(5, 9, 1),   // 巳酉丑合金
        setOf(2, 6, 10),  // 寅午戌合火
        setOf(11, 3, 7)   // 亥卯未合木
    )

    /** 六合生肖 */
    private val LIUHE = setOf(
        Pair(0, 1), Pair(2, 11), Pair(3, 10),
        Pair(4, 9), Pair(5, 8), Pair(6, 7)
    )

    /** 十神映射表 */
    private val SHISHEN_MAP = mapOf(
        "甲" to mapOf(
            "甲" to "比肩", "乙" to "劫财", "丙" to "食神", "丁" to "伤官",
            "戊" to "偏财", "己" to "正财", "庚" to "七杀", "辛" to "正官",
            "壬" to "偏印", "癸" to "正印"
        ),
        "乙" to mapOf(
            "甲" to "劫财", "乙" to "比肩", "丙" to "伤官", "丁" to "食神",
            "戊" to "正财", "己" to "偏财", "庚" to "正官", "辛" to "七杀",
            "壬" to "正印", "癸" to "偏印"
        ),
        "丙" to mapOf(
            "甲" to "偏印", "乙" to "正印", "丙" to "比肩", "丁" to "劫财",
            "戊" to "食神", "己" to "伤官", "庚" to "偏财", "辛" to "正财",
            "壬" to "七杀", "癸" to "正官"
        ),
        "丁" to mapOf(
            "甲" to "正印", "乙" to "偏印", "丙" to "劫财", "丁" to "比肩",
            "戊" to "伤官", "己" to "食神", "庚" to "正财", "辛" to "偏财",
            "壬" to "正官", "癸" to "七杀"
        ),
        "戊" to mapOf(
            "甲" to "七杀", "乙" to "正官", "丙" to "偏印", "丁" to "正印",
            "戊" to "比肩", "己" to "劫财", "庚" to "食神", "辛" to "伤官",
            "壬" to "偏财", "癸" to "正财"
        ),
        "己" to mapOf(
            "甲" to "正官", "乙" to "七杀", "丙" to "正印", "丁" to "偏印",
            "戊" to "劫财", "己" to "比肩", "庚" to "伤官", "辛" to "食神",
            "壬" to "正财", "癸" to "偏财"
        ),
        "庚" to mapOf(
            "甲" to "偏财", "乙" to "正财", "丙" to "七杀", "丁" to "正官",
            "戊" to "偏印", "己" to "正印", "庚" to "比肩", "辛" to "劫财",
            "壬" to "食神", "癸" to "伤官"
        ),
        "辛" to mapOf(
            "甲" to "正财", "乙" to "偏财", "丙" to "正官", "丁" to "七杀",
            "戊" to "正印", "己" to "偏印", "庚" to "劫财", "辛" to "比肩",
            "壬" to "伤官", "癸" to "食神"
        ),
        "壬" to mapOf(
            "甲" to "食神", "乙" to "伤官", "丙" to "偏财", "丁" to "正财",
            "戊" to "七杀", "己" to "正官", "庚" to "偏印", "辛" to "正印",
            "壬" to "比肩", "癸" to "劫财"
        ),
        "癸" to mapOf(
            "甲" to "伤官", "乙" to "食神", "丙" to "正财", "丁" to "偏财",
            "戊" to "正官", "己" to "七杀", "庚" to "正印", "辛" to "偏印",
            "壬" to "劫财", "癸" to "比肩"
        )
    )

    /** 十神关系分值 */
    private val SHISHEN_SCORE_MAP = mapOf(
        Pair("正官", "正财") to 20, Pair("正印", "食神") to 18, Pair("正官", "正印") to 18,
        Pair("食神", "正财") to 18, Pair("正财", "正官") to 18, Pair("偏财", "食神") to 16,
        Pair("正印", "正官") to 16, Pair("食神", "偏财") to 16, Pair("正官", "偏印") to 15,
        Pair("偏印", "正官") to 15, Pair("比肩", "比肩") to 12, Pair("劫财", "劫财") to 10,
        Pair("伤官", "正印") to 12, Pair("偏印", "伤官") to 10, Pair("正印", "伤官") to 12,
        Pair("伤官", "偏印") to 10, Pair("食神", "食神") to 14, Pair("偏财", "偏财") to 13,
        Pair("正财", "正财") to 15, Pair("七杀", "伤官") to 5, Pair("伤官", "七杀") to 5,
        Pair("劫财", "正财") to 4, Pair("正财", "劫财") to 4, Pair("七杀", "七杀") to 3,
        Pair("伤官", "正官") to 3, Pair("正官", "伤官") to 3, Pair("偏印", "食神") to 2,
        Pair("食神", "偏印") to 2
    )

    // ============ 主分析方法 ============

    /**
     * 综合分析两人合婚度
     *
     * @param chart1 第一个人的八字
     * @param chart2 第二个人的八字
     * @return 合婚分析结果
     */
    fun analyzeCompatibility(
        chart1: BaziChart,
        chart2: BaziChart
    ): CompatibilityResult {
        // 转换为内部数据结构
        val person1 = convertToAnalysisPerson(chart1)
        // Each chart becomes four stem+branch strings keyed year, month, day and hour, plus the
        // zodiac from the year branch and the gender.
        val person2 = convertToAnalysisPerson(chart2)

        // 计算五行
        val wx1 = calculateWuxing(person1.bazi)
        // Counts cover every character of all four pillars, so each person's total is at most 8.
        val wx2 = calculateWuxing(person2.bazi)

        // 获取日干
        val rigan1 = person1.bazi["day"]?.take(1) ?: ""
        // The day stem is the first character of the day pillar string; it feeds both riganScore
        // and shishenScore.
        val rigan2 = person2.bazi["day"]?.take(1) ?: ""

        // 计算各项分数
        val scoreWx = wuxingScore(wx1, wx2)
        // The component maxima add to 40 + 20 + 20 + 20 = 100, and the total is not clamped again
        // after summing.
        val scoreSx = shengxiaoScore(person1.zodiac, person2.zodiac)
        val scoreRg = riganScore(rigan1, rigan2)
        // The two ten-god names returned with the score are kept for the interpretation text and
        // for getCharacterAnalysis.
        val (scoreSs, shishenPair) = shishenScore(rigan1, rigan2, person1.gender, person2.gender)

        // 计算总分（已经是0-100分制）
        val total = scoreWx + scoreSx + scoreRg + scoreSs

        // The details map keeps the four sub-scores under display labels; they add up to
        // totalScore.
        return CompatibilityResult(
            totalScore = total,
            starRating = getStarRatingForScore(total),
            details = mapOf(
                "五行流通" to scoreWx,
                "生肖合冲" to scoreSx,
                "日干关系" to scoreRg,
                "十神配合" to scoreSs
            ),
            shishenPair = shishenPair,
            suggestion = getSuggestionForScore(total),
            shishenInterpretation = getShishenInterpretationForPair(shishenPair),
            // 五行数据
            wx1 = wx1,
            wx2 = wx2,
            // 日干数据
            rigan1 = rigan1,
            rigan2 = rigan2,
            // 生肖数据
            shengxiao1 = person1.zodiac,
            shengxiao2 = person2.zodiac
        )
    }

    // ============ 辅助方法 ============

    /**
     * 内部数据结构：将BaziChart转换为分析用的Person对象
     */
    private data class AnalysisPerson(
        val bazi: Map<String, String>,  // {"year": "XX", "month": "XX", "day": "XX", "hour": "XX"}
        val zodiac: String,              // 生肖
        val gender: Gender               // 性别
    )

    /**
     * 将BaziChart转换为AnalysisPerson
     */
    private fun convertToAnalysisPerson(chart: BaziChart): AnalysisPerson {
        // 构建四柱map
        val bazi = mapOf(
            "year" to "${chart.yearPillar.stem.chinese}${chart.yearPillar.branch.chinese}",
            "month" to "${chart.monthPillar.stem.chinese}${chart.monthPillar.branch.chinese}",
            "day" to "${chart.dayPillar.stem.chinese}${chart.dayPillar.branch.chinese}",
            "hour" to "${chart.hourPillar.stem.chinese}${chart.hourPillar.branch.chinese}"
        )

        // 从年支获取生肖
        val zodiac = getZodiacFromBranch(chart.yearPillar.branch.chinese)

        return AnalysisPerson(
            bazi = bazi,
            zodiac = zodiac,
            gender = chart.gender
        )
    }

    /**
     * 从年支获取生肖
     */
    private fun getZodiacFromBranch(branch: String): String {
        val branchToZodiac = mapOf(
            "子" to "鼠", "丑" to "牛", "寅" to "虎", "卯" to "兔",
            "辰" to "龙", "巳" to "蛇", "午" to "马", "未" to "羊",
            "申" to "猴", "酉" to "鸡", "戌" to "狗", "亥" to "猪"
        )
        // Any branch outside the table becomes 鼠, so the returned zodiac is always one of the
        // twelve names in ZODIAC.
        return branchToZodiac[branch] ?: "鼠"
    }

    /**
     * 计算八字中五行数量
     * 从八字字符串直接统计天干和地支的五行
     */
    private fun calculateWuxing(bazi: Map<String, String>): Map<String, Int> {
        // Seeding all five keys at zero lets the !! increments here, and the lookups in
        // wuxingScore and getCharacterAnalysis, find a count for every element.
        val wuxingCount = mutableMapOf(
            "金" to 0, "木" to 0, "水" to 0, "火" to 0, "土" to 0
        )

        for (value in bazi.values) {
            // The first and second characters are read as stem and branch, so each name must be
            // one character. Shorter strings are skipped and unrecognized characters add nothing,
            // so a total can fall below 8.
            if (value.length >= 2) {
                val gan = value.substring(0, 1)
                val zhi = value.substring(1, 2)

                GAN_WUXING[gan]?.let { wx -> wuxingCount[wx] = wuxingCount[wx]!! + 1 }
                ZHI_WUXING[zhi]?.let { wx -> wuxingCount[wx] = wuxingCount[wx]!! + 1 }
            }
        }

        return wuxingCount
    }

    /**
     * 计算五行流通分 (0-40分)
     */
    private fun wuxingScore(wxA: Map<String, Int>, wxB: Map<String, Int>): Int {
        val hasSheng = mutableListOf<Int>()

        // 每条相生链只计一次，最多5条
        for (i in WUXING_ORDER.indices) {
            // from and to walk the generating cycle, with the modulo closing 土 back to 金. A link
            // counts when either person has from while the other has to; e.g. A with 金 and B with
            // 水 counts 金→水. Each of the five links counts once, so liutongScore is 4 points per
            // link, 0–20.
            val from = WUXING_ORDER[i]
            val to = WUXING_ORDER[(i + 1) % WUXING_ORDER.size]
            if ((wxA[from]!! > 0 && wxB[to]!! > 0) || (wxB[from]!! > 0 && wxA[to]!! > 0)) {
                hasSheng.add(1)
            }
        }

        val liutongScore = when (hasSheng.size) {
            5 -> 20; 4 -> 16; 3 -> 12; 2 -> 8; 1 -> 4; else -> 0
        }

        // The balance part starts at 20, loses 5 per element neither person has, then 5 more for
        // each element one person holds four or more times, floored at 0. Example: 火 absent for
        // both, A with 木4, B with 土5: 20 − 5 − 5 − 5 = 5.
        var balanceScore = 20
        val missing = mutableSetOf<String>()
        for (wx in WUXING_ELEMENTS) {
            if (wxA[wx] == 0 && wxB[wx] == 0) missing.add(wx)
        }

        val lackPenalty = when (missing.size) {
            4 -> 20; 3 -> 15; 2 -> 10; 1 -> 5; else -> 0
        }
        balanceScore -= lackPenalty

        for (wxCount in listOf(wxA, wxB)) {
            for ((key, value) in wxCount) {
                if (value >= 4) {
                    balanceScore = maxOf(0, balanceScore - 5)
                }
            }
        }

        // Flow (0–20) plus balance (0–20) gives 0–40.
        return liutongScore + balanceScore
    }

    /**
     * 计算生肖分 (0-20分)
     * 判断顺序：同生肖→六合→三合→冲→平
     */
    private fun shengxiaoScore(sx1: String, sx2: String): Int {
        val idx1 = ZODIAC.indexOf(sx1)
        val idx2 = ZODIAC.indexOf(sx2)

        // A name outside ZODIAC scores 0.
        if (idx1 == -1 || idx2 == -1) {
            return 0
        }

        // The same-zodiac test comes first because every SANHE group would also match an equal
        // pair and return 15; e.g. 鼠/鼠 scores 8.
        if (idx1 == idx2) return 8
        // Example: 虎(2) with 猪(11) matches Pair(2, 11) and scores the top 20.
        if (LIUHE.contains(Pair(idx1, idx2)) || LIUHE.contains(Pair(idx2, idx1))) return 20
        for (groupSet in SANHE) {
            if (groupSet.contains(idx1) && groupSet.contains(idx2)) return 15
        }
        // Example: 鼠(0) with 马(6) is a clash and scores 0.
        if (CHONG.contains(Pair(idx1, idx2)) || CHONG.contains(Pair(idx2, idx1))) return 0
        // A plain pair scores 10, above the 8 for the same zodiac.
        return 10
    }

    /**
     * 计算日干分 (0-20分)
     */
    private fun riganScore(gan1: String, gan2: String): Int {
        val elem1 = WUXING_MAP[gan1] ?: ""
        val elem2 = WUXING_MAP[gan2] ?: ""

        // A stem missing from WUXING_MAP scores 0.
        if (elem1.isEmpty() || elem2.isEmpty()) return 0

        val idx1 = WUXING_ORDER.indexOf(elem1)
        val idx2 = WUXING_ORDER.indexOf(elem2)
        val elementCount = 5

        // The +elementCount keeps each difference non-negative, because Kotlin's % takes the sign of the
        // dividend. Without it, idx2 − idx1 = −4 would give −4 instead of 1. WUXING_ORDER is a
        // cycle, so two distinct elements are always 1, 2, 3 or 4 steps apart, and the four
        // modular tests plus the equality test cover every pair. WUXING_ORDER is the generating
        // order, so one step forward from gan1 to gan2 means gan1生gan2, and two steps mean
        // gan1克gan2. Example: 庚 (金, index 0) with 壬 (水, index 1) gives (1 − 0 + 5) % 5 = 1,
        // 庚生壬, which scores 20. Swapping the arguments gives 15, so the result depends on which
        // stem comes first.
        return when {
            (idx1 - idx2 + elementCount) % elementCount == 1 -> 15  // 相生：gan2生gan1
            (idx2 - idx1 + elementCount) % elementCount == 1 -> 20  // 相生：gan1生gan2
            // Example: 甲 and 乙 are both 木 with YINYANG 1 and 0, giving 10; 甲 with 甲 gives 5.
            elem1 == elem2 -> if (YINYANG[gan1] != YINYANG[gan2]) 10 else 5  // 相同
            (idx2 - idx1 + elementCount) % elementCount == 2 -> 5   // 相克：gan1克gan2
            (idx1 - idx2 + elementCount) % elementCount == 2 -> 0   // 相克：gan2克gan1
            else -> 0
        }
    }

    /**
     * 计算单个十神关系
     */
    private fun calculateShiShen(selfGan: String, otherGan: String): String? {
        // Returns the relation otherGan bears from selfGan's point of view, e.g. self 甲 and other
        // 辛 gives 正官; null when either is not one of the ten stems.
        return SHISHEN_MAP[selfGan]?.get(otherGan)
    }

    /**
     * 计算十神配合分 (0-20分)
     */
    private fun shishenScore(
        gan1: String,
        gan2: String,
        gender1: Gender,
        gender2: Gender
    ): Pair<Int, Pair<String, String>> {
        // The two directions usually differ: 甲 to 辛 is 正官 while 辛 to 甲 is 正财.
        val shishen1to2 = calculateShiShen(gan1, gan2) ?: ""
        val shishen2to1 = calculateShiShen(gan2, gan1) ?: ""
        // SHISHEN_SCORE_MAP is keyed by the ordered pair (first person's view, second person's
        // view); any pair not listed starts at 10.
        var baseScore = SHISHEN_SCORE_MAP[Pair(shishen1to2, shishen2to1)] ?: 10

        // A missing stem counts as 0, so two unknown stems get no polarity bonus and score 10.
        val yinyang1 = YINYANG[gan1] ?: 0
        val yinyang2 = YINYANG[gan2] ?: 0

        if (yinyang1 != yinyang2) {
            baseScore += 5  // 阴阳互补
        }

        // 正官配正财、正印配食神有加分
        if (shishen1to2 == "正官" && shishen2to1 == "正财") {
            // Example: 甲 with 辛 gives 20 from the table, + 5 for opposite polarity, + 2 here = 27,
            // cut to 20 at return.
            baseScore += 2
        } else if (shishen1to2 == "正印" && shishen2to1 == "食神") {
            baseScore += 2
        }

        // minOf caps the score at 20, whatever the table value and bonuses add up to.
        return Pair(minOf(baseScore, 20), Pair(shishen1to2, shishen2to1))
    }

    // ============ 评级系统 ============

    /**
     * 根据分数获取星级评分
     */
    private fun getStarRatingForScore(score: Int): String = when {
        // Same cut points as compatibilityLevel.
        score >= 85 -> "★★★★★"
        score >= 70 -> "★★★★☆"
        score >= 55 -> "★★★☆☆"
        score >= 40 -> "★★☆☆☆"
        else -> "★☆☆☆☆"
    }

    /**
     * 根据分数获取合婚建议
     */
    private fun getSuggestionForScore(score: Int): String = when {
        // Same cut points as compatibilityLevel.
        score >= 85 -> "命理高度契合，建议深入交流"
        score >= 70 -> "优质契合，强烈推荐"
        score >= 55 -> "中等契合，可以尝试"
        score >= 40 -> "普通契合，需要包容"
        else -> "契合度较低，需要努力经营"
    }

    /**
     * 根据十神配对获取解读
     */
    private fun getShishenInterpretationForPair(shishenPair: Pair<String, String>): String {
        val (shen1, shen2) = shishenPair
        return when {
            // Pairs are matched in order, so (正财, 正官) gets the default line. This list covers more
            // pairs than the section-four text in getCharacterAnalysis, which handles four of
            // them.
            shen1 == "正官" && shen2 == "正财" -> "官财相生：主事业兴旺，家庭和睦"
            shen1 == "正印" && shen2 == "食神" -> "印食相生：主智慧互补，相互滋养"
            shen1 == "七杀" && shen2 == "伤官" -> "伤官见官：需注意沟通方式，避免冲突"
            shen1 == "劫财" && shen2 == "正财" -> "劫财夺财：需注意财务管理，避免纠纷"
            shen1 == "偏印" && shen2 == "食神" -> "枭神夺食：需注意相互理解，避免误会"
            shen1 == "正官" && shen2 == "正印" -> "官印相生：主贵人相助，事业顺利"
            shen1 == "食神" && shen2 == "正财" -> "食神生财：主才华得财，生活富足"
            else -> "关系平衡：双方需努力经营关系"
        }
    }
}
