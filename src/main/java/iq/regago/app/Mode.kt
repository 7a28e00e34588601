/*
 * Enumerates exactly two modes, LOGIN and SIGNUP, with no attached data.
 */
package iq.regago.app

enum class Mode { LOGIN, SIGNUP }
