package com.cyrino.repostvideos.fragment

import androidx.fragment.app.Fragment
import com.cyrino.repostvideos.R

/** How to download by a post's link. */
class HowLinkFragment : Fragment(R.layout.fragment_how_link) {
    companion object {
        fun newInstance() = HowLinkFragment()
    }
}

/** How to download from a browser. */
class HowBrowserFragment : Fragment(R.layout.fragment_how_browser) {
    companion object {
        fun newInstance() = HowBrowserFragment()
    }
}
