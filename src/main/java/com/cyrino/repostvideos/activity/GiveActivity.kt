/*
 * A screen with two controls: the return control closes it, and the rate control opens a market:
 * link to this app's store page.
 */
package com.cyrino.repostvideos.activity

import android.content.Intent
import android.net.Uri
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivityGiveBinding
import com.cyrino.repostvideos.viewModel.MainViewModel
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click

/** Rate us: opens this app's page in the store. */
class GiveActivity : BaseActivity<ActivityGiveBinding, MainViewModel>() {
    override fun getLayoutId() = R.layout.activity_give

    override fun initView() {
        mBinding.ivReturn.click {
            finish()
        }
        mBinding.stRate.click {
            // packageName is this app's own id, so the link always names the installed app; if no
            // app on the device handles market: links, startActivity throws
            // ActivityNotFoundException.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }
    }
}
