package com.example.aiprophet.util;

import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * 公历与农历互转（cn.6tail:lunar）
 */
public final class LunarConverter {

    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private LunarConverter() {
    }

    /**
     * 农历日期
     */
    public static final class LunarDate {
        private final int year;
        private final int month;
        private final int day;
        private final boolean leapMonth;
        private final String lunarDateString;
        private final String cyclicalYear;
        private final String animalYear;

        LunarDate(int year, int month, int day, boolean leapMonth,
                  String lunarDateString, String cyclicalYear, String animalYear) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.leapMonth = leapMonth;
            this.lunarDateString = lunarDateString;
            this.cyclicalYear = cyclicalYear;
            this.animalYear = animalYear;
        }

        /** 农历年 */
        public int getYear() {
            return year;
        }

        /** 农历月（1-12，闰月也为其月数） */
        public int getMonth() {
            return month;
        }

        /** 农历日（1-30） */
        public int getDay() {
            return day;
        }

        /** 是否闰月 */
        public boolean isLeapMonth() {
            return leapMonth;
        }

        /** 如 "一九九零年四月廿三" */
        public String getLunarDateString() {
            return lunarDateString;
        }

        /** 干支纪年，如 "庚午" */
        public String getCyclicalYear() {
            return cyclicalYear;
        }

        /** 生肖，如 "马" */
        public String getAnimalYear() {
            return animalYear;
        }

        @Override
        public String toString() {
            return lunarDateString;
        }
    }

    /**
     * 公历转农历（取 calendar 的年月日）
     */
    public static LunarDate solarToLunar(Calendar calendar) {
        Lunar lunar = Solar.fromYmd(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        ).getLunar();
        // 6tail 以负数月表示闰月
        int month = Math.abs(lunar.getMonth());
        boolean leap = lunar.getMonth() < 0;
        String dateString = getChinaYearString(lunar.getYear()) + "年"
                + lunar.getMonthInChinese() + "月" + getChinaDayString(lunar.getDay());
        return new LunarDate(lunar.getYear(), month, lunar.getDay(), leap,
                dateString, lunar.getYearInGanZhi(), lunar.getYearShengXiao());
    }

    /**
     * 农历转公历
     * @param isLeap 是否闰月；该年无此闰月时抛出 IllegalArgumentException
     */
    public static LocalDate lunarToLocalDate(int year, int month, int day, boolean isLeap) {
        Solar solar = Lunar.fromYmd(year, isLeap ? -month : month, day).getSolar();
        return LocalDate.of(solar.getYear(), solar.getMonth(), solar.getDay());
    }

    /**
     * 农历日的中文名：1 → "初一"，11 → "十一"，20 → "二十"，23 → "廿三"，30 → "三十"
     */
    public static String getChinaDayString(int day) {
        // 6tail 的名称表在 I18n 初始化后才是中文
        I18n.getLanguage();
        return LunarUtil.DAY[day];
    }

    private static String getChinaYearString(int year) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(year).toCharArray()) {
            sb.append(CHINESE_DIGITS[c - '0']);
        }
        return sb.toString();
    }
}
