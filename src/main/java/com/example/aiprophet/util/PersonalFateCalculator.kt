/*
 * Builds a personal daily-fortune report by comparing the user's day pillar (baZi.dayGan and
 * baZi.dayZhi) with the stem and branch of the queried date. generateEnhancedPersonalDailyLuck
 * looks up the date's pillar and runs each star check to collect weighted items. It then scores
 * four areas by matching substrings of those item names, writes advice from the scores, and picks
 * a colour and a direction. The item names are the contract shared by the scorers, the colour pick
 * and the advice, so renaming an item quietly changes results. generateDailyLuckSummary reruns the
 * full path with default settings and flattens the result, and the object keeps no state between
 * calls.
 */
package com.example.aiprophet.util

import com.example.aiprophet.data.BaZi
import com.example.aiprophet.data.DailyLuckSummary
import com.example.aiprophet.data.DiZhi
import com.example.aiprophet.data.EnhancedPersonalDailyLuck
import com.example.aiprophet.data.FlowCalendar
import com.example.aiprophet.data.FocusAreas
import com.example.aiprophet.data.PersonalShenShaItem
import com.example.aiprophet.data.ShenShaWeight
import com.example.aiprophet.data.ShiShen
import com.example.aiprophet.data.TianGan
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 个人命运专用计算器（基于用户八字）
 */
object PersonalFateCalculator {

    /**
     * 生成基于用户八字的个人命运每日运势
     * @param baZi 用户八字
     * @param date 查询日期
     * @param focusAreas 关注维度配置
     * @param shenShaWeight 自定义神煞权重
     */
    fun generateEnhancedPersonalDailyLuck(
        baZi: BaZi,
        date: LocalDate,
        focusAreas: FocusAreas = FocusAreas(),
        shenShaWeight: ShenShaWeight = ShenShaWeight()
    ): EnhancedPersonalDailyLuck {
        // Every check below reads only flow.dayGan and flow.dayZhi from this result, so the date's
        // day pillar alone decides which items appear.
        val flow = LunarUtils.getGanZhiByGregorian(date)
        val lunarDate = LunarUtils.getLunarDateString(date)

        // The item list is built once and shared by the four scorers and the colour pick. Its last
        // entry is always the ten-gods item, so the list is never empty.
        val personalShenShaItems = calculateAllPersonalShenSha(baZi, flow, shenShaWeight)

        // Each scorer starts from a base value and adds focus-scaled weights of matching items. It
        // then subtracts the absolute weights of penalty items, clamps the total to 0..10 and
        // rounds it to two decimals.
        val careerScore = calculateCareerScore(personalShenShaItems, focusAreas)
        val relationshipScore = calculateRelationshipScore(personalShenShaItems, focusAreas)
        val wealthScore = calculateWealthScore(personalShenShaItems, focusAreas)
        val healthScore = calculateHealthScore(personalShenShaItems, focusAreas)

        // These four keys are read back by generateEnhancedAdvice and generateDailyLuckSummary.
        // Renaming a key here makes those readers fall back to 5.0 without any error.
        val luckScore = mapOf(
            "事业" to careerScore,
            "感情" to relationshipScore,
            "财运" to wealthScore,
            "健康" to healthScore
        )

        val luckAdvice = generateEnhancedAdvice(personalShenShaItems, luckScore)

        // The colour comes from item names alone, so it changes only when the set of items that
        // fire changes.
        val luckyColor = getLuckyColor(personalShenShaItems)
        // The direction depends only on the chart's day stem, so one chart gets the same direction
        // every day.
        val luckyDirection = getLuckyDirection(baZi.dayGan)

        return EnhancedPersonalDailyLuck(
            date = date.toString(),
            lunarDate = lunarDate,
            personalShenSha = personalShenShaItems,
            luckScore = luckScore,
            luckAdvice = luckAdvice,
            luckyColor = luckyColor,
            luckyDirection = luckyDirection,
            focusAreas = focusAreas
        )
    }

    // ---------- 全神煞计算（基于用户八字 vs 日流年） ----------

