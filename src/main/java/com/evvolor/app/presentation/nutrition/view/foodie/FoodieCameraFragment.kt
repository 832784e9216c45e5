package com.evvolor.app.presentation.nutrition.view.foodie

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.databinding.FragmentFoodieCameraBinding
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.common.util.AnimationUtils
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.foodie.FoodieViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.PersistentDataManager
import com.evvolor.app.util.managers.CameraManager
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger

/**
 * Camera screen of the meal report flow. Captured and gallery images both go through setImage, and
 * the shared stage drives the UI: CameraInitiated shows the preview, SendingImage shows the image
 * and sends it, and MealBreakdownError shows an error and returns to CameraScreen.
 */
class FoodieCameraFragment : AnalyticsFragment(R.layout.fragment_foodie_camera) {

    // ViewBinding instance for the fragment
    private var _binding: FragmentFoodieCameraBinding? = null

    // Non-null accessor for the binding
    private val binding get() = _binding!!

    // CameraManager instance for handling CameraX operations
    private lateinit var cameraManager: CameraManager

    // Launcher for gallery intent result
    private lateinit var galleryLauncher: ActivityResultLauncher<Intent>

    // Shared ViewModel across ReportMealActivity that holds the stage state
    val viewModel by lazy { ViewModelProvider(requireActivity())[ReportMealViewModel::class.java] }
    /**
     * Scoped to the activity like viewModel. It holds the permission state and the image that
     * sendImage uploads.
     */
    private val foodieViewModel by lazy { ViewModelProvider(requireActivity())[FoodieViewModel::class.java] }

    override fun getSegmentTag(): ArrayList<String> = FoodieFeature.segmentTag

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout and bind the fragment views
        _binding = FragmentFoodieCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize CameraManager with context and fragment reference
        cameraManager = CameraManager(requireContext(), this)

        // Set up UI listeners for all buttons
        subscribeButtons()

        // Observe permissions and manage permission flow.
        manageCameraPermissions()

        // Observe stage
        manageStage()

        // Observe bitmap result to update the UI and send to view model
        cameraManager.bitmapLiveData.observe(viewLifecycleOwner) { bitmap ->
            setImage(bitmap)
        }

