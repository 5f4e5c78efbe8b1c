/*
 * Enumerates peach-blossom categories, each pairing a Chinese display label with a short
 * description.
 */
package com.example.aiprophet.model

enum class PeachBlossomType(val chinese: String, val description: String) {
    WALL_INNER("墙内桃花", "正缘桃花，易遇适合结婚的对象"),
    WALL_OUTER("墙外桃花", "魅力桃花，易吸引异性但需防烂桃花"),
    FOUR_CARDINAL("四正桃花", "强吸引力，感情经历丰富"),
    CAREER_PEACH("官杀财星桃花", "通过事业社交遇缘"),
    NONE("无明显桃花", "需主动创造机会")
}
