/*
 * Lists the twelve earthly branches in order, each carrying its Chinese character.
 */
package com.example.aiprophet.data

/**
 * 十二地支
 */
enum class DiZhi(val chinese: String) {
    ZI("子"),
    CHOU("丑"),
    YIN("寅"),
    MAO("卯"),
    CHEN("辰"),
    SI("巳"),
    WU("午"),
    WEI("未"),
    SHEN("申"),
    YOU("酉"),
    XU("戌"),
    HAI("亥")
}
