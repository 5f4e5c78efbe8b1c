/*
 * Ten TianGan constants with Chinese labels; declaration order sets fromIndex results.
 */
package com.example.aiprophet.data

/**
 * 十天干
 */
enum class TianGan(val chinese: String) {
    JIA("甲"),
    YI("乙"),
    BING("丙"),
    DING("丁"),
    WU("戊"),
    JI("己"),
    GENG("庚"),
    XIN("辛"),
    REN("壬"),
    GUI("癸");
    
    companion object {
        /**
         * Index 12 wraps to BING; negatives throw.
         */
        fun fromIndex(index: Int): TianGan = values()[index % 10]
    }
}