        // Register gallery launcher to handle image selection
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleGalleryResult(result)
        }
    }

    override fun onResume() {
        super.onResume()

        // User was prompted to settings for permissions and returned to the app.
        val reportMealActivity = (activity as? ReportMealActivity)
        // If the host is not a ReportMealActivity, the safe cast yields null and permission counts
        // as not granted.
        val permissionGranted = reportMealActivity?.allPermissionsGranted() ?: false

        // checkingPermission is set only in openSettings, so this runs only on returning from the
        // settings screen. On denial the flag is cleared so later resumes don't show the dialog
        // again. On grant, setHasPermissions(true) reaches the permissions observer, which starts
        // the camera.
        if (checkingPermission && !permissionGranted) {
            // If the permission was not granted, show the error dialog
            showErrorDialog()
            checkingPermission = false
        } else if (checkingPermission) {
            // If the permission was granted, set the permission state to true
            foodieViewModel.setHasPermissions(true)
            checkingPermission = false
        }
    }

    private fun manageCameraPermissions() {
        // Fires on each permission update. False shows the settings dialog and true starts the
        // camera, which later moves the stage to CameraInitiated.
        foodieViewModel.observePermissions(viewLifecycleOwner) { permissionGranted ->
            if (!permissionGranted) {
                // If the permission is not granted, show the permission dialog
                showErrorDialog()
            } else {
                // If granted, start the camera
                cameraManager.startCamera(
                    previewView = binding.previewView,
                    focusIndicatorView = binding.focusIndicator,
                    onCameraReady = {
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Posted to the main thread 100 ms after the camera reports ready, so
                            // handleCameraView runs on the main thread after that delay.
                            viewModel.setStage(MealReportStage.CameraInitiated)
                        }, 100)
                    }
                )
            }
        }
    }

    private fun handleGalleryResult(result: ActivityResult) {
        // Check if user selected an image successfully
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result without a URI leaves the screen unchanged.
            val imageUri = result.data?.data
            if (imageUri != null) {
                // Decode the selected image as a Bitmap
                val bitmap = requireActivity().contentResolver.openInputStream(imageUri).use {
                    BitmapFactory.decodeStream(it)
                }

                // Hide camera controls
                AppUtils.hide(binding.controlPanel)
                // Controls are hidden only on the gallery path. Captured photos reach setImage
                // through bitmapLiveData with the controls left as they are.
                AppUtils.hide(binding.focusBorder)

                // Pass the Bitmap to the image setup logic
                setImage(bitmap)
            }
        }
    }

    // Set the captured or selected image to the preview
    private fun setImage(bitmap: Bitmap) {
        binding.imageView.setImageBitmap(bitmap)
        // The bitmap is stored before the stage changes, because SendingImage triggers
        // handleSendingImage, which sends the image held in foodieViewModel.
        foodieViewModel.image = bitmap
        viewModel.setStage(MealReportStage.SendingImage)
    }

    // Shows a dialog to explain camera permission is needed
    private fun showErrorDialog(){
        // Show an error dialog if permissions are not granted
        ErrorDialog(
            context = requireActivity(),
            errorType = ErrorTypes.WARNING,
            textTitle = Dictionary.get("Camera_permission_denied_title"),
            textBody = Dictionary.get("Camera_permission_denied_text"),
            textButton = Dictionary.get("Camera_permission_denied_button"),
            popupName = "camera permissions error",
            optionalTextButton = Dictionary.get("Camera_permission_denied_cancel_button"),
            optionalButtonOnClick = { viewModel.setStage(MealReportStage.Cancel) },
            cancelable = false,
            onCancel = { viewModel.setStage(MealReportStage.Cancel) },
            showCloseButtonBg = true,
            onClick = { openSettings() },
            tags = getSegmentTag()
        ).showDialog()
    }

    // Opens the app's settings for the user to grant camera permissions
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        // Set before leaving the app so onResume knows to re-check permissions when the user comes
        // back.
        checkingPermission = true
        startActivity(intent)
    }

    // Observes changes in the ViewModel's stage and updates the UI accordingly
    private fun manageStage() {
        viewModel.observeStage(viewLifecycleOwner) {stage ->
            when (stage) {
                MealReportStage.CameraInitiated -> handleCameraView()
                MealReportStage.SendingImage -> handleSendingImage()
                // Other stages need no change on this screen.
                MealReportStage.MealBreakdownError -> handleResultError()
                else -> {}
            }
        }
    }

    // Handles the error state by showing a general error dialog and resetting the stage
    private fun handleResultError(){
        ErrorDialog.showGeneralError(requireActivity(), "meal pic error", true, FoodieFeature.segmentTag)
        viewModel.setStage(MealReportStage.CameraScreen)
    }

    // Displays the camera preview and resets the UI for camera use
    private fun handleCameraView(){
        // Enable all views
        AppUtils.setEnabledAll(view as ViewGroup, true)

        // Hide image and show camera preview
        AppUtils.hide(binding.shadowOverlay)
        AppUtils.hide(binding.imageView)
        AppUtils.show(binding.previewView)

        // Fade in UI elements for manual search and instructions
        with(AnimationUtils) {
            binding.manualSearchButton.fadeIn()
            binding.warningMessage.fadeIn()
        }

        // Display instructions to the user
        binding.warningMessage.setMessage("Foodie_camera_focus_instructions_text")

        // Show the camera info dialog if it hasn't been shown yet
        openInfoPopup(false)
    }

    // Displays the image view and disables interactions while sending the image
    private fun handleSendingImage(){
        // Disable interactions
        AppUtils.setEnabledAll(view as ViewGroup, false)

        // Re-enable back button to allow canceling
        binding.backButton.isEnabled = true

        // Show image view, hide camera preview
        AppUtils.show(binding.imageView)
        AppUtils.invisible(binding.previewView)

        // Show background and hide manual search
        AppUtils.show(binding.shadowOverlay)
        AppUtils.hide(binding.manualSearchButton)

        // Show loading indicator and message
         binding.warningMessage.showLoader("Foodie_camera_calculating_text")

        // Send the image
         foodieViewModel.sendImage(requireContext()){
            // Error callback
            Logger.w("ReportMealActivity", "Error sending image")
            // MealBreakdownError makes manageStage show the general error and reset the stage to
            // CameraScreen.
            viewModel.setStage(MealReportStage.MealBreakdownError)
        }
    }

    // Sets up all button click listeners for the camera fragment
    private fun subscribeButtons() {
        // Capture button
        binding.captureButton.apply {
            segmentTag = this@FoodieCameraFragment.getSegmentTag()
            // All views are disabled before capture. A later CameraInitiated stage re-enables them
            // through handleCameraView.
            setOnClickListener {
                // Prevent multiple taps
                AppUtils.setEnabledAll(view as ViewGroup, false)

                // Show flash overlay
                triggerFlashEffect()

                // Capture photo
                cameraManager.takePhoto(onError = {
                    AppUtils.setEnabledAll(view as ViewGroup, true)
                    ErrorDialog.showGeneralError(requireActivity())
                })
            }
        }

        // Flashlight toggle button
        binding.flashButton.apply {
            segmentTag = this@FoodieCameraFragment.getSegmentTag()
            setOnClickListener {
                handleFlashlight()
            }
        }

        // Gallery button - open system image picker
        binding.galleryButton.apply {
            segmentTag = this@FoodieCameraFragment.getSegmentTag()
            setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                // galleryLauncher is assigned after subscribeButtons in onViewCreated. A click can
                // only arrive after that, so the lateinit is set by then.
                galleryLauncher.launch(intent)
            }
        }

        // Back button
        binding.backButton.apply {
            segmentTag = this@FoodieCameraFragment.getSegmentTag()
            setOnClickListener {
                // Cancel is also the stage set when the permission dialog is dismissed.
                viewModel.setStage(MealReportStage.Cancel)
            }
        }

        // Info button - opens info dialog
        binding.infoButton.apply {
            segmentTag = this@FoodieCameraFragment.getSegmentTag()
            setOnClickListener {
                openInfoPopup(true)
            }
        }

        // Manual search fallback
        binding.manualSearchButton.apply {
            setOnClickListener {
                // Switches the shared flow to manual entry instead of the camera.
                viewModel.initialStageByMode(MealReportMode.Manual)
                AnalyticsUtils.reportButton(
                    "search meal manually",
                    binding.manualSearchText.text.toString(),
                    getSegmentTag()
                )
            }
        }
    }

    // Shows the camera info popup dialog if it hasn't been shown or if forced
    private fun openInfoPopup(userTriggered: Boolean) {
        // The flag persists, so the automatic popup appears once. For example, the first
        // CameraInitiated shows it with FIRST_DISPLAY=true. Later CameraInitiated stages skip it,
        // and an info tap always shows it, with FIRST_DISPLAY=false.
        val hasShown = PersistentDataManager.getInstance().getBoolean("FOODIE_INFO_POPUP_SHOWN", false)
        if (!hasShown || userTriggered) {
            // Create and launch the info dialog
            val dialog = FoodieCameraInfoDialog().apply {
                // FIRST_DISPLAY is true only when the popup has never been shown, even if the user
                // opened it.
                arguments = bundleOf("FIRST_DISPLAY" to !hasShown)
            }

            // Mark it as shown
            PersistentDataManager.getInstance().edit()
                .putBoolean("FOODIE_INFO_POPUP_SHOWN", true)
                .apply()

            // Show dialog
            dialog.show(childFragmentManager, FoodieCameraInfoDialog::class.java.simpleName)
        }
    }

    private fun handleFlashlight(){
        // The button's selected state is the only record of the torch. The torch is set to the
        // opposite of the current state, and then the button flips to match it.
        cameraManager.enableTorch(!binding.flashButton.isSelected)
        binding.flashButton.isSelected = !binding.flashButton.isSelected
    }

    private fun triggerFlashEffect() {
        AppUtils.show(binding.flashOverlay)
        // The overlay is made visible and immediately faded out over 200, giving a brief flash on
        // capture.
        with(AnimationUtils) { binding.flashOverlay.fadeOut(200) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up CameraManager and Binding
        cameraManager.shutdown()
        _binding = null
    }

    override fun getAppScreenName() = "Camera"

    // Whether the app is checking for permission
    private var checkingPermission : Boolean = false

    companion object
}
