/*
 * Models a four-pillar birth chart and derives readings from it: element counts, a strong or weak
 * judgement of the day stem, favourable and unfavourable elements and god types, and ten-year and
 * yearly pillar sequences. isBodyStrong is the shared judgement that getBodyStrengthAnalysis,
 * getFavorableGodTypes and the element lists all call. The major fortune timeline chains several
 * steps. The direction comes from the year stem's parity and the gender. The start date comes from
 * the nearest jie term supplied by CalendarConverter.SolarTermCalculator, at three days per year.
 * The start year and month then set each ten-year pillar's span. Nothing is cached, so every
 * getter recomputes, and each start-date computation prints debug lines to standard output.
 */
package com.example.aiprophet.model

import android.os.Parcelable
import com.example.aiprophet.util.CalendarConverter
import java.time.LocalDateTime
import kotlinx.parcelize.Parcelize

@Parcelize
data class BaziChart(
    val yearPillar: BaziPillar,
    val monthPillar: BaziPillar,
    val dayPillar: BaziPillar,
    val hourPillar: BaziPillar,
    val birthDateTime: LocalDateTime,
    val gender: Gender,
    val lunarDate: String,
    val birthPlace: LocationSelection = LocationSelection()
) : Parcelable {

    // Counts each element over the four stems and the four branches
    fun countElements(): Map<BaziElement, Int> {
        // All five elements start at zero so the chart reports absent elements as 0 rather than
        // omitting them; the !! lookups below rely on every stem and branch element being one of
        // these keys.
        val elementCount = mutableMapOf(
            BaziElement.METAL to 0,
            BaziElement.WOOD to 0,
            BaziElement.WATER to 0,
            BaziElement.FIRE to 0,
            BaziElement.EARTH to 0
        )

        // The day stem is included here, so the day master's own element is counted alongside the
        // others.
        listOf(yearPillar, monthPillar, dayPillar, hourPillar)
            .forEach { pillar ->
                elementCount[pillar.stemElement] = elementCount[pillar.stemElement]!! + 1
            }

        listOf(yearPillar, monthPillar, dayPillar, hourPillar)
            .forEach { pillar ->
                elementCount[pillar.branchElement] = elementCount[pillar.branchElement]!! + 1
            }

        // Eight entries are added in total, so the values always sum to eight.
        return elementCount
    }

    /**
     * Recomputed from the day pillar on every access; it is the reference point for every strength
     * and god-type calculation below.
     */
    val dayMaster: HeavenlyStem
        get() = dayPillar.stem

    /**
     * Scores the day master against three tests: whether the month branch helps, whether the other
     * stems help, and whether the other branches help. Example: the month branch helps and one of
     * the year, month or hour stems helps, so isDeshi is true and the result is strong even with
     * no helping branch.
     */
    fun isBodyStrong(): Boolean {
        val dayMasterElement = dayMaster.element

        val monthBranchElement = monthPillar.branch.element
        val isDelingMonthBranch = isHelpful(dayMasterElement, monthBranchElement)

        // The day stem is left out because it is the day master itself.
        var deshi = 0
        if (isHelpful(dayMasterElement, yearPillar.stem.element)) deshi++
        if (isHelpful(dayMasterElement, monthPillar.stem.element)) deshi++
        if (isHelpful(dayMasterElement, hourPillar.stem.element)) deshi++

        // With the month branch helping, one helpful stem is enough; otherwise two are needed
        val isDeshi = if (isDelingMonthBranch) deshi >= 1 else deshi >= 2

        // The month branch is left out because it was already judged on its own above.
        var dedi = 0
        if (isHelpful(dayMasterElement, yearPillar.branch.element)) dedi++
        if (isHelpful(dayMasterElement, dayPillar.branch.element)) dedi++
        if (isHelpful(dayMasterElement, hourPillar.branch.element)) dedi++

        val isDedi = if (isDelingMonthBranch) dedi >= 1 else dedi >= 2

        // The four true cases amount to: with the month branch helping, at least one of isDeshi
        // and isDedi; without it, both. Example: no month help, two helping stems and one helping
        // branch gives isDedi false, so weak.
        return when {
            isDelingMonthBranch && isDeshi && isDedi -> true

            isDelingMonthBranch && isDeshi && !isDedi -> true

            isDelingMonthBranch && !isDeshi && isDedi -> true

            !isDelingMonthBranch && isDeshi && isDedi -> true

            else -> false
        }
    }

    /**
     * Recomputes the same counts as isBodyStrong only to describe them, so a rule changed there
     * must be mirrored here or the stated reasons will contradict the verdict.
     */
    fun getBodyStrengthAnalysis(): String {
        val dayMasterElement = dayMaster.element
        val monthBranchElement = monthPillar.branch.element
        val isDelingMonthBranch = isHelpful(dayMasterElement, monthBranchElement)

        val delingDesc = if (isDelingMonthBranch) "得令" else "失令"

        var deshi = 0
        if (isHelpful(dayMasterElement, yearPillar.stem.element)) deshi++
        if (isHelpful(dayMasterElement, monthPillar.stem.element)) deshi++
        if (isHelpful(dayMasterElement, hourPillar.stem.element)) deshi++

        val isDeshi = if (isDelingMonthBranch) deshi >= 1 else deshi >= 2

        var dedi = 0
        if (isHelpful(dayMasterElement, yearPillar.branch.element)) dedi++
        if (isHelpful(dayMasterElement, dayPillar.branch.element)) dedi++
        if (isHelpful(dayMasterElement, hourPillar.branch.element)) dedi++

        val isDedi = if (isDelingMonthBranch) dedi >= 1 else dedi >= 2

        // Taken from isBodyStrong rather than from the local flags, so the headline verdict and
        // the listed reasons come from separate code paths.
        val isStrong = isBodyStrong()

        return buildString {
            append(if (isStrong) "身强" else "身弱")
            append("\n\n判断依据：")
            append("\n${delingDesc}：月支${if (isDelingMonthBranch) "帮扶" else "克泄"}日元")
            // The raw count is shown, not the threshold, so a chart with one helping stem reads as
            // 得势 only when the month branch also helps.
            append("\n${if (isDeshi) "得势" else "失势"}：天干${if (deshi > 0) "${deshi}个帮扶日元" else "无帮扶日元"}")
            append("\n${if (isDedi) "得地" else "失地"}：地支${if (dedi > 0) "${dedi}个帮扶日元" else "无帮扶日元"}")
            append("\n\n喜用神：")
            append(getFavorableGodTypes())
            append("\n\n说明：")
            if (isStrong) {
                append("身强者喜食伤财才官杀，忌印枭比劫。")
                append("\n身强需要泄、耗、克，不宜再受生助。")
            } else {
                append("身弱者喜印枭比劫，忌食伤财才官杀。")
                append("\n身弱需要生、助、扶，不宜再受泄、耗、克。")
            }
        }
    }

    /**
     * Lists every god type that GodType.isFavorable accepts for the current strength, each with
     * its element for this day master in parentheses, joined by the Chinese enumeration comma.
     */
    fun getFavorableGodTypes(): String {
        val dayMaster = this.dayMaster

        val isStrong = isBodyStrong()

        val allGodTypes = GodType.values()

        // Output order follows the declaration order of GodType.values().
        return allGodTypes
            .filter { it.isFavorable(isStrong) }
            .joinToString("、") { godType ->
                "${godType.chineseName}(${getElementForGodType(dayMaster, godType).chineseName})"
            }
    }

    /**
     * Maps each pair of god types to one element relation of the day master; the when is
     * exhaustive over GodType, so adding an enum value fails to compile until it is mapped here.
     */
    private fun getElementForGodType(dayMaster: HeavenlyStem, godType: GodType): BaziElement {
        val dayElement = dayMaster.element

        return when (godType) {
            GodType.INDIRECT_PRINT, GodType.DIRECT_PRINT -> {
                dayElement.generatedByElement()
            }
            GodType.FOOD_GOD, GodType.HURTING_OFFICER -> {
                dayElement.generateElement()
            }
            GodType.INDIRECT_WEALTH, GodType.DIRECT_WEALTH -> {
                dayElement.controlElement()
            }
            GodType.SEVEN_KILLING, GodType.OFFICIAL -> {
                dayElement.controlledByElement()
            }
            GodType.INDIRECT_OFFICER, GodType.DIRECT_OFFICER -> {
                dayElement
            }
        }
    }

    // An element helps when it is the same element or generates it
    private fun isHelpful(myElement: BaziElement, otherElement: BaziElement): Boolean {
        return myElement == otherElement || otherElement.generates(myElement)
    }

    // 1 runs forward, -1 runs backward
    fun getMajorFortuneDirection(): Int {
        // An even stem ordinal is treated as yang, so the stem enum's declaration order decides
        // the direction.
        val isYangYear = yearPillar.stem.ordinal % 2 == 0

        val isMale = gender == Gender.MALE

        // Yang year with male, or yin year with any gender other than MALE, runs forward; the two
        // mixed cases run backward.
        return if ((isYangYear && isMale) || (!isYangYear && !isMale)) {
            1
        } else {
            -1
        }
    }

    /**
     * The result counts the birth year as age 1. For example, birth in 1990 and start in 1998 give
     * 9.
     */
    fun getMajorFortuneStartAge(): Int {
        return calculateMajorFortuneStartAge()
    }

    /**
     * Finds the jie term nearest to birth in the fortune direction, converts the gap to years at
     * three days per year, and adds that span to the birth time.
     */
    fun getMajorFortuneStartDate(): LocalDateTime {
        val direction = getMajorFortuneDirection()

        // The birth time is read in the system default zone, the same zone parseJieQiDate uses, so
        // the two millisecond values compare consistently.
        val baziChartDate = java.util.Calendar.getInstance().apply {
            timeInMillis = birthDateTime.atZone(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli()
        }

        val year = birthDateTime.year
        val calculator = CalendarConverter.SolarTermCalculator()
        // The birth year's list is passed to findNearestJieQi, which reads its even indices up to
        // 22.
        val jieQiDates = calculator.getLunarJieQisDateOfTheYear(year)

        // These lines print on every call, and the start date is recomputed by each of the start
        // age, year-month, text and year getters.
        println("=== 大运计算DEBUG信息 ===")
        println("出生时间: ${birthDateTime}")
        println("性别: ${gender.displayName}")
        println("年柱天干: ${yearPillar.stem.chinese} (${if (yearPillar.stem.ordinal % 2 == 0) "阳" else "阴"})")
        println("大运方向: ${if (direction == 1) "顺行" else "逆行"}")

        println("出生年份节气列表:")
        jieQiDates.forEachIndexed { index, date ->
            println("  [$index] $date")
        }

        val nearestJie = findNearestJieQi(baziChartDate, jieQiDates, direction)

        val jieDate = parseJieQiDate(nearestJie)

        println("最近节气: $nearestJie")
        println("节气时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(jieDate.time)}")

        // Forward always finds a term later than birth, so the difference is positive; the
        // backward term is earlier, and abs keeps the gap positive.
        val timeDiff = if (direction == 1) {
            jieDate.timeInMillis - baziChartDate.timeInMillis
        } else {
            kotlin.math.abs(baziChartDate.timeInMillis - jieDate.timeInMillis)
        }

        // Integer division drops partial days. For example, a gap of 10 days 20 hours becomes 10
        // days, 3.333 years, then 3 years 4 months.
        val daysDiff = timeDiff / (1000 * 60 * 60 * 24)
        // Three days between birth and the solar term count as one year
        val startAge = daysDiff / 3.0

        println("时间差: ${timeDiff / 8.64E7} 天")
        println("起运岁数: ${startAge} 岁")

        val years = startAge.toInt()
        // With whole days over three, the fraction is a third or two thirds. The months are
        // therefore 0, 4 or 8, rounded so that 3.999… counts as 4.
        val months = Math.round((startAge - years) * 12).toInt()

        // plusMonths clamps to the end of a shorter month, which getMajorFortuneStartYearMonth
        // accounts for when it compares days.
        val startDate = birthDateTime.plusYears(years.toLong()).plusMonths(months.toLong())
        println("起运时间: $startDate")
        println("========================")

        return startDate
    }

    /**
     * A plain difference of calendar years plus one, ignoring months, so a start in January and
     * one in December of the same year give the same age.
     */
    private fun calculateMajorFortuneStartAge(): Int {
        val startDate = getMajorFortuneStartDate()
        val birthYear = birthDateTime.year
        val startYear = startDate.year

        return startYear - birthYear + 1
    }

    /**
     * Returns the elapsed years and months from birth to the start date, recomputing the start
     * date each time.
     */
    fun getMajorFortuneStartYearMonth(): Pair<Int, Int> {
        val startDate = getMajorFortuneStartDate()
        val birthDate = birthDateTime

        var years = startDate.year - birthDate.year
        var months = startDate.monthValue - birthDate.monthValue
        val days = startDate.dayOfMonth - birthDate.dayOfMonth

        // A day of month not yet reached borrows a month, and a negative month borrows a year. For
        // example, birth 1990-05-20 and start 1998-03-10 give 8 years and -2 months, then -3
        // months, ending at 7 years 9 months. A start on the last day of a shorter month (plusMonths
        // clamps 31 to 30 or 28) has reached the birth day.
        if (days < 0 && startDate.dayOfMonth < startDate.toLocalDate().lengthOfMonth()) {
            months--
        }

        // The month difference lies between -12 and 11 here, so borrowing one year is enough to
        // bring it into 0 to 11.
        if (months < 0) {
            years--
            months += 12
        }

        return Pair(years, months)
    }

    fun getMajorFortuneStartTimeText(): String {
        val yearMonth = getMajorFortuneStartYearMonth()
        val years = yearMonth.first
        val months = yearMonth.second

        // Zero parts are omitted. For example, 0 years 4 months gives "出生后4月起运", and 0 and 0 give
        // "出生即起运".
        return when {
            years > 0 && months > 0 -> "出生后${years}年${months}月起运"
            years > 0 -> "出生后${years}年起运"
            months > 0 -> "出生后${months}月起运"
            else -> "出生即起运"
        }
    }

    // Rounds to the next year when six or more months are left over
    fun getMajorFortuneStartYear(): Int {
        val yearMonth = getMajorFortuneStartYearMonth()
        val years = yearMonth.first
        val months = yearMonth.second

        // For example, birth in 1990 with 7 years 9 months gives 1998, and with 7 years 5 months
        // gives 1997.
        return if (months >= 6) {
            birthDateTime.year + years + 1
        } else {
            birthDateTime.year + years
        }
    }

    /**
     * Returns the first jie term strictly after birth when going forward, or the last one strictly
     * before birth when going backward, as its string. A term at exactly the birth instant is
     * skipped either way.
     */
    private fun findNearestJieQi(baziChartDate: java.util.Calendar, jieQiDates: Array<String>, direction: Int): String {
        val birthTime = baziChartDate.timeInMillis
        // Read from the Calendar in the default zone, matching birthDateTime.year used to fetch
        // jieQiDates.
        val year = baziChartDate.get(java.util.Calendar.YEAR)

        val calculator = CalendarConverter.SolarTermCalculator()

        // Only the "jie" terms, every second entry of the solar term list
        val jieIndices = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
        // Parallel to jieIndices and used only in the log lines.
        val jieNames = arrayOf("小寒", "立春", "惊蛰", "清明", "立夏", "芒种", "小暑", "立秋", "白露", "寒露", "立冬", "大雪")

        println("查找最近的节（${if (direction == 1) "顺行" else "逆行"}）:")

        // Forward scans indices 0 to 22 upward; backward scans them downward.
        if (direction == 1) {
            for (i in jieIndices.indices) {
                val jieQiIndex = jieIndices[i]
                val jieQiDateStr = jieQiDates[jieQiIndex]
                val jieQiDate = parseJieQiDate(jieQiDateStr)

                println("  检查${jieNames[i]}(索引$jieQiIndex): $jieQiDateStr, 是否晚于出生时间: ${jieQiDate.timeInMillis > birthTime}")

                if (jieQiDate.timeInMillis > birthTime) {
                    println("  找到顺行最近节: ${jieNames[i]}")
                    return jieQiDateStr
                }
            }

            println("  当年未找到，使用下一年小寒")
            // A birth after the year's last jie term takes the following year's first entry, index
            // 0.
            val nextYearJieQi = calculator.getLunarJieQisDateOfTheYear(year + 1)
            return nextYearJieQi[0]
        } else {
            // Scanning downward makes the first match the latest term before birth.
            for (i in jieIndices.indices.reversed()) {
                val jieQiIndex = jieIndices[i]
                val jieQiDateStr = jieQiDates[jieQiIndex]
                val jieQiDate = parseJieQiDate(jieQiDateStr)

                println("  检查${jieNames[i]}(索引$jieQiIndex): $jieQiDateStr, 是否早于出生时间: ${jieQiDate.timeInMillis < birthTime}")

                if (jieQiDate.timeInMillis < birthTime) {
                    println("  找到逆行最近节: ${jieNames[i]}")
                    return jieQiDateStr
                }
            }

            println("  当年未找到，使用上一年大雪")
            val lastYearJieQi = calculator.getLunarJieQisDateOfTheYear(year - 1)
            // A birth before the year's first jie term takes the previous year's entry at index
            // 22, the last jie in the list.
            return lastYearJieQi[22]
        }
    }

    // Parses "yyyy-MM-dd HH:mm:ss"; falls back to the birth time when parsing fails
    private fun parseJieQiDate(jieQiDateStr: String): java.util.Calendar {
        // The Calendar uses the default zone and locale, so the parsed wall-clock time is
        // interpreted in the same zone as the birth time.
        val jieQiDate = java.util.Calendar.getInstance()
        try {
            val parts = jieQiDateStr.trim().split(" ")
            val datePart = parts[0]
            // A string with no time part is treated as midnight.
            val timePart = if (parts.size > 1) parts[1] else "00:00:00"

            val dateParts = datePart.split("-")
            val timeParts = timePart.split(":")

            if (dateParts.size >= 3) {
                val year = dateParts[0].toInt()
                val month = dateParts[1].toInt()
                val day = dateParts[2].toInt()

                val hour = if (timeParts.size > 0) timeParts[0].toInt() else 0
                val minute = if (timeParts.size > 1) timeParts[1].toInt() else 0
                val second = if (timeParts.size > 2) timeParts[2].toInt() else 0

                // Calendar months are zero-based. For example, "2024-02-04 16:27:00" sets month 1,
                // day 4, 16:27:00.
                jieQiDate.set(year, month - 1, day, hour, minute, second)
                jieQiDate.set(java.util.Calendar.MILLISECOND, 0)
            }
        } catch (_: Exception) {
            jieQiDate.timeInMillis = birthDateTime.atZone(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli()
        }
        return jieQiDate
    }

    // Major fortune pillars start next to the month pillar and step in the fortune direction
    fun generateMajorFortunePillars(count: Int = 10): List<BaziPillar> {
        // Each pillar steps stem and branch together by one, so the pair moves through the
        // sixty-pair cycle.
        val direction = getMajorFortuneDirection()
        val pillars = mutableListOf<BaziPillar>()

        // The first pillar is already one step from the month pillar, never the month pillar
        // itself.
        var currentStem = if (direction == 1) {
            getNextStem(monthPillar.stem)
        } else {
            getPreviousStem(monthPillar.stem)
        }
        var currentBranch = if (direction == 1) {
            getNextBranch(monthPillar.branch)
        } else {
            getPreviousBranch(monthPillar.branch)
        }

        // A count of zero or less adds nothing and returns an empty list.
        repeat(count) {
            pillars.add(
                BaziPillar(
                    stem = currentStem,
                    branch = currentBranch,
                    type = PillarType.MAJOR_FORTUNE
                )
            )

            if (direction == 1) {
                currentStem = getNextStem(currentStem)
                currentBranch = getNextBranch(currentBranch)
            } else {
                currentStem = getPreviousStem(currentStem)
                currentBranch = getPreviousBranch(currentBranch)
            }
        }

        return pillars
    }

    /**
     * Gives each major fortune pillar a ten-year span starting from getMajorFortuneStartYear, with
     * ages that count the birth year as 1.
     */
    fun generateMajorFortuneWithYears(count: Int = 10): List<MajorFortuneInfo> {
        val pillars = generateMajorFortunePillars(count)
        val startYear = getMajorFortuneStartYear()
        val birthYear = birthDateTime.year

        return pillars.mapIndexed { index, pillar ->
            val currentStartYear = startYear + (index * 10)
            val currentEndYear = currentStartYear + 9
            // For example, birth in 1990 and a start year of 1998 give 1998–2007 at ages 9–18,
            // then 2008–2017 at ages 19–28.
            val currentStartAge = currentStartYear - birthYear + 1
            val currentEndAge = currentEndYear - birthYear + 1

            MajorFortuneInfo(
                pillar = pillar,
                startYear = currentStartYear,
                endYear = currentEndYear,
                startAge = currentStartAge,
                endAge = currentEndAge
            )
        }
    }

    /**
     * Builds consecutive year pillars from startYear onward; it ignores the chart's own pillars.
     */
    fun generateYearFortunePillars(startYear: Int, count: Int = 11): List<BaziPillar> {
        val pillars = mutableListOf<BaziPillar>()

        for (i in 0 until count) {
            val currentYear = startYear + i

            // 1864 is the first year of a sixty-year stem-branch cycle
            var stemIndex = (currentYear - 1864) % 10
            // Kotlin's % keeps the sign of the dividend, so years before 1864 need the correction.
            // For example, 1863 gives -1, which becomes stem 9 and branch 11.
            if (stemIndex < 0) stemIndex += 10

            var branchIndex = (currentYear - 1864) % 12
            if (branchIndex < 0) branchIndex += 12

            // Indexing by these remainders relies on the enums declaring their values in cycle
            // order.
            val stem = HeavenlyStem.values()[stemIndex]
            val branch = EarthlyBranch.values()[branchIndex]

            pillars.add(
                BaziPillar(
                    stem = stem,
                    branch = branch,
                    type = PillarType.YEAR_FORTUNE
                )
            )
        }

        return pillars
    }

    private fun getNextStem(stem: HeavenlyStem): HeavenlyStem {
        // Wraps from the last stem back to the first.
        val nextIndex = (stem.ordinal + 1) % HeavenlyStem.values().size
        return HeavenlyStem.values()[nextIndex]
    }

    private fun getPreviousStem(stem: HeavenlyStem): HeavenlyStem {
        // Wraps from the first stem to the last, because ordinal 0 would otherwise give -1.
        val prevIndex = if (stem.ordinal - 1 < 0) {
            HeavenlyStem.values().size + (stem.ordinal - 1)
        } else {
            stem.ordinal - 1
        }
        return HeavenlyStem.values()[prevIndex]
    }

    private fun getNextBranch(branch: EarthlyBranch): EarthlyBranch {
        val nextIndex = (branch.ordinal + 1) % EarthlyBranch.values().size
        return EarthlyBranch.values()[nextIndex]
    }

    private fun getPreviousBranch(branch: EarthlyBranch): EarthlyBranch {
        val prevIndex = if (branch.ordinal - 1 < 0) {
            EarthlyBranch.values().size + (branch.ordinal - 1)
        } else {
            branch.ordinal - 1
        }
        return EarthlyBranch.values()[prevIndex]
    }

    /**
     * Uses the same arithmetic as generateYearFortunePillars for one year; it does not touch this
     * chart's year pillar.
     */
    fun calculateYearPillar(year: Int): BaziPillar {
        var stemIndex = (year - 1864) % 10
        if (stemIndex < 0) stemIndex += 10

        var branchIndex = (year - 1864) % 12
        if (branchIndex < 0) branchIndex += 12

        val stem = HeavenlyStem.values()[stemIndex]
        val branch = EarthlyBranch.values()[branchIndex]

        return BaziPillar(
            stem = stem,
            branch = branch,
            type = PillarType.YEAR_FORTUNE
        )
    }

    fun isGenderMale(): Boolean {
        return gender == Gender.MALE
    }

    /**
     * Alias of countElements.
     */
    fun getElementCounts(): Map<BaziElement, Int> {
        return countElements()
    }

    /**
     * Strong charts favour the elements the day master generates, controls and is controlled by;
     * weak charts favour its own element and the one that generates it.
     */
    fun getFavorableElements(): List<BaziElement> {
        val isStrong = isBodyStrong()
        val favorableElements = mutableListOf<BaziElement>()

        if (isStrong) {
            val dayElement = dayMaster.element
            favorableElements.add(dayElement.generateElement())
            favorableElements.add(dayElement.controlElement())
            favorableElements.add(dayElement.controlledByElement())
        } else {
            val dayElement = dayMaster.element
            favorableElements.add(dayElement)
            favorableElements.add(dayElement.generatedByElement())
        }

        // distinct keeps the first occurrence, so if two relations yield the same element it
        // appears once and the order stays stable.
        return favorableElements.distinct()
    }

    /**
     * Takes the opposite side from getFavorableElements for the same strength verdict.
     */
    fun getUnfavorableElements(): List<BaziElement> {
        val isStrong = isBodyStrong()
        val unfavorableElements = mutableListOf<BaziElement>()

        if (isStrong) {
            val dayElement = dayMaster.element
            unfavorableElements.add(dayElement)
            unfavorableElements.add(dayElement.generatedByElement())
        } else {
            val dayElement = dayMaster.element
            unfavorableElements.add(dayElement.generateElement())
            unfavorableElements.add(dayElement.controlElement())
            unfavorableElements.add(dayElement.controlledByElement())
        }

        return unfavorableElements.distinct()
    }

    /**
     * Shortcuts to the individual stems and branches of the four natal pillars.
     */
    fun getYearStem(): HeavenlyStem = yearPillar.stem
    fun getMonthStem(): HeavenlyStem = monthPillar.stem
    fun getDayStem(): HeavenlyStem = dayPillar.stem
    fun getHourStem(): HeavenlyStem = hourPillar.stem
    fun getYearBranch(): EarthlyBranch = yearPillar.branch
    fun getMonthBranch(): EarthlyBranch = monthPillar.branch
    fun getDayBranch(): EarthlyBranch = dayPillar.branch
    fun getHourBranch(): EarthlyBranch = hourPillar.branch
}
