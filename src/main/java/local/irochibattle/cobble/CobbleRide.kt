/*
 * Startup check that the Kotlin runtime and the MoLang parser both load; nothing else is
 * initialised here.
 */
package local.irochibattle.cobble

import com.quanefen.molang.MoLang

import kotlin.KotlinVersion

import local.irochibattle.IrochiBattle

/**
 * 코블몬 탑승 시스템 이식 — Kotlin + MoLang 기반.
 *
 * Kotlin 및 MoLang 라이브러리를 사용할 수 있는지 확인하기 위한 최소 구현.
 */
object CobbleRide {

    fun init() {
        // MoLang 파서로 간단한 식을 파싱해 라이브러리 동작 확인
        val check = MoLang.createParser("1 + 1").parse()
        // Logs KotlinVersion.CURRENT beside the size of the parsed result from the trivial
        // expression.
        IrochiBattle.LOGGER.info(
            "코블몬 탑승 이식 준비 (Kotlin {}, MoLang 식 {})",
            KotlinVersion.CURRENT, check.size
        )
    }
}
