/*
 * Shows a confirmation screen for the user's most recent meal goal inside a fragment-based sheet.
 * The fragment inflates a shared layout, labels its confirm button by dictionary key, and puts a
 * Compose tree into the layout's ComposeView. That tree reads the latest goal from a view model's
 * LiveData and recomposes when it changes. Until a goal arrives, the card shows a default icon and
 * does its text lookup with an empty key. The domain passed in the arguments is read and stored
 * when the view is created.
 */
package com.evvolor.app.onboarding.inapp

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.presentation.nutrition.util.enabledIcon
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.presentation.theme.Grey_1
import com.evvolor.app.presentation.theme.Grey_4
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.mealslibrary.models.MealGoal
import unnamed.appTypography

/**
 * The layout given to the base class must contain views with the ids confirmBtn and composeView,
 * because onViewCreated looks up both and calls methods on them. If either is missing, that call
 * throws.
 */
class OBFinalGoalBottomSheetFragment : OBBaseFragment(com.abbott.adc.freestyle.mfs.us.R.layout.basic_composable) {
    override val hasOption = false

    override var isFromBottomSheet: Boolean = true
    override var allowClosePress: Boolean = true

    /**
     * Holds None only until onViewCreated replaces it with the value from the arguments.
     */
    private var currentDomain: DomainOptions = DomainOptions.None

    /**
     * Scoped to this fragment and built on first access, which happens when the screen first
     * composes and reads the default argument.
     */
    private val mealGoalViewModel: MealGoalViewModel by lazy {
        ViewModelProvider(this)[MealGoalViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if no bundle was set. The cast throws if the key is absent,
        // because a null cannot be cast to the non-null type, or if the key holds a different
        // type.
        currentDomain = requireArguments().getSerializable("key_current_domain") as DomainOptions

        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        confirmBtn.setTextKey("Meals_goal_set_button")

        // The composition is set here, after the domain has been read, so the screen is built only
        // once the view and its arguments are in place.
        requireView().findViewById<ComposeView>(R.id.composeView).apply {
            setContent {
                NutritionGoalScreen()
            }
        }
    }

    @Composable
    private fun NutritionGoalScreen(
        viewModel: MealGoalViewModel = mealGoalViewModel
    ) {
        // With no initial value, this is null until the LiveData emits. Each later emission
        // recomposes the screen with the new goal.
        val mealGoal: MealGoal? = viewModel.lastMealGoal.observeAsState().value

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {

            Box(
                contentAlignment = Alignment.Center
            ) {
                // The factory runs once to create the ImageView, so the drawable is set a single
                // time and is not reset on recomposition.
                AndroidView(factory = { context ->
                    ImageView(context).apply {
                        setImageResource(com.abbott.adc.freestyle.mfs.us.R.drawable.ic_meals_goal_final_bit)
                    }
                })
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = Dictionary.get("Meals_goal_set_title"),
                modifier = Modifier.padding(horizontal = 16.dp),
                textAlign = TextAlign.Center,
                style = appTypography.headline36.bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = Dictionary.get("Meals_goal_set_subtitle"),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                textAlign = TextAlign.Center,
                style = appTypography.body16.semiBold
            )

            Spacer(modifier = Modifier.height(24.dp))

            // The card takes 80 percent of the column width and clips before drawing its
            // background, so the grey fill follows the rounded corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Grey_1)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While no goal has been observed, this falls back to the default enabled
                    // drawable, so painterResource always gets a resource id.
                    Image(
                        painter = painterResource(
                            mealGoal?.enabledIcon
                                ?: com.abbott.adc.freestyle.mfs.us.R.drawable.ic_meals_default_enabled
                        ),
                        contentDescription = "goal_image"
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // Shows the goal's own label by looking up its meal key. With no goal yet, the
                    // lookup uses an empty key.
                    Text(
                        text = Dictionary.get(
                            mealGoal?.mealKey ?: ""
                        ),
                        style = appTypography.headline20.semiBold
                    )
                }
            }


            Spacer(modifier = Modifier.height(16.dp))

            // The grey colour sets this explanatory line apart from the darker title and subtitle
            // above the card.
            Text(
                text = Dictionary.get("Meals_goal_set_description"),
                modifier = Modifier.padding(
                    horizontal = 16.dp,
                    vertical = 24.dp
                ),
                color = Grey_4,
                textAlign = TextAlign.Center,
                style = appTypography.body16.medium
            )

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
