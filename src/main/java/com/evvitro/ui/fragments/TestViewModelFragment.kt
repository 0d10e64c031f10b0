/*
 * Inflates test_view_model_fragment as its view and, once the host activity is created, fetches a
 * TestViewModelViewModel scoped to this fragment and keeps it in viewModel.
 */
package com.evvitro.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.evvitro.R

class TestViewModelFragment : Fragment() {

    companion object {
        fun newInstance() = TestViewModelFragment()
    }

    private lateinit var viewModel: TestViewModelViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.test_view_model_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The provider returns the existing instance after a configuration change, so the view
        // model outlives a recreated fragment.
        viewModel = ViewModelProviders.of(this).get(TestViewModelViewModel::class.java)
    }

}
