package com.evvitro.ui.shop

/**
 * Bundle key under which this fragment's first argument is stored.
 */
private const val ARG_PARAM1 = "param1"
