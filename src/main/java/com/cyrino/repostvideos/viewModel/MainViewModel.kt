package com.cyrino.repostvideos.viewModel

import androidx.lifecycle.ViewModel

/** The ViewModel of the screens that keep no state of their own. */
class MainViewModel : ViewModel()
