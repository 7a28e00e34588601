/*
 * Declares the app's Application subclass, which adds no behavior beyond Android's base class.
 */
package iq.regago.app

import android.app.Application

class RegaGoApp : Application()
