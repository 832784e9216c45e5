/*
 * Shows a paged bottom sheet that walks the user through the post-onboarding steps supplied by an
 * activity-scoped PostonboardingViewModel. Buttons and swipes never move the pager directly.
 * Instead they write a new PobStage into the view model, and the observer of getPrevCurrentStage
 * moves the pager to the index of the current stage. PostOnboardingAdapter renders one text page
 * per step except the last, and the isSOB flag decides which of two sets of text keys it uses.
 */
package com.evvolor.app.hp.pob

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import evvolor.com.widgets.EvvolorImageView

class BottomSheetPostOnboarding : AnalyticsBaseBottomSheet() {

    private lateinit var viewModel: PostonboardingViewModel

    override fun getScreenName(): String = "Bottom Sheet Postonboarding"

    override fun getTheme() = R.style.CustomBottomSheetDialogTheme

    /**
     * Read only when onViewCreated builds the adapter, so setSOB must be called before the view is
     * created to take effect.
     */
    private var isSOB = false

    fun setSOB(isSOB: Boolean) {
        this.isSOB = isSOB
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        View.inflate(context, R.layout.bottom_sheet_post_onboarding, view.findViewById(R.id.fragment_container))
        // Scoped to the activity, so the stage state is shared with anything else in that activity
        // that uses this view model, and it outlives recreation of the sheet.
        viewModel = ViewModelProvider(requireActivity()).get(PostonboardingViewModel::class.java)

        // Init pager
        val steps = viewModel.getSteps()

        requireView().findViewById<ViewPager2>(R.id.pobPager).adapter = PostOnboardingAdapter(steps, isSOB)
        requireView().findViewById<WormDotsIndicator>(R.id.pobDotsIndicator).attachTo(requireView().findViewById<ViewPager2>(R.id.pobPager))
        viewModel.getPrevCurrentStage().observe(
            this,
            Observer<PostonboardingViewModel.PobStage> { stage ->
                val side = viewModel.getPreviousStage().let {
                    // Whether the pager animates is decided by the stage being left, not by the
                    // one arriving.
                    POBHelper.isNotLast(it)
                }
                requireView().findViewById<ViewPager2>(R.id.pobPager).setCurrentItem(steps.indexOf(stage.current), side)
            }
        )

        // Init back button
        requireView().findViewById<EvvolorImageView>(R.id.pobBackAction).setOnClickListener {
            val current = viewModel.getCurrentStage()
            // Does nothing on the first step, because there is no earlier stage to go back to.
            if (steps.indexOf(current) > 0) {
                viewModel.setStage(PostonboardingViewModel.PobStage(current, POBHelper.getBefore(steps, current)))
            }
        }

        // Init next button
        requireView().findViewById<DictionaryButton>(R.id.pobNextButton).setOnClickListener {
            val current = viewModel.getCurrentStage()
            viewModel.setStage(PostonboardingViewModel.PobStage(current, POBHelper.getAfter(steps, current)))
        }

        // Init SKIP button
        requireView().findViewById<DictionaryButton>(R.id.pobSkipBtn).setOnClickListener {
            val current = viewModel.getCurrentStage()
            // Jumps straight to Done from any step, without passing through the steps in between.
            viewModel.setStage(PostonboardingViewModel.PobStage(current, PostonboardingViewModel.Companion.Stage.Done))
        }

        // init on pager scroll listener.
        requireView().findViewById<ViewPager2>(R.id.pobPager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The index check stops this callback from sending a stage back. When the
                    // observer calls setCurrentItem for the current stage, the selected position
                    // already matches and nothing is written. Once the current stage is done,
                    // swipes are ignored.
                    viewModel.getCurrentStage().let { current ->
                        // User scrolled dots indicator without replacing dots.
                        if (
                            steps.indexOf(current) != position
                            && POBHelper.isNotDone(current)
                        ) {
                            viewModel.setStage(PostonboardingViewModel.PobStage(current, steps[position]))
                        }
                    }
                }
            }
        )
    }

    class PostOnboardingAdapter(
        val dataList: List<PostonboardingViewModel.Companion.Stage>,
        val isSOB: Boolean
    ) : RecyclerView.Adapter<PostOnboardingAdapter.PostOnboardingItem>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostOnboardingItem {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.postonboarding_text_row, parent, false)
            return PostOnboardingItem(view)
        }

        /**
         * The last step gets no page.
         */
        override fun getItemCount() = dataList.size - 1

        /**
         * Passes the adapter position twice; the Int overload of bind is chosen, and only its
         * second argument selects the step.
         */
        override fun onBindViewHolder(holder: PostOnboardingItem, position: Int) = holder.bind(position, position)

        inner class PostOnboardingItem(itemView: View) : BindableViewHolder<Any?>(itemView) {

            /**
             * @param position addOn to first position
             */
            override fun bind(data: Any?, position: Int) {
                // Expects data to be a Number and forwards it as an Int to the overload below.
                this.bind((data as Number).toInt(), position)
            }

            /**
             * @param position addOn to first position
             */
            fun bind(position: Int, adapterPosition: Int) = with(dataList[adapterPosition]) {
                // Each step provides two key pairs; first is the title key and second is the
                // subtitle key, with sobTextKeys used when isSOB is set.
                if (isSOB) {
                    itemView.findViewById<DictionaryTextView>(R.id.pobTitle)
                        .setTextKey(sobTextKeys.first, value = "title")
                    itemView.findViewById<DictionaryTextView>(R.id.pobSubtitle)
                        .setTextKey(sobTextKeys.second, "sub")
                } else {
                    itemView.findViewById<DictionaryTextView>(R.id.pobTitle)
                        .setTextKey(pobTextKeys.first, value = "title")
                    itemView.findViewById<DictionaryTextView>(R.id.pobSubtitle)
                        .setTextKey(pobTextKeys.second, "sub")
                }
            }
        }
    }
}
