package app.core4

import actionmode.ActionModeCallback
import actionmode.ActionModeWrapper
import actionmode.SupportActionMode
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import collection.ArrayMap
import collection.LongSparseArray
import collection.SimpleArrayMap
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.E_2
import com.google.android.gms.internal.measurement.F2_2
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.T1_2
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.o0_2
import com.google.android.gms.internal.measurement.t_2
import app.location2.AllCoordinates
import app.location2.CoordinateFormat
import app.location2.LocationDataView
import app.location2.LocationDataWithDistance
import app.location2.SingleCoordinates
import emoji.EmojiMetadata
import emoji.MetadataNode
import ads.client.BillingManager
import fragment.Fragment
import fragment.FragmentManagerViewModel
import fragment.FragmentStateManager
import geo.CoordinateSystem
import app.location.DistanceUnit
import app.location.LatLng2
import app.location.LatLngString
import app.location.LocationData
import java.nio.ByteBuffer
import kotlin.math.abs
import menu.MenuBuilder
import menu.MenuItemWrapperICS
import menu.MenuWrapperICS
import menuitem.SupportMenuItem
import metadata.MetadataList
import photo.PhotoSource
import app.host.TypedHolder
import app.location4.Cloud
import app.location4.ImageSource
import app.location4.LocalPhoto
import app.location4.LocationData2
import app.location4.LocationMode
import app.location4.NoPhoto
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.files.FileStorage
import text.StringUtils
import util.Util
import validation.Checks

/**
 * Each method casts these four slots to the types it needs, so it works only on an instance whose
 * slots were filled with those types. A mismatch fails with ClassCastException at the cast.
 */
class FragmentStore : ActionModeCallback {
    @JvmField
    var added: Any? = null
    @JvmField
    var active: Any? = null
    @JvmField
    var cache: Any? = null
    @JvmField
    var delegate: Any? = null

    constructor()

