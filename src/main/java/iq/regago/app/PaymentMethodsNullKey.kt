package iq.regago.app
