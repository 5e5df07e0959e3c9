/*
 * Builds the settings screen, wiring each row of the bound layout to an action: closing, a
 * language picker dialog, opening other screens, clearing the cache, or a help dialog that is
 * given an interstitial ad. initView registers all the click handlers first and then fills the
 * cache-size and version labels. The language dialog inflates its own layout and fills a nested
 * single-choice adapter with localized names. Its OK button reads that adapter's selected index,
 * shows it in a toast and dismisses the dialog.
 */
package com.cyrino.repostvideos.activity

import android.content.Context
import android.view.View
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivitySettingsBinding
import com.cyrino.repostvideos.databinding.DialogLanguageBinding
import com.cyrino.repostvideos.databinding.RecyclerLanguageBinding
import com.cyrino.repostvideos.utils.CacheDataManager
import com.cyrino.repostvideos.utils.DataUtils
import com.cyrino.repostvideos.utils.DialogUtils
import com.cyrino.repostvideos.utils.GoActivityUtil
import com.cyrino.repostvideos.viewModel.MainViewModel
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click
import com.peakmain.ui.dialog.AlertDialog
import com.peakmain.ui.recyclerview.adapter.CommonRecyclerAdapter
import com.peakmain.ui.recyclerview.adapter.ViewHolder
import com.peakmain.ui.utils.ToastUtils

class SettingsActivity(private val layoutId: Int = R.layout.activity_settings) :
    BaseActivity<ActivitySettingsBinding, MainViewModel>() {
    override fun getLayoutId() = layoutId
    override fun initView() {
        mBinding.ivReturn.click {
            finish()
        }
        mBinding.scNotify.setOnCheckedChangeListener { _, _ ->
        }
        mBinding.clLanguage.click {
            // The dialog view is inflated fresh on each click, so the adapter and its selection
            // start over every time the dialog opens.
            val languageBinding =
                DialogLanguageBinding.bind(View.inflate(this, R.layout.dialog_language, null))
            val list = listOf(
                getString(R.string.language_english),
                getString(R.string.language_simplified),
                getString(R.string.language_traditional),
                getString(R.string.language_spanish),
                getString(R.string.language_french),
                getString(R.string.language_russian)
            )
            val languageSelectAdapter = LanguageSelectAdapter(this, list)
            languageBinding.recyclerview.adapter = languageSelectAdapter
            AlertDialog.Builder(this,R.style.myDialog)
                .setContentView(languageBinding.root)
                .addOnClickListener(R.id.st_ok) {
                    ToastUtils.showShort(languageSelectAdapter.position.toString())
                    it?.dismiss()
                }
                .addDefaultAnimation()
                .setFullWidth()
                .show()
        }
        mBinding.clGive.click {
            GoActivityUtil.gotoActivity(this, GiveActivity::class.java)
        }
        mBinding.clClear.click {
            CacheDataManager.clearAllCache(this)
            // The size is read again after clearing so the label shows what is left rather than
            // the value from startup.
            mBinding.tvClearTip.text = CacheDataManager.getTotalCacheSize(this)
            ToastUtils.showShort(R.string.settings_clear_su)
        }
        mBinding.clPrivacy.click {
            GoActivityUtil.gotoActivity(this,  PrivacyActivity::class.java)
        }
        mBinding.clHelp.click {
            val interAd = DataUtils.initInterAd(DataUtils.adInterHome,this)
            DialogUtils.showDialogHow(this,interAd)
        }
        // Fills the label once at startup; after that it changes only when the clear row is
        // tapped.
        mBinding.tvClearTip.text = CacheDataManager.getTotalCacheSize(this)
        var versionName = "1.0.1"
        // The version name and the number 2 are passed as format arguments to the string resource.
        mBinding.tvVersion.text = getString(R.string.settings_version, versionName,2)
    }

    /**
     * Keeps a single selected index, starting at 0, which marks the first item as checked until
     * the user taps another row.
     */
    class LanguageSelectAdapter(
        context: Context,
        data: List<String>,
        position: Int =0
    ) :
        CommonRecyclerAdapter<String>(context, data, R.layout.recycler_language) {
        var position: Int = position
        override fun convert(holder: ViewHolder, item: String) {
            val languageBinding = RecyclerLanguageBinding.bind(holder.itemView)
            languageBinding.rbItem.text = item
            // The checked state comes from the stored index on every bind, so a row is redrawn
            // correctly when it is recycled or rebound.
            languageBinding.rbItem.isChecked = holder.bindingAdapterPosition == position
            languageBinding.rbItem.click {
                // Selecting row 3 while row 0 is selected stores 3, then rebinds rows 0 and 3,
                // which leaves only row 3 checked; without the first notify, row 0 would stay
                // checked.
                val oldPosition = this.position
                this.position = holder.bindingAdapterPosition
                notifyItemChanged(oldPosition)
                notifyItemChanged(this.position)
            }
        }
    }
}