    /**
     * Reads the codepoint of every metadata item into a char array and adds each item to the
     * lookup tree.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        val metadata: Int
        val str: Int
        delegate = typeface
        added = metadataList
        cache = MetadataNode(1024)
        // A field offset of 0 means the field is absent, which gives 0 items. Otherwise the int at
        // the field is a relative offset to the vector, and the first int of the vector is its
        // element count.
        val indexOffset = metadataList.fieldOffset(6)
        if (indexOffset != 0) {
            val sequenceLength = indexOffset + metadataList.position
            val index = (metadataList.buffer as ByteBuffer).getInt(sequenceLength) + sequenceLength
            metadata = (metadataList.buffer as ByteBuffer).getInt(index)
        } else {
            metadata = 0
        }
        active = CharArray(metadata * 2)
        // This reads the same vector count again, so the loop bound always equals half the char
        // array's length.
        val indexOffset1 = metadataList.fieldOffset(6)
        if (indexOffset1 != 0) {
            val vectorStart = indexOffset1 + metadataList.position
            val vectorOffset = (metadataList.buffer as ByteBuffer).getInt(vectorStart) + vectorStart
            str = (metadataList.buffer as ByteBuffer).getInt(vectorOffset)
        } else {
            str = 0
        }
        for (itemIndex in 0 until str) {
            val emojiMetadata = EmojiMetadata(this, itemIndex)
            val metadataItem = emojiMetadata.metadataItem()
            val codepointOffset = metadataItem.fieldOffset(4)
            // A missing codepoint field is stored as codepoint 0.
            val codepoint = if (codepointOffset != 0) (metadataItem.buffer as ByteBuffer).getInt(codepointOffset + metadataItem.position) else 0
            Character.toChars(codepoint, active as CharArray, itemIndex * 2)
            // This throws before insertion, so lastIndex passed to put is never negative.
            Checks.checkArgument("invalid metadata codepoint length", emojiMetadata.codepointsLength() > 0)
            val lastIndex = emojiMetadata.codepointsLength() - 1
            (cache as MetadataNode).put(emojiMetadata, 0, lastIndex)
        }
    }


    /**
     * The argument picks which slot layout the instance gets. 8 leaves every slot null, and any
     * unlisted value gives an empty list in active and "" in delegate.
     */
    constructor(i: Int) {
        when (i) {
            3 -> {
                this.added = ArrayMap<Any, Any>()
                this.active = SparseArray<Any>()
                this.cache = LongSparseArray<Any>()
                this.delegate = ArrayMap<Any, Any>()
            }

            5 -> {
                // Registers the evaluators, grouped by kind of expression
                val runtime = TypedHolder(5, false)
                runtime.primary = HashMap<Any, Any>()
                // Index 6 goes to runtime.secondary and is not registered, so only indexes 0–5 and
                // 7 are registered below.
                runtime.secondary = t_2(6)
                runtime.registerFunctions(t_2(0).also { group ->
                    group.a.add(E_2.BITWISE_AND)
                    group.a.add(E_2.BITWISE_LEFT_SHIFT)
                    group.a.add(E_2.BITWISE_NOT)
                    group.a.add(E_2.BITWISE_OR)
                    group.a.add(E_2.BITWISE_RIGHT_SHIFT)
                    group.a.add(E_2.BITWISE_UNSIGNED_RIGHT_SHIFT)
                    group.a.add(E_2.BITWISE_XOR)
                })

                runtime.registerFunctions(t_2(1).also { group ->
                    group.a.add(E_2.EQUALS)
                    group.a.add(E_2.GREATER_THAN)
                    group.a.add(E_2.GREATER_THAN_EQUALS)
                    group.a.add(E_2.IDENTITY_EQUALS)
                    group.a.add(E_2.IDENTITY_NOT_EQUALS)
                    group.a.add(E_2.LESS_THAN)
                    group.a.add(E_2.LESS_THAN_EQUALS)
                    group.a.add(E_2.NOT_EQUALS)
                })

                runtime.registerFunctions(t_2(2).also { group ->
                    group.a.add(E_2.APPLY)
                    group.a.add(E_2.BLOCK)
                    group.a.add(E_2.BREAK)
                    group.a.add(E_2.CASE)
                    group.a.add(E_2.DEFAULT)
                    group.a.add(E_2.CONTINUE)
                    group.a.add(E_2.DEFINE_FUNCTION)
                    group.a.add(E_2.FN)
                    group.a.add(E_2.IF)
                    group.a.add(E_2.QUOTE)
                    group.a.add(E_2.RETURN)
                    group.a.add(E_2.SWITCH)
                    group.a.add(E_2.TERNARY)
                })

                runtime.registerFunctions(t_2(3).also { group ->
                    group.a.add(E_2.AND)
                    group.a.add(E_2.NOT)
                    group.a.add(E_2.OR)
                })

                runtime.registerFunctions(t_2(4).also { group ->
                    group.a.add(E_2.FOR_IN)
                    group.a.add(E_2.FOR_IN_CONST)
                    group.a.add(E_2.FOR_IN_LET)
                    group.a.add(E_2.FOR_LET)
                    group.a.add(E_2.FOR_OF)
                    group.a.add(E_2.FOR_OF_CONST)
                    group.a.add(E_2.FOR_OF_LET)
                    group.a.add(E_2.WHILE)
                })

                runtime.registerFunctions(t_2(5).also { group ->
                    group.a.add(E_2.ADD)
                    group.a.add(E_2.DIVIDE)
                    group.a.add(E_2.MODULUS)
                    group.a.add(E_2.MULTIPLY)
                    group.a.add(E_2.NEGATE)
                    group.a.add(E_2.POST_DECREMENT)
                    group.a.add(E_2.POST_INCREMENT)
                    group.a.add(E_2.PRE_DECREMENT)
                    group.a.add(E_2.PRE_INCREMENT)
                    group.a.add(E_2.SUBTRACT)
                })

                runtime.registerFunctions(t_2(7).also { group ->
                    group.a.add(E_2.ASSIGN)
                    group.a.add(E_2.CONST)
                    group.a.add(E_2.CREATE_ARRAY)
                    group.a.add(E_2.CREATE_OBJECT)
                    group.a.add(E_2.EXPRESSION_LIST)
                    group.a.add(E_2.GET)
                    group.a.add(E_2.GET_INDEX)
                    group.a.add(E_2.GET_PROPERTY)
                    group.a.add(E_2.NULL)
                    group.a.add(E_2.SET_PROPERTY)
                    group.a.add(E_2.TYPEOF)
                    group.a.add(E_2.UNDEFINED)
                    group.a.add(E_2.VAR)
                })

                // evaluateStatements relies on this layout: added must be the TypedHolder and
                // cache the BillingManager. The child scope in active is created from that same
                // manager.
                this.added = runtime
                val billingManager = BillingManager(null, runtime)
                this.cache = billingManager
                val childScope = billingManager.createChild()
                this.active = childScope

                val modules = F2_2()
                modules.a = HashMap<Any, Any>()
                this.delegate = modules

                billingManager.define("require", N4_2(modules))
                val platform = o0_2()
                (modules.a as HashMap<String, Any>)["internal.platform"] = platform
                billingManager.define("runtime.counter", com.google.android.gms.internal.measurement.h_2(0.0))
            }

            // delegate stays null here. makeActive and makeInactive cast it to
            // FragmentManagerViewModel, but only on their retain-instance paths.
            7 -> {
                this.added = ArrayList<Any>();
                this.active = HashMap<Any, Any>();
                this.cache = HashMap<Any, Any>();
            }

            8 -> {}
            else -> {
                this.added = null;
                this.active = ArrayList<Any>();
                this.cache = null;
                this.delegate = ""
            }
        }
    }

