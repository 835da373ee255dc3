package com.allevan.android.goevent.goframework

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOLocationManager
import com.allevan.android.goevent.goframework.manager.GOManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.goframework.util.GOSegmentedMaker
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.goevent.root.mobile.menubar.MenuBar
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner

import java.lang.reflect.InvocationTargetException

/**
 * Overriden Fragment class for GoEvent specific actions handling.
 */
abstract class GOFragment : DialogFragment(), GOMetricsNameProvider {
    /**
     * @return true if the fragment is the current one in the content frame, false else.
     */
    protected var isActive: Boolean = false
        private set

    private var segmentedView: GCSegmentedView? = null

    protected var displayDefaultLogoInMenubar = true

    /**
     * @return the metric component dedicated to this fragment.
     */
    protected val metricsComponent: GOMetricsComponent by lazy { GOMetricsComponent(context) }

    /**
     * Get the MenuBar of the owning activity.
     * The MenuBar will be `null` if the activity does not own a menubar.
     *
     * @return the MenuBar of the activity.
     */
    protected val menuBar: MenuBar?
        get() {
            val owner = activity
            if (owner is MenuBarOwner) {
                return owner.menuBar
            }
            return null
        }

    /**
     * @return true if the fragment must be animated modally
     */
    protected val isFragmentModal: Boolean
        get() = activity?.intent?.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false) ?: false

    @JvmName("getGoeventService")
    fun getGoeventService(name: String): GOManager? {
        return try {
            // Any activity that is not a GOBaseActivity takes the same path as a failed cast, so
            // callers get null and a logged stack trace instead of a crash.
            if (activity !is GOBaseActivity) throw ClassCastException()
            (activity as GOBaseActivity).getGoeventService(name) as GOManager
        } catch (e: ClassCastException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * @param inflater the layout that is used to inflate the view
     * @param resource the layout to inflate to populate the fragment
     * @param root     the container in which the view must be placed
     * @return the inflated view
     */
    protected open fun inflate(inflater: LayoutInflater, resource: Int, root: ViewGroup?): View {
        // Always inflated without attaching, so the host container performs the attachment.
        val view = inflater.inflate(resource, root, false)

        // The segmented view is created only when the arguments ask for it; otherwise
        // selectSegmentIfSegmented does nothing.
        if (GOSegmentedMaker.isSegmentedFragment(arguments)) {
            segmentedView = GOSegmentedMaker.createSegmentedView(activity, arguments)
            segmentedView?.inject(view)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        metricsComponent.actAsMetricsNameProvider(this)
    }

    override fun onResume() {
        super.onResume()

        activity?.invalidateOptionsMenu()

        if (activity is GOBaseActivity) {
            // A safe cast here, so a missing or differently typed update service is skipped; the
            // location and account services below use hard casts and throw instead.
            val updateManager = getGoeventService("update") as? GOUpdateManager
            updateManager?.update()

            // The location service is touched only while location permission is held.
            val canGetLocation = GOAppInfo.hasPermissionToLocation(activity)
            if (canGetLocation) {
                (getGoeventService("location") as GOLocationManager).updateUserMetricPosition()
            }

            // Update user account data
            activity.let { activity -> (getGoeventService("account") as GOAccountManager).update(false) }

            // Update ratings config
            GORatingManager.from(activity).update()

            // Id of the container holding this fragment's view; 0 when there is no view or its
            // parent is not a ViewGroup, which never matches either frame id below.
            val resource = view?.parent?.takeIf { viewParent -> viewParent is ViewGroup }?.let { parent -> (parent as ViewGroup).id }
                    ?: 0
            // The menubar logo is reset only for the fragment registered under R.id.fragment whose
            // view sits directly in the content frame or fragment container, so nested or
            // secondary fragments leave the menubar as their host set it.
            if (displayDefaultLogoInMenubar
                    && fragmentManager?.findFragmentById(R.id.fragment) === this
                    && (resource == R.id.content_frame || resource == R.id.fragment)) {
                menuBar?.resetCenterView()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Only fragments already marked active send a view metric on start; activation itself also
        // sends one, so a fragment activated while started reports once for each.
        if (isActive) {
            metricsComponent.sendViewMetric()
        }
    }

    override fun onStop() {
        super.onStop()

        // Account data refreshes on stop as well as on resume, where it is called with false.
        if (activity is GOBaseActivity) {
            (getGoeventService("account") as GOAccountManager).update()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults to true, so every subclass gets the shared background unless it overrides the
        // flag.
        if (isFastBackgroundDrawingRequested()) {
            GOBackground.setBackground(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This method if called when the fragment goes inactive, when it no longer shows in the fragment
     * container that manages it.
     */
    open fun onFragmentInactive() {
        isActive = false
    }

    /**
     * This method if called when the fragment becomes active, when it shows in the fragment
     * container that manages it.
     */
    open fun onFragmentActive() {
        isActive = true
        // Skipped while detached because the metrics component is built from the fragment context.
        if (activity != null) {
            metricsComponent.sendViewMetric()
        }
    }

    protected fun startFragment(fg: GOFragment, clazz: Class<out GOFragment>) {
        startFragment(fg, clazz, null)
    }

    override fun startActivity(intent: Intent) {
        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
            activity?.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }

        // The transition is overridden before the start call here but after it in
        // startActivityForResult; the blur copy is taken after the activity has been launched in
        // both.
        activity?.startActivity(intent)

        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
            GCBlurEffectUtils.copyCurrentScreen(activity)
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Goes through the DialogFragment implementation, so the result is delivered back to this
        // fragment, unlike startActivity above, which launches from the activity.
        super.startActivityForResult(intent, requestCode)

        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
            activity?.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed)
        }

        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
            GCBlurEffectUtils.copyCurrentScreen(activity)
        }
    }

    fun startFragment(fg: GOFragment, clazz: Class<out GOFragment>, args: Bundle?) {
        // The modal extra of the hosting intent is passed on: inside a modal activity, further
        // fragments open in a new modal activity rather than being pushed on the stack.
        if (isFragmentModal) {
            val result = FeatureHelper.createModalFragmentActivity(activity, clazz, args)
            startActivity(result)
        } else {
            (activity as MainMobileActivity).pushFragment(fg, clazz, args)
        }
    }

    fun replaceFragment(fg: GOFragment, clazz: Class<out GOFragment>, args: Bundle) {
        (activity as MainMobileActivity).replaceFragment(fg, clazz, args)
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun replaceFragment(
            fragmentClass: Class<out GOFragment>,
            args: Bundle,
            res: Int): GOFragment? {
        // Needs a public no-argument constructor; otherwise the reflective exceptions declared
        // above reach the caller.
        val fragment: GOFragment = fragmentClass.getConstructor().newInstance() as GOFragment
        fragment.setHasOptionsMenu(false)
        fragment.setArguments(args)
        // The fragment is marked active and sends its view metric before the transaction is
        // committed, so this happens even when there is no fragment manager and nothing gets
        // attached.
        fragment.onFragmentActive()

        val fragmentManager = fragmentManager
        // Without a fragment manager the new fragment is still returned, but it is never shown.
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(res, fragment)
            transaction.commit()
        }
        return fragment
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Method called when the default Search implementation is triggered by the user.
     * Override this in your Fragment class to return true to override the default search implementation.
     *
     * warning It is up to the Fragment to forward the `SearchView.OnQueryListener` implementation from this Fragment.
     *
     * @return true if the search has been triggered and handled by the Fragment, false if the default search implementation must be triggered by the activity.
     */
    open fun onSearchRequested(): Boolean {
        return false
    }

    /**
     * Flag that defines if we use a more optimized background drawing.
     * This should be set to true except when the whole fragment is a single background view.
     * Override this in your fragment if your business logic requires to keep the default background handling.
     */
    open fun isFastBackgroundDrawingRequested(): Boolean {
        return true
    }

    /**
     * This method is called when the OTA has been successful, which means we have new OTA data.
     * You should refresh any UI to reflect changes in data.
     * You must make sure you can call this method multiple times without messing up any UI.
     *
     * Warning: A OTA may occur while your fragment is inactive.
     */
    open fun refreshAfterOTA() {}

    fun activateFragmentIfInactive() {
        // Guards against sending a second view metric for a fragment that is already active.
        if (!isActive) {
            onFragmentActive()
        }
    }

    fun selectSegmentIfSegmented(id: Int) {
        segmentedView?.selectSegment(id)
    }

    companion object {
        const val ARGS_NO_TRANSITION_ANIMATION = "com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION"
        private const val TAG = "GOFragment"
    }
}
