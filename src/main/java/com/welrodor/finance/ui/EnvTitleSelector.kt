/*
 * Selector lambda that maps a ChoiceOpt to its title, returned as a CharSequence.
 */
package com.welrodor.finance.ui

private val EnvTitleSelector: (ChoiceOpt) -> CharSequence = { it.title }