    /**
     * The menu wrapper is cached per menu in delegate, so repeated create and prepare calls for
     * one menu reuse the same wrapper.
     */
    override fun onCreateActionMode2(eventWrapper: SupportActionMode, eventCode: MenuBuilder): Boolean {
        val actionMode = getActionModeFor(eventWrapper)
        val menus = delegate as SimpleArrayMap<Any, Menu?>
        var menuWrapper = menus.getOrDefault(eventCode, null)
        if (menuWrapper == null) {
            menuWrapper = MenuWrapperICS(active as Context, eventCode)
            menus.put(eventCode, menuWrapper)
        }
        return (added as ActionMode.Callback).onCreateActionMode(actionMode, menuWrapper)
    }

    override fun onActionItemClicked2(eventWrapper: SupportActionMode, eventCode: MenuItem): Boolean {
        val actionMode = getActionModeFor(eventWrapper)
        // Item wrappers are not cached, so each click builds a new one.
        val itemWrapper = MenuItemWrapperICS(active as Context, eventCode as SupportMenuItem)
        return (added as ActionMode.Callback).onActionItemClicked(actionMode, itemWrapper)
    }

    override fun onDestroyActionMode2(eventWrapper: SupportActionMode) {
        val actionMode = getActionModeFor(eventWrapper)
        (added as ActionMode.Callback).onDestroyActionMode(actionMode)
    }

    override fun onPrepareActionMode2(eventWrapper: SupportActionMode, eventCode: Menu): Boolean {
        val actionMode = getActionModeFor(eventWrapper)
        val menus = delegate as SimpleArrayMap<Any, Menu?>
        var menuWrapper = menus.getOrDefault(eventCode, null)
        if (menuWrapper == null) {
            menuWrapper = MenuWrapperICS(active as Context, eventCode as MenuBuilder)
            menus.put(eventCode, menuWrapper)
        }
        return (added as ActionMode.Callback).onPrepareActionMode(actionMode, menuWrapper)
    }

    /**
     * A duplicate add throws IllegalStateException. The list is written under its own lock, the
     * same lock getAddedFragments copies under.
     */
    fun addFragment(bundleUtils: Fragment) {
        val sharedPreferencesHelper = added as ArrayList<Fragment>
        if (sharedPreferencesHelper.contains(bundleUtils)) {
            throw IllegalStateException("Fragment already added: $bundleUtils")
        }
        synchronized(sharedPreferencesHelper) { sharedPreferencesHelper.add(bundleUtils) }
        bundleUtils.mAdded = true
    }

    /**
     * Returns the Fragment with the given [Fragment.mWho] if it is currently being considered
     * active.
     *
     * @param who the id of the fragment to find
     * @return the fragment if found or null otherwise.
     */
    fun findActiveFragment(who: String): Fragment? {
        // This returns null both for an unknown who and for one cleared by makeInactive.
        val fragmentStateManager: FragmentStateManager? = (active as HashMap<String, FragmentStateManager?>)[who]
        return fragmentStateManager?.mFragment
    }

