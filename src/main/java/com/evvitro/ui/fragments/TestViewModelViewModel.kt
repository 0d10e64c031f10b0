/*
 * Empty view model with no state, which TestViewModelFragment obtains.
 */
package com.evvitro.ui.fragments

import androidx.lifecycle.ViewModel

class TestViewModelViewModel : ViewModel()
