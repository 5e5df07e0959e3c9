// Stand-in for the basic library's BaseActivity: sets the layout, binds it through the generated
// binding named by the first type argument and makes the ViewModel named by the second.
package com.peakmain.basiclibrary.base.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.peakmain.ui.utils.ActivityUtils
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : Any, VM : ViewModel> : AppCompatActivity() {
    lateinit var mBinding: VB
    lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int
    abstract fun initView()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.mInstance.addActivity(this)
        setContentView(getLayoutId())
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        val content = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        mBinding = (types[0] as Class<*>).getMethod("bind", View::class.java).invoke(null, content) as VB
        mViewModel = ViewModelProvider(this).get(types[1] as Class<VM>)
        initView()
    }

    override fun onDestroy() {
        ActivityUtils.mInstance.removeActivity(this)
        super.onDestroy()
    }
}