    /**
     * Finds a fragment or child fragment with the specified
     * [Fragment.mWho][Fragment.mWho].
     *
     * @param who The fragment who to find.
     * @return The fragment if found or null otherwise.
     * @see Fragment.mWho
     */
    fun findFragmentByWho(who: String): Fragment? {
        // The search is depth-first through child fragment managers. HashMap order is unspecified,
        // so the scan order across entries is not fixed.
        for (fragmentStateManager in (active as HashMap<String, FragmentStateManager?>).values) {
            if (fragmentStateManager != null) {
                val f = fragmentStateManager.mFragment
                val fragment = if (who != f.mWho) {
                    f.mChildFragmentManager.mFragmentStore.findFragmentByWho(who)
                } else {
                    f
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    /**
     * Wrappers are matched by identity against the wrapped object. An unseen one is created and
     * appended, so later callbacks for it find the same wrapper.
     */
    fun getActionModeFor(eventWrapper: SupportActionMode): ActionModeWrapper {
        val arrayList = cache as ArrayList<ActionModeWrapper?>
        var i = 0
        val size = arrayList.size
        while (i < size) {
            val actionModeWrapper = arrayList[i]
            if (actionModeWrapper != null && actionModeWrapper.mWrappedObject === eventWrapper) {
                return actionModeWrapper
            }
            i++
        }
        val context = active as Context
        val actionModeWrapper2 = ActionModeWrapper(context, eventWrapper)
        arrayList.add(actionModeWrapper2)
        return actionModeWrapper2
    }

    /**
     * Returns a list of the active states of all fragments in the FragmentManager.
     *
     * @return A list of the active states of Fragments.
     */
    fun getActiveFragmentStates(): ArrayList<FragmentStateManager?> {
        val arrayList = ArrayList<FragmentStateManager?>()
        for (fragmentStateManager in (active as HashMap<String, FragmentStateManager?>).values) {
            if (fragmentStateManager != null) {
                arrayList.add(fragmentStateManager)
            }
        }
        return arrayList
    }

    /**
     * Returns a list containing all of the currently active fragments, with null for cleared
     * entries.
     */
    fun getActiveFragments(): ArrayList<Fragment?> {
        val arrayList = ArrayList<Fragment?>()
        // Cleared entries appear as null, so the result size always equals the map size.
        for (fragmentStateManager in (active as HashMap<String, FragmentStateManager?>).values) {
            arrayList.add(fragmentStateManager?.mFragment)
        }
        return arrayList
    }

    /**
     * Returns a copy of the list of added fragments.
     *
     */
    fun getAddedFragments(): List<Fragment> {
        val sharedPreferencesHelper = added as ArrayList<Fragment>
        // The empty case returns without locking. Otherwise the caller gets a snapshot, so later
        // adds don't affect its iteration.
        if (sharedPreferencesHelper.isEmpty()) {
            return emptyList()
        }
        synchronized(sharedPreferencesHelper) { return ArrayList(sharedPreferencesHelper) }
    }

    /**
     * Adds the given FragmentStateManager to this FragmentStore and activate it.
     */
    fun makeActive(state: FragmentStateManager) {
        val fragment = state.mFragment
        val who = fragment.mWho
        // An already active who is a no-op and the stored state is not replaced. A cleared (null)
        // entry counts as inactive, so the who can be activated again.
        if ((active as HashMap<String, FragmentStateManager?>).get(who) != null) {
            return
        }
        (active as HashMap<String, FragmentStateManager?>)[fragment.mWho] = state
        // The pending retain change is applied once here and the flag is reset so it isn't applied
        // again.
        if (fragment.mRetainInstanceChangedWhileDetached) {
            if (fragment.mRetainInstance) {
                (delegate as FragmentManagerViewModel).addRetainedFragment(fragment)
            } else {
                (delegate as FragmentManagerViewModel).removeRetainedFragment(fragment)
            }
            fragment.mRetainInstanceChangedWhileDetached = false
        }
        if (Log.isLoggable("FragmentManager", 2)) Log.v(
            "FragmentManager",
            "Added fragment to active set $fragment"
        )
    }

    /**
     * Removes the given FragmentStateManager from this FragmentStore and deactivate it.
     */
    fun makeInactive(state: FragmentStateManager) {
        val fragment = state.mFragment
        // The retained fragment is removed before the identity check, so this happens even when
        // state is not the stored manager.
        if (fragment.mRetainInstance) {
            (delegate as FragmentManagerViewModel).removeRetainedFragment(fragment)
        }
        // Only the manager currently stored under this who can clear it. A different manager for
        // the same who leaves the entry alone.
        if ((active as HashMap<String, FragmentStateManager?>).get(fragment.mWho) !== state) {
            return
        }
        // The key is kept with a null value rather than removed, so getActiveFragments reports it
        // as a null entry.
        if ((active as HashMap<String, FragmentStateManager?>).put(fragment.mWho, null) == null) {
            return
        }
        if (Log.isLoggable("FragmentManager", 2)) Log.v(
            "FragmentManager",
            "Removed fragment from active set $fragment"
        )
    }



    fun formatCoordinates(latLng: LatLng2?, locationMode: LocationMode): CoordinateFormat {
        // The first mode has no single coordinate system, so every system is filled in
        val converter = when (locationMode.ordinal) {
            1 -> CoordinateSystem.DD
            2 -> CoordinateSystem.DDM
            3 -> CoordinateSystem.DMS
            4 -> CoordinateSystem.UTM
            5 -> CoordinateSystem.MGRS
            6 -> CoordinateSystem.Default
            else -> null
        }

        return if (converter != null) {
            val formatted = latLng?.let { converter.format(it) }
            SingleCoordinates(
                formatted?.latitude ?: "-",
                formatted?.longitude ?: "-",
                locationMode.label()
            )
        } else {
            val dd = latLng?.let { CoordinateSystem.DD.format(it) }
            val ddm = latLng?.let { CoordinateSystem.DDM.format(it) }
            val dms = latLng?.let { CoordinateSystem.DMS.format(it) }
            val utm = latLng?.let { CoordinateSystem.UTM.format(it) }
            val mgrs = latLng?.let { CoordinateSystem.MGRS.format(it) }
            AllCoordinates(
                dd?.latitude ?: "-",
                dd?.longitude ?: "-",
                ddm?.latitude ?: "-",
                ddm?.longitude ?: "-",
                dms?.latitude ?: "-",
                dms?.longitude ?: "-",
                utm?.latitude ?: "-",
                utm?.longitude ?: "-",
                mgrs?.latitude ?: "-",
                mgrs?.longitude ?: "-"
            )
        }
    }

    fun formatLocationDetails(locationData: LocationData2?): LocationDataView {
        val util = active as Util

        // Coordinates
        val coordinate = locationData?.coordinate?.latLng

        val defaultRaw = if (locationData != null && coordinate != null)
            CoordinateSystem.Default.format(coordinate)
        else
            LatLngString("-", "-")

        // Altitude
        val altitude = locationData?.let {
            // The altitude field wins, and altitudeApi is used only when it is null.
            val value = it.altitude ?: it.altitudeApi?.value
            value?.let { alt ->
                val appSettings = util.settings
                val unit =
                    appSettings.getDistanceUnit(2132018224)

                // The formatter gets the magnitude, and the sign only picks the suffix. For
                // example -12 m becomes a length of 12 with " b.s.l", and 0 counts as " a.s.l".
                val distanceInUnits = DistanceUnit.Meter.convertTo(alt.toDouble(), unit)

                val formattedUnits = StringUtils.formatLength(
                    abs(distanceInUnits),
                    unit,
                    true,
                    if (distanceInUnits >= 0.0) " a.s.l" else " b.s.l"
                )

                formattedUnits
            }
        } ?: "-"

        // Time
        val date = locationData?.coordinate?.readDate?.let { Util.formatDate(it) } ?: "-"

        // Accuracy
        val accuracy = (locationData as? SavedLocationData)?.accuracy?.let {
            val distanceUnit = util.settings.getDistanceUnit(2132018234)
            distanceUnit.format(it.toDouble(), true)
        } ?: "-"

        // Tags
        val rawTags = (locationData as? SavedLocationData)?.tags ?: "-"
        // hasTags tells a real absence of tags apart from a stored tag string that happens to be
        // "-".
        val hasTags = (locationData as? SavedLocationData)?.tags != null

        // Name
        val name = if (locationData is SavedLocationData) {
            locationData.name ?: "-"
        } else {
            (added as Context).getString(2132017974)
        }

        // SatelliteAccurcy
        val satelliteAccuracy = locationData?.coordinate?.accuracy?.let {
            val distanceUnit = util.settings.getDistanceUnit(2132018223)
            distanceUnit.format(it.toDouble(), true)
        } ?: "-"

        // Provider
        val provider = locationData?.coordinate?.provider?.let {
            util.formatProvider(it)
        } ?: "-"

        // Raw location details
        val fullLocationData = locationData?.locationData

        val street = fullLocationData?.street ?: "-"
        val city = fullLocationData?.city ?: "-"
        val state = fullLocationData?.state ?: "-"
        val country = fullLocationData?.country ?: "-"

        // Processed data
        val processedStreet = street
        val processedCity = city
        val processedState = state
        val processedCountry = country
        val processedAddress =
            (fullLocationData?.street?.let { "$it, " } ?: "") +
                    (fullLocationData?.city?.let { "$it, " } ?: "") +
                    (fullLocationData?.state?.let { "$it, " } ?: "") +
                    (fullLocationData?.country?.let { "$it, " } ?: "")
        // Each present part gets ", " appended, then outer spaces and commas are stripped. With
        // street "Main", city null and country "X", "Main, X, " becomes "Main, X". With every part
        // null the result is "", which becomes "-".
        val address = processedAddress.trim().trim(',').takeIf { it.isNotEmpty() } ?: "-"

        // Satellites info
        val satellitesInfo = locationData?.satelliteInfo?.let {
            "${it.numberOfUsedSatellites}/${it.numberOfSatellites}"
        } ?: "-"

        // Image paths
        val imagePathLocation = (locationData as? SavedLocationData)?.locationPhotoPath.toImageSource()
        // A resolvable local file wins. An unresolvable local path falls back to cloud, then to
        // NoPhoto.
        val imagePathPhoto = (locationData as? SavedLocationData)?.photoPath.toImageSource()

        return LocationDataView(
            defaultRaw.latitude,
            defaultRaw.longitude,
            name,
            date,
            altitude,
            satelliteAccuracy,
            provider,
            processedStreet,
            processedCity,
            processedState,
            processedCountry,
            address,
            satellitesInfo,
            imagePathLocation,
            imagePathPhoto,
            rawTags,
            hasTags,
            accuracy,
            locationData
        )
    }

    fun resolvePhoto(photoPath: PhotoPath): PhotoSource {
        // Unlike toImageSource, both sources are returned and either may be null. A failed resolve
        // yields a null file.
        val file = photoPath.local?.let { (cache as FileStorage).resolveFile(it).getOrNull() }
        val uri = photoPath.cloud?.let { Uri.parse("https://fileapi.example/media/$it") }
        return PhotoSource(file, uri)
    }

    fun PhotoPath?.toImageSource(): ImageSource {
        this?.local?.let { local ->
            val file = (cache as FileStorage).resolveFile(local).getOrNull()
            if (file != null) {
                return LocalPhoto(file)
            }
        }
        this?.cloud?.let { cloud ->
            val cloudUrl = "https://fileapi.example/media/$cloud"
            return Cloud(cloudUrl)
        }
        return NoPhoto
    }

    fun formatDistance(locationData: LocationData2?, mLocation: LocationData?): LocationDataWithDistance {
        val locationDataView = formatLocationDetails(locationData)
        // A distance is shown only when both coordinates exist. It is formatted with the same unit
        // setting key as accuracy.
        val distanceText = mLocation?.coordinate?.latLng?.let { origin ->
            locationData?.coordinate?.latLng?.let { destination ->
                val distance = origin.distanceTo(destination)
                val util = active as Util
                util.settings.getDistanceUnit(2132018234).format(distance, true)
            }
        } ?: "-"

        return LocationDataWithDistance(
            locationDataView,
            distanceText,
        )
    }

    /**
     * Stores the saved state for a single fragment, or clears a previously saved state.
     *
     * @param who The name of the fragment for which to store the saved state or to clear.
     * @param state The bundle of saved state, or `null` to clear out the state.
     * @return The state that was stored under that name before, if any.
     */
    fun putSavedState(who: String, state: Bundle?): Bundle? {
        // A non-null state replaces any earlier one, and null removes it. Either way the previous
        // bundle, or null, is returned.
        val savedStates = cache as HashMap<String, Bundle>
        return if (state != null) {
            savedStates.put(who, state)
        } else savedStates.remove(who)
    }

    /**
     * Evaluates the statements in order and returns the result of the last one.
     */
    fun evaluateStatements(
        scope: BillingManager,
        vararg statements: D1_2
    ): com.google.android.gms.internal.measurement.o_2 {
        // With no statements, o_2.M is returned unchanged. Each statement overwrites result, so
        // only the last one's value is returned.
        var result: com.google.android.gms.internal.measurement.o_2 = com.google.android.gms.internal.measurement.o_2.M
        for (statement in statements) {
            result = T1_2.b(statement)
            // This runs with the instance's own cache after every statement, not with the scope
            // argument.
            U_2.f(cache as BillingManager)
            // Only results of these two types are passed through added.evaluate with the given
            // scope. Others are kept as they are.
            if ((result is com.google.android.gms.internal.measurement.r) || (result is com.google.android.gms.internal.measurement.p_2)) {
                result = (added as TypedHolder).evaluate(scope, result)
            }
        }
        return result
    }
}
