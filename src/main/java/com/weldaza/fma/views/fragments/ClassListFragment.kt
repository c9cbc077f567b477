/*
 * Shows a tab's sessions through the shared class-list helpers, with the filter narrowed to the
 * tab's program ids.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.classes.classRowAdapter
import com.weldaza.fma.feature.book.classes.openClass
import com.weldaza.fma.feature.book.classes.showClasses
import extensions.programIds
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The single-day Workshops tab's page: today's sessions of the tab's enrollments, each opening as an enrollment. */
class ClassListFragment : Fragment(R.layout.fragment_enrollment_list) {
    private val filterViewModel: BookFilterViewModel by viewModel()
    /**
     * Built once per fragment instance, so a recreated view reuses the same adapter.
     */
    private val adapter = classRowAdapter { openClass(it, isEnrollment = true) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Program ids are set on the filter before showClasses wires the list and the empty view
        // to it.
        filterViewModel.programIds = arguments.programIds()
        showClasses(filterViewModel, view.findViewById(R.id.enrollmentList), view.findViewById(R.id.enrollmentEmpty), adapter)
    }
}