    private fun calculateAllPersonalShenSha(
        baZi: BaZi,
        flow: FlowCalendar,
        weight: ShenShaWeight
    ): List<PersonalShenShaItem> {
        // Items are appended in a fixed order: favourable stars, then harmful stars and
        // combinations, then the ten-gods entry. Several checks can fire on the same day, so the
        // list holds between one and thirteen items.
        val items = mutableListOf<PersonalShenShaItem>()

        // 吉神
        if (calculatePersonalTaoHua(baZi, flow)) {
            // These name literals are matched by substring in the scorers and in getLuckyColor.
            // For example, 桃花 raises the relationship bonus and makes the colour 粉色, so any edit
            // to a name must be made in those places as well.
            items.add(
                PersonalShenShaItem(
                    "咸池桃花",
                    weight.taoHua,
                    "主感情浪漫，易有邂逅。今日桃花运旺盛，单身者容易遇到心仪对象，已有伴侣者感情升温。宜主动表达情感，参加社交活动。忌过于被动或错失良机。"
                )
            )
        }
        if (calculatePersonalYiMa(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "驿马星动",
                    weight.yiMa,
                    "利于出行、变动，适合拓展。今日适合外出洽谈、旅行或搬迁，变动中蕴含机遇。宜把握变化契机，勇于尝试新事物。忌固守成规，错失发展良机。"
                )
            )
        }
        if (calculatePersonalWenChang(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "文昌贵人",
                    weight.wenChang,
                    "利于学习、考试、创作。今日思维敏捷，文思泉涌，适合学习新知识或进行创作。宜专心学习，参加考试，从事文字工作。忌分心杂务，浪费才华。"
                )
            )
        }
        // 天乙贵人 and 太极贵人 both contain 贵人, so each one adds to the career and health bonuses.
        // Together with 文昌贵人, up to three items can count toward the 贵人 bonus on a single day.
        if (calculateTianYiGuiRen(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "天乙贵人",
                    weight.tianYiGuiRen,
                    "主贵人相助，逢凶化吉。今日容易得到长辈、上司或权威人士的帮助和指导。宜主动求助，虚心请教，把握贵人机缘。忌傲慢自大，错失贵人相助。"
                )
            )
        }
        if (calculateTaiJiGuiRen(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "太极贵人",
                    weight.taiJiGuiRen,
                    "主智慧超群，逢凶化吉。今日灵感丰富，直觉敏锐，能够化解困难。宜静心思考，冥想修行，相信直觉判断。忌急躁冒进，忽视内心声音。"
                )
            )
        }
        if (calculateHuaGai(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "华盖星",
                    weight.huaGai,
                    "主才艺出众，易有孤独感。今日艺术天赋突出，但可能感到孤独或与众不同。宜发挥艺术才能，独立思考，享受独处时光。忌过度社交，迎合他人。"
                )
            )
        }

        // 凶煞、红鸾与合冲
        if (calculateJieSha(baZi, flow)) {
            // The scorers take abs() of penalty items, so 劫煞 lowers the career and wealth scores
            // whatever the sign of weight.jieSha.
            items.add(
                PersonalShenShaItem(
                    "劫煞",
                    weight.jieSha,
                    "主意外、破财，需谨慎。今日容易遇到突发状况或财务损失，需要格外小心。宜谨慎理财，避免投资，注意人身安全。忌冒险投机，轻信他人。"
                )
            )
        }
        if (calculateZaiSha(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "灾煞",
                    weight.zaiSha,
                    "主灾害、风险，宜守不宜进。今日运势波动较大，容易遇到阻碍和困难。宜保守行事，推迟重要决定，注意健康安全。忌激进冒险，强行推进。"
                )
            )
        }
        if (calculateTianGou(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "天狗食日",
                    weight.tianGou,
                    "主口舌是非，低调为上。今日容易卷入争执或流言蜚语，言语需要特别谨慎。宜低调行事，少说多做，避免争论。忌多嘴多舌，参与是非。"
                )
            )
        }
        // 红鸾 feeds only the relationship bonus. It is not counted by any other scorer or by the
        // colour pick.
        if (calculateHongLuan(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "红鸾星动",
                    weight.hongLuan,
                    "主婚姻、喜庆之事。今日喜事临门，特别利于婚恋和庆祝活动。宜参加婚礼，举办庆典，表达爱意。忌消极悲观，错过喜庆机会。"
                )
            )
        }
        if (calculateTianGanWuHe(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "天干五合",
                    weight.tianGanWuHe,
                    "主合作顺利，人际关系和谐。今日人际运佳，容易达成合作共识。宜主动合作，建立联盟，化解矛盾。忌独断专行，拒绝合作。"
                )
            )
        }
        // 六冲 is a penalty in two places, the relationship and health scores, so one clash day
        // lowers both.
        if (calculateDiZhiLiuChong(baZi, flow)) {
            items.add(
                PersonalShenShaItem(
                    "地支六冲",
                    weight.diZhiLiuChong,
                    "需注意冲突、变动，宜谨慎。今日容易发生冲突或意外变化，需要灵活应对。宜保持冷静，灵活变通，化冲突为机遇。忌固执己见，硬碰硬。"
                )
            )
        }

        // 十神影响
        val shiShen = calculateShiShen(baZi.dayGan, flow.dayGan)
        // This entry is added on every day. When weight.shiShen has no entry for the computed god,
        // 1.5 is used. The name is 十神： followed by the god's label, and this entry is the only
        // source of the 正官, 正财, 偏财 and 劫财 substrings the scorers look for.
        items.add(
            PersonalShenShaItem(
                "十神：${shiShen.chinese}",
                weight.shiShen[shiShen] ?: 1.5,
                getShiShenDescription(shiShen)
            )
        )

        return items
    }

    // ---------- 具体神煞计算 ----------

    /**
     * 咸池桃花：依日支查
     * 亥卯未见子，寅午戌见卯，巳酉丑见午，申子辰见酉
     */
    private fun calculatePersonalTaoHua(baZi: BaZi, flow: FlowCalendar): Boolean {
        // The when covers all twelve branches in groups of three and has no else, so adding a
        // DiZhi value breaks compilation here rather than quietly returning false. Example: a
        // chart with day branch 子 gets 桃花 only on 酉 days.
        val dayZhi = baZi.dayZhi
        val todayZhi = flow.dayZhi
        return when (dayZhi) {
            DiZhi.SHEN, DiZhi.ZI, DiZhi.CHEN -> todayZhi == DiZhi.YOU
            DiZhi.YIN, DiZhi.WU, DiZhi.XU -> todayZhi == DiZhi.MAO
            DiZhi.SI, DiZhi.YOU, DiZhi.CHOU -> todayZhi == DiZhi.WU
            DiZhi.HAI, DiZhi.MAO, DiZhi.WEI -> todayZhi == DiZhi.ZI
        }
    }

    /**
     * 驿马星：依日支查
     * 寅午戌马在申，申子辰马在寅，巳酉丑马在亥，亥卯未马在巳
     */
    private fun calculatePersonalYiMa(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayZhi = baZi.dayZhi
        val todayZhi = flow.dayZhi
        return when (dayZhi) {
            // The four branch groups match the ones in the 桃花 check but point to different
            // targets. Example: day branch 午 fires only on 申 days.
            DiZhi.SHEN, DiZhi.ZI, DiZhi.CHEN -> todayZhi == DiZhi.YIN
            DiZhi.YIN, DiZhi.WU, DiZhi.XU -> todayZhi == DiZhi.SHEN
            DiZhi.SI, DiZhi.YOU, DiZhi.CHOU -> todayZhi == DiZhi.HAI
            DiZhi.HAI, DiZhi.MAO, DiZhi.WEI -> todayZhi == DiZhi.SI
        }
    }

    /**
     * 文昌贵人：依日干查
     * 甲巳 乙午 丙戊申 丁己酉 庚亥 辛子 壬寅 癸卯
     */
    private fun calculatePersonalWenChang(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayGan = baZi.dayGan
        val todayZhi = flow.dayZhi
        // Each stem maps to one branch, and 丙/戊 and 丁/己 share a target. Example: a 甲 chart fires
        // on 巳 days.
        return when (dayGan) {
            TianGan.JIA -> todayZhi == DiZhi.SI
            TianGan.YI -> todayZhi == DiZhi.WU
            TianGan.BING, TianGan.WU -> todayZhi == DiZhi.SHEN
            TianGan.DING, TianGan.JI -> todayZhi == DiZhi.YOU
            TianGan.GENG -> todayZhi == DiZhi.HAI
            TianGan.XIN -> todayZhi == DiZhi.ZI
            TianGan.REN -> todayZhi == DiZhi.YIN
            TianGan.GUI -> todayZhi == DiZhi.MAO
        }
    }

    /**
     * 天乙贵人：依日干查
     * 甲戊庚牛羊，乙己鼠猴乡，丙丁猪鸡位，壬癸兔蛇藏，辛逢马虎走
     */
    private fun calculateTianYiGuiRen(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayGan = baZi.dayGan
        val todayZhi = flow.dayZhi
        return when (dayGan) {
            // Each stem group accepts two branches. Example: 辛 fires on 午 and 寅 days, while 戊 and
            // 庚 share 甲's pair 丑/未.
            TianGan.JIA, TianGan.WU, TianGan.GENG -> setOf(DiZhi.CHOU, DiZhi.WEI).contains(todayZhi)
            TianGan.YI, TianGan.JI -> setOf(DiZhi.ZI, DiZhi.SHEN).contains(todayZhi)
            TianGan.BING, TianGan.DING -> setOf(DiZhi.HAI, DiZhi.YOU).contains(todayZhi)
            TianGan.XIN -> setOf(DiZhi.WU, DiZhi.YIN).contains(todayZhi)
            TianGan.REN, TianGan.GUI -> setOf(DiZhi.MAO, DiZhi.SI).contains(todayZhi)
        }
    }

    /**
     * 太极贵人：依日干查
     * 甲乙子午，丙丁卯酉，戊己辰戌丑未，庚辛寅亥，壬癸巳申
     */
    private fun calculateTaiJiGuiRen(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayGan = baZi.dayGan
        val todayZhi = flow.dayZhi
        return when (dayGan) {
            // 戊 and 己 accept four branches, so those charts meet this star on a third of days,
            // while the other stems meet it on one day in six.
            TianGan.JIA, TianGan.YI -> setOf(DiZhi.ZI, DiZhi.WU).contains(todayZhi)
            TianGan.BING, TianGan.DING -> setOf(DiZhi.YOU, DiZhi.MAO).contains(todayZhi)
            TianGan.WU, TianGan.JI -> setOf(DiZhi.CHEN, DiZhi.XU, DiZhi.CHOU, DiZhi.WEI).contains(todayZhi)
            TianGan.GENG, TianGan.XIN -> setOf(DiZhi.YIN, DiZhi.HAI).contains(todayZhi)
            TianGan.REN, TianGan.GUI -> setOf(DiZhi.SI, DiZhi.SHEN).contains(todayZhi)
        }
    }

    /**
     * 华盖星
     * 申子辰见辰，巳酉丑见丑，寅午戌见戌，亥卯未见未
     */
    private fun calculateHuaGai(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayZhi = baZi.dayZhi
        val todayZhi = flow.dayZhi
        return when (dayZhi) {
            // Each group's target is one of its own members. For example, day branch 辰 also fires
            // on a 辰 day.
            DiZhi.SHEN, DiZhi.ZI, DiZhi.CHEN -> todayZhi == DiZhi.CHEN
            DiZhi.YIN, DiZhi.WU, DiZhi.XU -> todayZhi == DiZhi.XU
            DiZhi.SI, DiZhi.YOU, DiZhi.CHOU -> todayZhi == DiZhi.CHOU
            DiZhi.HAI, DiZhi.MAO, DiZhi.WEI -> todayZhi == DiZhi.WEI
        }
    }

    /**
     * 劫煞（简化）
     */
    private fun calculateJieSha(baZi: BaZi, flow: FlowCalendar): Boolean {
        // This check uses enum positions, so the result depends on the declaration order of DiZhi.
        // With twelve branches, the sum ranges from 0 to 22 and fires at 0, 7, 14 and 21; for
        // example, ordinals 3 and 4 give 7 and fire.
        return (baZi.dayZhi.ordinal + flow.dayZhi.ordinal) % 7 == 0
    }

    /**
     * 灾煞（简化）
     */
    private fun calculateZaiSha(baZi: BaZi, flow: FlowCalendar): Boolean {
        // This uses the same sum as 劫煞 but fires at 0, 9 and 18. A sum of 0, where both ordinals
        // are 0, fires both 劫煞 and 灾煞 together, which doubles the career and health penalties.
        return (baZi.dayZhi.ordinal + flow.dayZhi.ordinal) % 9 == 0
    }

    /**
     * 天狗食日：戌日天狗星
     */
    private fun calculateTianGou(baZi: BaZi, flow: FlowCalendar): Boolean {
        // Only the date matters here: every chart gets 天狗 on 戌 days, and that costs relationship
        // points.
        return flow.dayZhi == DiZhi.XU
    }

    /**
     * 红鸾星动
     */
    private fun calculateHongLuan(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayZhi = baZi.dayZhi
        val todayZhi = flow.dayZhi
        // The pairs are mutual (子↔卯, 申↔未, 辰↔亥, 寅↔丑, 午↔酉, 戌↔巳), so swapping the chart branch and
        // the day branch gives the same result.
        return when (dayZhi) {
            DiZhi.SHEN -> todayZhi == DiZhi.WEI
            DiZhi.ZI -> todayZhi == DiZhi.MAO
            DiZhi.CHEN -> todayZhi == DiZhi.HAI
            DiZhi.YIN -> todayZhi == DiZhi.CHOU
            DiZhi.WU -> todayZhi == DiZhi.YOU
            DiZhi.XU -> todayZhi == DiZhi.SI
            DiZhi.SI -> todayZhi == DiZhi.XU
            DiZhi.YOU -> todayZhi == DiZhi.WU
            DiZhi.CHOU -> todayZhi == DiZhi.YIN
            DiZhi.HAI -> todayZhi == DiZhi.CHEN
            DiZhi.MAO -> todayZhi == DiZhi.ZI
            DiZhi.WEI -> todayZhi == DiZhi.SHEN
        }
    }

    /**
     * 天干五合
     */
    private fun calculateTianGanWuHe(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayGan = baZi.dayGan
        val todayGan = flow.dayGan
        // There are five mutual pairs. For example, a 甲 chart matches a 己 day and a 己 chart
        // matches a 甲 day. The test uses stems, unlike the branch-based checks around it.
        return when (dayGan) {
            TianGan.JIA -> todayGan == TianGan.JI
            TianGan.YI -> todayGan == TianGan.GENG
            TianGan.BING -> todayGan == TianGan.XIN
            TianGan.WU -> todayGan == TianGan.GUI
            TianGan.DING -> todayGan == TianGan.REN
            TianGan.JI -> todayGan == TianGan.JIA
            TianGan.GENG -> todayGan == TianGan.YI
            TianGan.XIN -> todayGan == TianGan.BING
            TianGan.REN -> todayGan == TianGan.DING
            TianGan.GUI -> todayGan == TianGan.WU
        }
    }

    /**
     * 地支六冲
     */
    private fun calculateDiZhiLiuChong(baZi: BaZi, flow: FlowCalendar): Boolean {
        val dayZhi = baZi.dayZhi
        val todayZhi = flow.dayZhi
        // Each branch clashes with exactly one other, and the clash is mutual, for example 子 with
        // 午 and 寅 with 申.
        return when (dayZhi) {
            DiZhi.SHEN -> todayZhi == DiZhi.YIN
            DiZhi.ZI -> todayZhi == DiZhi.WU
            DiZhi.CHEN -> todayZhi == DiZhi.XU
            DiZhi.YIN -> todayZhi == DiZhi.SHEN
            DiZhi.WU -> todayZhi == DiZhi.ZI
            DiZhi.XU -> todayZhi == DiZhi.CHEN
            DiZhi.SI -> todayZhi == DiZhi.HAI
            DiZhi.YOU -> todayZhi == DiZhi.MAO
            DiZhi.CHOU -> todayZhi == DiZhi.WEI
            DiZhi.HAI -> todayZhi == DiZhi.SI
            DiZhi.MAO -> todayZhi == DiZhi.YOU
            DiZhi.WEI -> todayZhi == DiZhi.CHOU
        }
    }

    // ---------- 十神系统 ----------

    /**
     * 推算十神：以日干为我，流日天干为他
     */
    private fun calculateShiShen(dayGan: TianGan, todayGan: TianGan): ShiShen {
        // TianGan lists the stems in pairs (yang, yin) per element, in generating order 木火土金水,
        // so ordinal / 2 is the element and ordinal % 2 the polarity. The element step from the day
        // stem (0 same, 1 I produce, 2 I control, 3 controls me, 4 produces me) picks the pair, and
        // a different polarity picks its second entry; diff is always 0..9, so the `else` branch
        // is never reached. For example, day 乙 and today 甲 give 0 * 2 + 1 = 1, which is JIE_CAI,
        // and day ordinal 7 (辛) and today ordinal 2 (丙) give 3 * 2 + 1 = 7, which is ZHENG_GUAN.
        val diff = (todayGan.ordinal / 2 - dayGan.ordinal / 2 + 5) % 5 * 2 + (todayGan.ordinal + dayGan.ordinal) % 2
        return when (diff) {
            0 -> ShiShen.BI_JIAN
            1 -> ShiShen.JIE_CAI
            2 -> ShiShen.SHI_SHEN
            3 -> ShiShen.SHANG_GUAN
            4 -> ShiShen.PIAN_CAI
            5 -> ShiShen.ZHENG_CAI
            6 -> ShiShen.QI_SHA
            7 -> ShiShen.ZHENG_GUAN
            8 -> ShiShen.PIAN_YIN
            9 -> ShiShen.ZHENG_YIN
            else -> ShiShen.BI_JIAN
        }
    }

    /**
     * The when is exhaustive over ShiShen with no else, so a new ShiShen value needs a text here
     * before the code compiles.
     */
    private fun getShiShenDescription(shiShen: ShiShen): String {
        return when (shiShen) {
            ShiShen.BI_JIAN -> "主自立自强，适合独立行动。今日个人能力突出，适合独当一面处理事务。宜发挥个人专长，独立决策，展现领导力。忌过度依赖他人，缺乏主见。"
            ShiShen.JIE_CAI -> "主竞争激烈，需防小人。今日竞争环境激烈，容易遇到同行竞争或小人作梗。宜提高警惕，保护利益，团结盟友。忌轻信他人，暴露弱点。"
            ShiShen.SHI_SHEN -> "主创意灵感，利于表达。今日思维活跃，创意丰富，表达能力强。宜从事创作，发表观点，展示才华。忌压抑天性，循规蹈矩。"
            ShiShen.SHANG_GUAN -> "主才华展现，但易冲动。今日才华横溢，但情绪波动较大，容易冲动行事。宜展现才能，追求完美，但需控制情绪。忌意气用事，得罪他人。"
            ShiShen.PIAN_CAI -> "主偏财运佳，投资有利。今日偏财运旺，适合投资理财或寻找额外收入。宜把握投资机会，开拓财源，但需适度。忌贪心过度，盲目投机。"
            ShiShen.ZHENG_CAI -> "主正财稳定，收入增加。今日正财运佳，工作收入稳定，财务状况良好。宜努力工作，稳健理财，积累财富。忌好高骛远，忽视基础。"
            ShiShen.QI_SHA -> "主压力较大，需谨慎行事。今日面临较大压力和挑战，需要坚强意志应对。宜迎难而上，化压力为动力，但需量力而行。忌逞强硬撑，忽视健康。"
            ShiShen.ZHENG_GUAN -> "主权威地位，事业有成。今日权威运旺，容易获得认可和提升机会。宜展现领导力，承担责任，建立威信。忌滥用权力，忽视下属。"
            ShiShen.PIAN_YIN -> "主学习能力强，适合进修。今日学习运佳，理解力强，适合学习新技能。宜主动学习，吸收新知，提升能力。忌浅尝辄止，缺乏深度。"
            ShiShen.ZHENG_YIN -> "主贵人相助，长辈关爱。今日容易得到长辈、老师或权威人士的帮助和关爱。宜虚心求教，感恩回报，珍惜机缘。忌恃宠而骄，忘恩负义。"
        }
    }

    // ---------- 四维评分 ----------

    private fun calculateCareerScore(items: List<PersonalShenShaItem>, focus: FocusAreas): Double {
        // Worked example with career focus 1.0: one 天乙贵人 of weight 2.0 and one 劫煞 of weight −1.5
        // give 5 + 1.0 × 2.0 − 1.5 = 5.5. focus.career scales only the bonus and never the
        // penalty.
        val baseScore = 5.0
        val bonus = items.filter { it.name.contains("文昌") || it.name.contains("贵人") || it.name.contains("正官") }
            .sumOf { it.weight }
        val penalty = items.filter { it.name.contains("劫煞") || it.name.contains("灾煞") }
            .sumOf { kotlin.math.abs(it.weight) }
        val rawScore = baseScore + focus.career * bonus - penalty
        // round(x * 100) / 100 keeps two decimals, and because kotlin.math.round returns a Double
        // the division is not integer division. Clamping happens before rounding, so a raw 10.7
        // becomes 10.0 and a raw −2 becomes 0.0.
        return kotlin.math.round(kotlin.math.max(0.0, kotlin.math.min(10.0, rawScore)) * 100) / 100
    }

    private fun calculateRelationshipScore(items: List<PersonalShenShaItem>, focus: FocusAreas): Double {
        val baseScore = 5.0
        // The three substrings come from the 咸池桃花, 红鸾星动 and 天干五合 items, so these can add up to
        // three weights on one day.
        val bonus = items.filter { it.name.contains("桃花") || it.name.contains("红鸾") || it.name.contains("五合") }
            .sumOf { it.weight }
        val penalty = items.filter { it.name.contains("六冲") || it.name.contains("天狗") }
            .sumOf { kotlin.math.abs(it.weight) }
        val rawScore = baseScore + focus.relationship * bonus - penalty
        return kotlin.math.round(kotlin.math.max(0.0, kotlin.math.min(10.0, rawScore)) * 100) / 100
    }

    private fun calculateWealthScore(items: List<PersonalShenShaItem>, focus: FocusAreas): Double {
        val baseScore = 5.0
        // Neither substring appears in any fixed item name, so this bonus comes only from the
        // ten-gods entry. On other days the wealth score is 5 minus any penalties.
        val bonus = items.filter { it.name.contains("正财") || it.name.contains("偏财") }
            .sumOf { it.weight }
        // 劫财 can come only from the ten-gods entry, so a 劫煞 day that is also a 劫财 day loses both
        // weights.
        val penalty = items.filter { it.name.contains("劫煞") || it.name.contains("劫财") }
            .sumOf { kotlin.math.abs(it.weight) }
        val rawScore = baseScore + focus.wealth * bonus - penalty
        return kotlin.math.round(kotlin.math.max(0.0, kotlin.math.min(10.0, rawScore)) * 100) / 100
    }

    private fun calculateHealthScore(items: List<PersonalShenShaItem>, focus: FocusAreas): Double {
        // Health starts higher than the other areas and counts 贵人 items at half weight. Example
        // with health focus 1.0: two 贵人 items of weight 2.0 add 2.0, giving 9.0 before penalties.
        val baseScore = 7.0
        val bonus = items.filter { it.name.contains("贵人") }.sumOf { it.weight * 0.5 }
        val penalty = items.filter { it.name.contains("灾煞") || it.name.contains("六冲") }
            .sumOf { kotlin.math.abs(it.weight) }
        val rawScore = baseScore + focus.health * bonus - penalty
        return kotlin.math.round(kotlin.math.max(0.0, kotlin.math.min(10.0, rawScore)) * 100) / 100
    }

    // ---------- 建议生成 ----------

    private fun generateEnhancedAdvice(items: List<PersonalShenShaItem>, scores: Map<String, Double>): String {
        return buildString {
            // The map built in generateEnhancedPersonalDailyLuck always holds these keys, so the
            // 5.0 fallbacks apply only if the keys change on one side.
            val careerScore = scores["事业"] ?: 5.0
            val relationshipScore = scores["感情"] ?: 5.0
            val wealthScore = scores["财运"] ?: 5.0
            val healthScore = scores["健康"] ?: 5.0

            append("事业: ")
            // The thresholds are tested from the top, so each score lands in exactly one band: 7
            // and above, 5 to 7, 3 to 5, or below 3. A score of exactly 5.0 gets the second text.
            when {
                careerScore >= 7.0 -> append("事业运势极佳，贵人相助明显，适合主动出击争取机会。今日可接受挑战性工作，提出创新方案，或寻求职业发展突破。宜积极表现，展示能力，把握升职加薪良机。忌过于保守，错失发展机会。")
                careerScore >= 5.0 -> append("事业运势良好，工作进展顺利，同事关系和谐。适合按计划推进项目，处理重要事务，但需注意细节避免疏漏。宜稳扎稳打，团队合作，建立良好口碑。忌急功近利，忽视基础工作。")
                careerScore >= 3.0 -> append("事业运势平平，工作中可能遇到一些阻碍或竞争。宜保持耐心，专注本职工作，避免卷入办公室政治。可利用这段时间充实自己，学习新技能。忌冒进激进，与同事发生冲突。")
                else -> append("事业运势较弱，工作压力较大，容易遇到挫折。宜低调行事，避免重大决策，推迟重要项目启动。专注于巩固现有成果，维护人际关系。忌强行推进，意气用事。")
            }

            append("\n\n")
            append("感情: ")
            // The bands here are the same as for career, and so are the ones below for wealth,
            // health and the overall average.
            when {
                relationshipScore >= 7.0 -> append("感情运势极佳，桃花运旺盛，爱情甜蜜浪漫。单身者容易遇到心仪对象，可主动表达情感，参加社交活动。有伴侣者感情升温，适合表白求婚或计划未来。忌过于被动，错失良缘。")
                relationshipScore >= 5.0 -> append("感情运势良好，关系稳定和谐，沟通顺畅。适合深入交流，分享内心想法，增进彼此了解。可安排浪漫约会，参与共同兴趣活动。忌冷漠疏远，忽视对方感受。")
                relationshipScore >= 3.0 -> append("感情运势一般，可能存在一些小摩擦或误解。宜保持耐心，多倾听对方想法，避免争吵。可通过小惊喜或贴心举动改善关系。忌固执己见，不愿妥协。")
                else -> append("感情运势较弱，关系紧张，容易发生争执。宜冷静处理感情问题，避免冲动决定分手。给彼此一些空间，反思关系问题。忌情绪化，说伤人的话。")
            }

            append("\n\n")
            append("财运: ")
            when {
                wealthScore >= 7.0 -> append("财运极佳，正财偏财俱旺，投资理财机会良好。可适当进行稳健投资，关注优质项目，或寻找额外收入来源。工作收入可能有意外惊喜。宜把握机会，但需理性投资。忌贪心过度，盲目跟风。")
                wealthScore >= 5.0 -> append("财运良好，收入稳定，理财有方。适合制定长期财务规划，稳健投资，积累财富。可考虑购买保险或定期存款。宜量入为出，合理消费。忌挥霍无度，超前消费。")
                wealthScore >= 3.0 -> append("财运平平，收支基本平衡，需谨慎理财。宜控制支出，避免不必要的消费，暂缓大额投资。可学习理财知识，为将来做准备。忌冲动消费，借贷投资。")
                else -> append("财运较弱，容易破财或投资失利。宜保守理财，避免任何投资，注意防范诈骗。专注于开源节流，减少不必要开支。忌投机取巧，轻信他人。")
            }

            append("\n\n")
            append("健康: ")
            when {
                healthScore >= 7.0 -> append("身心健康，精力充沛，状态极佳。可适当增加运动量，尝试新的健身方式，保持活力。饮食营养均衡，作息规律。宜享受健康生活，但需适度。忌过度运动，忽视休息。")
                healthScore >= 5.0 -> append("健康状况良好，体力充足，心情愉悦。适合进行适度运动，如散步、瑜伽等，保持身心平衡。注意劳逸结合，保证充足睡眠。宜养成良好习惯。忌熬夜加班，透支身体。")
                healthScore >= 3.0 -> append("健康状况一般，可能感到疲劳或小病小痛。宜注意休息，避免过度劳累，适当补充营养。可进行轻松的运动，如散步。忌强度过大的活动，忽视身体信号。")
                else -> append("健康运势较弱，身体抵抗力下降，容易生病。宜多休息，注意保暖，避免去人多的地方。饮食清淡，早睡早起，必要时及时就医。忌硬撑工作，忽视健康警告。")
            }

            append("\n\n")
            append("综合: ")
            // The average is taken over the already rounded scores and rounded again. Example:
            // 5.5, 6.0, 5.0 and 7.3 average to 5.95, which falls in the 5 band.
            val avgScore = kotlin.math.round((careerScore + relationshipScore + wealthScore + healthScore) / 4 * 100) / 100
            when {
                avgScore >= 7.0 -> append("今日运势极佳，诸事顺遂，贵人运旺。可积极把握各种机会，主动出击，勇于尝试。是实现目标、突破自我的良好时机。")
                avgScore >= 5.0 -> append("今日运势良好，各方面发展平稳。可按既定计划稳步推进，注意细节完善。保持积极心态，善用人际关系。")
                avgScore >= 3.0 -> append("今日运势平平，需要耐心和坚持。宜保持低调，专注于基础工作。避免冒险决定，以稳为主。")
                else -> append("今日运势较弱，诸事不宜。宜保守行事，避免重要决定。静心修养，等待时机。")
            }
        }
    }

    private fun getLuckyColor(items: List<PersonalShenShaItem>): String {
        // The first match wins, so 桃花 outranks 文昌, and 文昌贵人 returns 蓝色 before the 贵人 test is
        // reached. 财 appears in no fixed item name, so the 绿色 branch depends on the ten-gods
        // label.
        return when {
            items.any { it.name.contains("桃花") } -> "粉色"
            items.any { it.name.contains("文昌") } -> "蓝色"
            items.any { it.name.contains("贵人") } -> "金色"
            items.any { it.name.contains("财") } -> "绿色"
            else -> "白色"
        }
    }

    private fun getLuckyDirection(dayGan: TianGan): String {
        // Stems are grouped in pairs by element and mapped to a direction; the when has no else,
        // so it covers all ten stems.
        return when (dayGan) {
            TianGan.JIA, TianGan.YI -> "东方"
            TianGan.BING, TianGan.DING -> "南方"
            TianGan.WU, TianGan.JI -> "中央"
            TianGan.GENG, TianGan.XIN -> "西方"
            TianGan.REN, TianGan.GUI -> "北方"
        }
    }

    /**
     * 生成精简版每日运势
     */
    fun generateDailyLuckSummary(baZi: BaZi, date: LocalDate = LocalDate.now()): DailyLuckSummary {
        // This call uses the default FocusAreas and ShenShaWeight, so its scores can differ from a
        // call made with user settings. The date default LocalDate.now() reads the system clock in
        // the default time zone.
        val fullLuck = generateEnhancedPersonalDailyLuck(baZi, date)
        return DailyLuckSummary(
            date = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
            lunarDate = fullLuck.lunarDate,
            careerScore = fullLuck.luckScore["事业"] ?: 5.0,
            loveScore = fullLuck.luckScore["感情"] ?: 5.0,
            wealthScore = fullLuck.luckScore["财运"] ?: 5.0,
            healthScore = fullLuck.luckScore["健康"] ?: 5.0,
            advice = fullLuck.luckAdvice,
            luckyColor = fullLuck.luckyColor,
            luckyDirection = fullLuck.luckyDirection,
            personalShenSha = fullLuck.personalShenSha
        )
    }
}
