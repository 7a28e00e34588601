/*
 * Enumerates exactly two methods, EMAIL and PHONE, with no attached data.
 */
package iq.regago.app

enum class Method { EMAIL, PHONE }
