/*
 * Shows saved lesson groups in a RecyclerView and rebuilds the list each time the read-lessons
 * LiveData emits. Each emission first copies every group's title onto its lessons, then installs a
 * new LessonsGroupsAdapter whose click listener passes the lesson to
 * EducationViewModel.updateReadLesson. The companion reads shared preferences flags to tell
 * whether any lesson program is on.
 */
package com.evvolor.app.educational.lessons.view

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.lessons.SavedLessonGroups
import com.evvolor.app.educational.lessons.adapter.LessonsGroupsAdapter
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.core.Core

class EducationalLessonsFragment : AnalyticsFragment(R.layout.ed_lessons_fragment) {


    /**
     * Kept as a field so onDestroy can remove this same observer instance.
     */
    private lateinit var lessonsObserver: Observer<SavedLessonGroups>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lessonsObserver = Observer { lessonGroups ->
            lessonGroups.forEach { lessonGroup ->
                lessonGroup.items.forEach { lesson ->
                    lesson.groupTitle = lessonGroup.title
                }
            }
            // A fresh adapter per emission replaces the previous one, and the list's segmentTag is
            // taken from it.
            val adapter = LessonsGroupsAdapter(
                dataList = SavedLessonGroups.toMutableList(),
                listener = {
                    EducationViewModel.updateReadLesson(it)
                }
            )
            requireView().findViewById<EvvolorRecyclerView>(R.id.rvEducational).adapter = adapter
            requireView().findViewById<EvvolorRecyclerView>(R.id.rvEducational).segmentTag =
                adapter.getSegmentTag()
        }
        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed even before
        // onDestroy runs.
        SavedLessonGroups.readLessonsLiveData.observe(viewLifecycleOwner, lessonsObserver)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Skipped when onViewCreated never assigned lessonsObserver.
        if (::lessonsObserver.isInitialized) SavedLessonGroups.readLessonsLiveData.removeObserver(lessonsObserver)
    }

    override fun getScreenName(): String {
        return "Educational Lessons Screen"
    }


    companion object {
        val lessons = arrayOf(
            "CDC_EXTENDED_LESSONS",
            "BAKER_LESSONS",
            "ICON_LESSONS",
            "NOVO_SAXENDA_LESSONS",
            "CDC_LESSONS",
            "GLUCOLESS_HEALTH_LESSONS"
        )

        fun hasLessons() =
            Core.instance.sharedPreferences.run {
                // True when at least one listed key is stored as true; a missing key counts as
                // false.
                lessons.map { getBoolean(it, false) }.any { it }
            }
    }
}
