/*
 * Reads and writes of the sign-in screen's state holders, as its handlers call them.
 */
package com.welrodor.finance.ui

import androidx.compose.runtime.MutableState

/**
 * Each helper only reads or assigns the holder's value; a write makes Compose recompose whatever
 * read that holder.
 */
internal fun getLoading(state: MutableState<Boolean>): Boolean = state.value

internal fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * No check is made on the value: setMode accepts any string, and AuthScreen shows the login form
 * for keys it does not know.
 */
internal fun setMode(state: MutableState<String>, value: String) { state.value = value }

internal fun getServerUrl(state: MutableState<String>): String = state.value

internal fun getPairCode(state: MutableState<String>): String = state.value

internal fun setPairCode(state: MutableState<String>, value: String) { state.value = value }

internal fun getShowServerField(state: MutableState<Boolean>): Boolean = state.value

internal fun setShowServerField(state: MutableState<Boolean>, value: Boolean) { state.value = value }
