/*
 * Pager adapter that serves fragments from a list that only grows.
 */
package com.evvolor.app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.ArrayList

class FragmentsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun getItemCount() = fragmentList.size

    /**
     * Returns the stored instance, not a new one, so the position must be below the number of
     * added fragments.
     */
    override fun createFragment(position: Int) = fragmentList[position]

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
        // Makes the pager read the new count after each add.
        notifyDataSetChanged()
    }
}
