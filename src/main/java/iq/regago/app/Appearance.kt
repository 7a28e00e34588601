/*
 * Declares three appearance choices: SYSTEM, LIGHT and DARK.
 */
package iq.regago.app

enum class Appearance { SYSTEM, LIGHT, DARK }
