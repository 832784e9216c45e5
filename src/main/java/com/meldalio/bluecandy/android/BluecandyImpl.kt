/*
 * Builds and caches the Android Bluetooth component graph that the Bluecandy interface exposes.
 * Each constructor argument is a provider that creates one component, and each defaults to a
 * companion provider. Every component property is lazy and runs its provider through
 * provideWithDefault. That call hands the provider a scope whose bluecandy is this instance, so a
 * provider gets its dependencies by reading other properties and builds them on first use. One
 * HandlerThread, started the first time anything GATT-related is read, backs the GATT dispatcher,
 * scope and arbiter that the device and connection factories share.
 */
package com.meldalio.bluecandy.android

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.meldalio.async.coroutine.AndroidDispatcherProvider
import com.meldalio.async.coroutine.DefaultDelayProvider
import com.meldalio.async.coroutine.DelayProvider
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.AndroidSchedulerProvider
import com.meldalio.async.rx.RxTimerFactory
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.async.rx.TimerFactory
import com.meldalio.bluecandy.android.bonding.AndroidBondStateReceiver
import com.meldalio.bluecandy.android.bonding.BluetoothDeviceBonder
import com.meldalio.bluecandy.android.bonding.PairedBluetoothDevices
import com.meldalio.bluecandy.android.bonding.PairedBluetoothDevicesImpl
import com.meldalio.bluecandy.android.gatt.BluetoothGattFactory
import com.meldalio.bluecandy.android.scanning.AndroidBackgroundLeScanner
import com.meldalio.bluecandy.android.scanning.AndroidClassicScanner
import com.meldalio.bluecandy.android.scanning.AndroidLeScanner
import com.meldalio.bluecandy.android.scanning.NoOpBackgroundLeScanner
import com.meldalio.bluecandy.android.socket.AndroidBluetoothSocketConnectionFactory
import com.meldalio.bluecandy.android.socket.BluetoothSocketThreadFactory
import com.meldalio.bluecandy.android.socket.DefaultBluetoothSocketThreadFactory
import com.meldalio.bluecandy.android.system.SystemFeatureChecker
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothStateChangedPublisher
import com.meldalio.bluecandy.api.LocationStateChangedPublisher
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.dataconverters.DefaultDataConverterFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManagerFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionFactory
import com.meldalio.bluecandy.api.scanning.ClassicScanner
import com.meldalio.bluecandy.core.fake.FakeBluetoothAdapter
import com.meldalio.bluecandy.core.gatt.deviceconnection.DefaultDeviceAutoConnectManagerFactory
import com.meldalio.bluecandy.core.gatt.deviceconnection.DefaultDeviceConnectionFactory
import com.meldalio.bluecandy.core.gatt.deviceconnection.DeviceConnectionManager
import com.meldalio.bluecandy.core.gatt.internal.access.DefaultGattConnectionFactory
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnectionFactory
import com.meldalio.bluecandy.core.gatt.internal.arbiter.Arbiter
import com.meldalio.bluecandy.core.gatt.internal.arbiter.CoroutineArbiter
import com.meldalio.bluecandy.core.scanning.LeScanner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Callers pass only the providers they want to replace, because each parameter defaults to the
 * matching companion provider. Being a data class, equality and copy() cover only the context and
 * the providers. A copy gets fresh lazy properties, so it rebuilds its own components and shares
 * none with the original. For example, passing bluetoothAdapterProvider = Bluecandy.Provider { _,
 * _ -> FakeBluetoothAdapter() } makes bluetoothAdapter, deviceConnectionFactory and
 * deviceConnectionManager all use that fake, since their providers read
 * p.bluecandy.bluetoothAdapter.
 */
data class BluecandyImpl(
    override val context: Context,

    private val dispatcherProviderProvider: Bluecandy.Provider<DispatcherProvider, Unit> = DISPATCHER_PROVIDER,
    private val delayProviderProvider: Bluecandy.Provider<DelayProvider, Unit> = DELAY_PROVIDER,
    private val bluetoothGattFactoryProvider: Bluecandy.Provider<BluetoothGattFactory, Unit> = BLUETOOTH_GATT_FACTORY,
    private val bluetoothProviderProvider: Bluecandy.Provider<BluetoothProvider, Unit> = BLUETOOTH_PROVIDER,
    private val locationProviderProvider: Bluecandy.Provider<LocationProvider, Unit> = LOCATION_PROVIDER,

    private val pairedBluetoothDevicesProvider: Bluecandy.Provider<PairedBluetoothDevices, Unit> = PAIRED_BLUETOOTH_DEVICES,
    private val bluetoothStateChangedPublisherProvider: Bluecandy.Provider<BluetoothStateChangedPublisher, Unit> = BLUETOOTH_STATE_CHANGED_PUBLISHER,
    private val locationStateChangedPublisherProvider: Bluecandy.Provider<LocationStateChangedPublisher, Unit> = LOCATION_STATE_CHANGED_PUBLISHER,
    private val androidBondStateReceiverProvider: Bluecandy.Provider<AndroidBondStateReceiver, Unit> = ANDROID_BOND_STATE_RECEIVER,
    private val bluetoothDeviceBonderProvider: Bluecandy.Provider<BluetoothDeviceBonder, Unit> = BLUETOOTH_DEVICE_BONDER,

    private val bluetoothSocketThreadFactoryProvider: Bluecandy.Provider<BluetoothSocketThreadFactory, Unit> = BLUETOOTH_SOCKET_THREAD_FACTORY,
    private val androidBluetoothSocketConnectionFactoryProvider: Bluecandy.Provider<AndroidBluetoothSocketConnectionFactory, Unit> = ANDROID_BLUETOOTH_SOCKET_CONNECTION_FACTORY,

    private val systemFeatureCheckerProvider: Bluecandy.Provider<SystemFeatureChecker, Unit> = SYSTEM_FEATURE_CHECKER,

    private val handlerThreadProvider: Bluecandy.Provider<HandlerThread, Unit> = HANDLER_THREAD,
    private val gattDispatcherProvider: Bluecandy.Provider<CoroutineDispatcher, Unit> = GATT_DISPATCHER,
    private val gattScopeProvider: Bluecandy.Provider<CoroutineScope, Unit> = GATT_SCOPE,
    private val arbiterProvider: Bluecandy.Provider<Arbiter, Unit> = ARBITER,
    private val gattConnectionFactoryProvider: Bluecandy.Provider<GattConnectionFactory, Unit> = GATT_CONNECTION_FACTORY,
    private val bluetoothDeviceFactoryProvider: Bluecandy.Provider<AndroidBluetoothDevice.Factory, Unit> = BLUETOOTH_DEVICE_FACTORY,

    private val bluetoothAdapterProvider: Bluecandy.Provider<BluetoothAdapter, Unit> = BLUETOOTH_ADAPTER,

    private val deviceConfigSetProvider: Bluecandy.Provider<DeviceConfigSet, Unit> = DEVICE_CONFIG_SET,
    private val dataConverterFactoryProvider: Bluecandy.Provider<DataConverterFactory, Unit> = DATA_CONVERTER_FACTORY,
    private val deviceConnectionFactoryProvider: Bluecandy.Provider<DeviceConnectionFactory, Unit> = DEVICE_CONNECTION_FACTORY,
    private val rxSchedulerProviderProvider: Bluecandy.Provider<SchedulerProvider, Unit> = RX_SCHEDULER_PROVIDER,

    private val rxTimerFactoryProvider: Bluecandy.Provider<TimerFactory, Unit> = RX_TIMER_FACTORY,
    private val deviceAutoConnectManagerFactoryProvider: Bluecandy.Provider<DeviceAutoConnectManagerFactory, Unit> = DEVICE_AUTO_CONNECT_MANAGER_FACTORY,
    private val deviceConnectionManagerProvider: Bluecandy.Provider<DeviceConnectionManager, Unit> = DEVICE_CONNECTION_MANAGER,

    private val leScannerProvider: Bluecandy.Provider<LeScanner, Unit> = LE_SCANNER,
    private val backgroundLeScannerProvider: Bluecandy.Provider<Any, PendingIntentFactory> = BACKGROUND_LE_SCANNER,
    private val classicScannerProvider: Bluecandy.Provider<ClassicScanner, Unit> = CLASSIC_SCANNER,
): Bluecandy {

    // Kotlin's default lazy is synchronized, so a component is created once per instance even when
    // threads race on the first read, and later reads return the cached object. If a provider
    // throws, nothing is cached and the next read runs it again.
    override val dispatcherProvider: DispatcherProvider by lazy {
        provideWithDefault(dispatcherProviderProvider, DISPATCHER_PROVIDER)
    }
    override val delayProvider: DelayProvider by lazy {
        provideWithDefault(delayProviderProvider, DELAY_PROVIDER)
    }
    override val bluetoothGattFactory: BluetoothGattFactory by lazy {
        provideWithDefault(bluetoothGattFactoryProvider, BLUETOOTH_GATT_FACTORY)
    }
    // Many default providers read this. Its own provider reads bluetoothGattFactory, so the first
    // read also builds the GATT factory.
    override val bluetoothProvider: BluetoothProvider by lazy {
        provideWithDefault(bluetoothProviderProvider, BLUETOOTH_PROVIDER)
    }
    override val locationProvider: LocationProvider by lazy {
        provideWithDefault(locationProviderProvider, LOCATION_PROVIDER)
    }

    // Its default provider only reads bluetoothProvider.
    private val pairedBluetoothDevices: PairedBluetoothDevices by lazy {
        provideWithDefault(pairedBluetoothDevicesProvider, PAIRED_BLUETOOTH_DEVICES)
    }

    // Its default provider reads the context and bluetoothProvider. deviceConnectionManager and
    // leScannerRx both read this one cached publisher.
    override val bluetoothStateChangedPublisher: BluetoothStateChangedPublisher by lazy {
        provideWithDefault(bluetoothStateChangedPublisherProvider, BLUETOOTH_STATE_CHANGED_PUBLISHER)
    }

    private val locationStateChangedPublisher: LocationStateChangedPublisher by lazy {
        provideWithDefault(locationStateChangedPublisherProvider, LOCATION_STATE_CHANGED_PUBLISHER)
    }

    override val androidBondStateReceiver: AndroidBondStateReceiver by lazy {
        provideWithDefault(androidBondStateReceiverProvider, ANDROID_BOND_STATE_RECEIVER)
    }

    // The first read also builds bluetoothProvider, dispatcherProvider, delayProvider and
    // androidBondStateReceiver, because the default provider reads all four.
    override val bluetoothDeviceBonder: BluetoothDeviceBonder by lazy {
        provideWithDefault(bluetoothDeviceBonderProvider, BLUETOOTH_DEVICE_BONDER)
    }

    override val bluetoothSocketThreadFactory: BluetoothSocketThreadFactory by lazy {
        provideWithDefault(bluetoothSocketThreadFactoryProvider, BLUETOOTH_SOCKET_THREAD_FACTORY)
    }

    // Its default provider reads bluetoothSocketThreadFactory and bluetoothProvider. The same
    // instance is shared by bluetoothDeviceFactory and a real bluetoothAdapter.
    override val androidBluetoothSocketConnectionFactory: AndroidBluetoothSocketConnectionFactory by lazy {
        provideWithDefault(androidBluetoothSocketConnectionFactoryProvider, ANDROID_BLUETOOTH_SOCKET_CONNECTION_FACTORY)
    }

    override val systemFeatureChecker: SystemFeatureChecker by lazy {
        provideWithDefault(systemFeatureCheckerProvider, SYSTEM_FEATURE_CHECKER)
    }

    // Its default provider starts the thread before returning it. Reading any property whose
    // default chain reaches here starts the thread: gattDispatcher, gattScope, arbiter,
    // gattConnectionFactory, bluetoothDeviceFactory and the scanners all do.
    override val handlerThread: HandlerThread by lazy {
        provideWithDefault(handlerThreadProvider, HANDLER_THREAD)
    }

    override val gattDispatcher: CoroutineDispatcher by lazy {
        provideWithDefault(gattDispatcherProvider, GATT_DISPATCHER)
    }

    // This scope and the arbiter built from it are shared by every GATT connection made through
    // gattConnectionFactory.
    override val gattScope: CoroutineScope by lazy {
        provideWithDefault(gattScopeProvider, GATT_SCOPE)
    }

    override val arbiter: Arbiter by lazy {
        provideWithDefault(arbiterProvider, ARBITER)
    }

    override val gattConnectionFactory: GattConnectionFactory by lazy {
        provideWithDefault(gattConnectionFactoryProvider, GATT_CONNECTION_FACTORY)
    }

    // Its default provider combines five components. A first read therefore runs the whole GATT
    // chain (arbiter, scope, dispatcher, thread) as well as the bonder and socket pieces.
    override val bluetoothDeviceFactory: AndroidBluetoothDevice.Factory by lazy {
        provideWithDefault(bluetoothDeviceFactoryProvider, BLUETOOTH_DEVICE_FACTORY)
    }

    // The choice between a real and a fake adapter is made once, at first read, and the result is
    // cached for the life of this instance.
    override val bluetoothAdapter: BluetoothAdapter by lazy {
        provideWithDefault(bluetoothAdapterProvider, BLUETOOTH_ADAPTER)
    }

    override val deviceConfigSet: DeviceConfigSet by lazy {
        provideWithDefault(deviceConfigSetProvider, DEVICE_CONFIG_SET)
    }
    override val dataConverterFactory: DataConverterFactory by lazy {
        provideWithDefault(dataConverterFactoryProvider, DATA_CONVERTER_FACTORY)
    }
    override val deviceConnectionFactory: DeviceConnectionFactory by lazy {
        provideWithDefault(deviceConnectionFactoryProvider, DEVICE_CONNECTION_FACTORY)
    }
    override val rxSchedulerProvider: SchedulerProvider by lazy {
        provideWithDefault(rxSchedulerProviderProvider, RX_SCHEDULER_PROVIDER)
    }

    override val rxTimerFactory: TimerFactory by lazy {
        provideWithDefault(rxTimerFactoryProvider, RX_TIMER_FACTORY)
    }

    override val deviceAutoConnectManagerFactory: DeviceAutoConnectManagerFactory by lazy {
        provideWithDefault(deviceAutoConnectManagerFactoryProvider, DEVICE_AUTO_CONNECT_MANAGER_FACTORY)
    }

    // Exposes the core manager type. deviceConnectionManager below returns this same cached object
    // typed as the API interface, so both names refer to one instance.
    val deviceConnectionManagerRx: DeviceConnectionManager by lazy {
        provideWithDefault(deviceConnectionManagerProvider, DEVICE_CONNECTION_MANAGER)
    }

    // This has no backing field of its own. Each read goes through deviceConnectionManagerRx, so
    // it never builds a second manager.
    override val deviceConnectionManager: com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager
        get() = deviceConnectionManagerRx

    private val classicScanner: ClassicScanner by lazy {
        provideWithDefault(classicScannerProvider, CLASSIC_SCANNER)
    }

    // A first read traces through the graph as follows. LE_SCANNER reads bluetoothProvider, which
    // builds bluetoothGattFactory. It then reads bluetoothStateChangedPublisher. Next it reads
    // bluetoothDeviceFactory, which builds the bonder, the feature checker, the socket factory and
    // the GATT chain that starts GattThread. Last it reads dispatcherProvider. Each of these is
    // built once and then reused by later reads.
    override val leScannerRx: LeScanner by lazy {
        provideWithDefault(leScannerProvider, LE_SCANNER)
    }

    // Calls the given provider with a new ProviderScope and Unit as its argument, and returns the
    // result unchanged. Caching is left to the lazy delegate of the property that calls this.
    private fun <T: Any> provideWithDefault(
        provider: Bluecandy.Provider<T, Unit>,
        defaultProvider: Bluecandy.Provider<T, Unit>,
    ): T {
        // The getter returns the outer instance, so a provider reading p.bluecandy.X re-enters the
        // lazy property X. A provider must therefore not depend, directly or through others, on
        // the property it is building.
        return provider.provide(object : Bluecandy.ProviderScope<T> {
            override val bluecandy: Bluecandy get() = this@BluecandyImpl
        }, Unit)
    }

    // These defaults hold no state, and each call constructs new objects. Two BluecandyImpl
    // instances built with the defaults therefore share no components.
    companion object {
        private val DISPATCHER_PROVIDER = Bluecandy.Provider<DispatcherProvider, Unit> { p, _ ->
            AndroidDispatcherProvider()
        }
        private val DELAY_PROVIDER = Bluecandy.Provider<DelayProvider, Unit> { _, _ ->
            DefaultDelayProvider()
        }
        private val BLUETOOTH_GATT_FACTORY = Bluecandy.Provider<BluetoothGattFactory, Unit> { p, _ ->
            BluetoothGattFactory(p.bluecandy.context)
        }
        /**
         * Reads bluetoothGattFactory through the scope, so a replaced GATT factory provider is the
         * one used here.
         */
        private val BLUETOOTH_PROVIDER = Bluecandy.Provider<BluetoothProvider, Unit> { p, _ ->
            BluetoothProvider(
                p.bluecandy.context,
                p.bluecandy.bluetoothGattFactory,
            )
        }
        private val LOCATION_PROVIDER = Bluecandy.Provider<LocationProvider, Unit> { p, _ ->
            LocationProvider(p.bluecandy.context)
        }

        /**
         * Reads only bluetoothProvider.
         */
        private val PAIRED_BLUETOOTH_DEVICES = Bluecandy.Provider<PairedBluetoothDevices, Unit> { p, _ ->
            PairedBluetoothDevicesImpl(
                p.bluecandy.bluetoothProvider,
            )
        }
        private val BLUETOOTH_STATE_CHANGED_PUBLISHER = Bluecandy.Provider<BluetoothStateChangedPublisher, Unit> { p, _ ->
            AndroidBluetoothStateChangedPublisher(
                p.bluecandy.context,
                p.bluecandy.bluetoothProvider,
            )
        }
        private val LOCATION_STATE_CHANGED_PUBLISHER = Bluecandy.Provider<LocationStateChangedPublisher, Unit> { p, _ ->
            AndroidLocationStateChangedPublisher(
                p.bluecandy.context,
                p.bluecandy.locationProvider,
            )
        }
        /**
         * Needs only the context.
         */
        private val ANDROID_BOND_STATE_RECEIVER = Bluecandy.Provider<AndroidBondStateReceiver, Unit> { p, _ ->
            AndroidBondStateReceiver(
                p.bluecandy.context,
            )
        }
        /**
         * Reading these four properties builds any of them that are still unbuilt, in the order
         * listed.
         */
        private val BLUETOOTH_DEVICE_BONDER = Bluecandy.Provider<BluetoothDeviceBonder, Unit> { p, _ ->
            BluetoothDeviceBonder(
                p.bluecandy.bluetoothProvider,
                p.bluecandy.dispatcherProvider,
                p.bluecandy.delayProvider,
                p.bluecandy.androidBondStateReceiver,
            )
        }

        private val BLUETOOTH_SOCKET_THREAD_FACTORY = Bluecandy.Provider<BluetoothSocketThreadFactory, Unit> { _, _ ->
            DefaultBluetoothSocketThreadFactory()
        }
        /**
         * Shares the cached socket thread factory rather than building its own.
         */
        private val ANDROID_BLUETOOTH_SOCKET_CONNECTION_FACTORY = Bluecandy.Provider<AndroidBluetoothSocketConnectionFactory, Unit> { p, _ ->
            AndroidBluetoothSocketConnectionFactory(
                p.bluecandy.bluetoothProvider,
                p.bluecandy.bluetoothSocketThreadFactory,
            )
        }
        /**
         * Reads the package manager from the context this instance was created with.
         */
        private val SYSTEM_FEATURE_CHECKER = Bluecandy.Provider<SystemFeatureChecker, Unit> { p, _ ->
            SystemFeatureChecker(p.bluecandy.context.packageManager)
        }

        /**
         * The thread is started here because GATT_DISPATCHER reads its looper.
         * HandlerThread.getLooper returns null for a thread that was never started, and otherwise
         * waits until the looper exists.
         */
        private val HANDLER_THREAD = Bluecandy.Provider<HandlerThread, Unit> { _, _ ->
            val handlerThread = HandlerThread("GattThread")
            handlerThread.start()
            handlerThread
        }
        /**
         * Wraps a Handler on GattThread's looper. Every coroutine dispatched here therefore runs
         * on that one thread, one at a time, in the order posted.
         */
        private val GATT_DISPATCHER = Bluecandy.Provider<CoroutineDispatcher, Unit> { p, _ ->
            Handler(p.bluecandy.handlerThread.looper).asCoroutineDispatcher("GattCoroutineDispatcher")
        }
        /**
         * With SupervisorJob, a failing child coroutine does not cancel the scope or its other
         * children. Later GATT work can still launch in it after one child fails.
         */
        private val GATT_SCOPE = Bluecandy.Provider<CoroutineScope, Unit> { p, _ ->
            CoroutineScope(p.bluecandy.gattDispatcher + SupervisorJob())
        }
        /**
         * The arbiter is handed the shared GATT scope.
         */
        private val ARBITER = Bluecandy.Provider<Arbiter, Unit> { p, _ ->
            CoroutineArbiter(p.bluecandy.gattScope)
        }
        /**
         * Every GATT connection factory built here uses the single cached arbiter.
         */
        private val GATT_CONNECTION_FACTORY = Bluecandy.Provider<GattConnectionFactory, Unit> { p, _ ->
            DefaultGattConnectionFactory(p.bluecandy.arbiter)
        }
        private val BLUETOOTH_DEVICE_FACTORY = Bluecandy.Provider<AndroidBluetoothDevice.Factory, Unit> { p, _ ->
            AndroidBluetoothDevice.Factory(
                p.bluecandy.bluetoothProvider,
                p.bluecandy.bluetoothDeviceBonder,
                p.bluecandy.systemFeatureChecker,
                p.bluecandy.androidBluetoothSocketConnectionFactory,
                p.bluecandy.gattConnectionFactory,
            )
        }
        /**
         * Reading hasBluetoothAdapter once decides the adapter type for the life of the instance.
         */
        private val BLUETOOTH_ADAPTER = Bluecandy.Provider<BluetoothAdapter, Unit> { p, _ ->
            val bluetoothProvider = p.bluecandy.bluetoothProvider
            if (bluetoothProvider.hasBluetoothAdapter) {
                // On the real path the adapter reuses the cached socket connection factory and
                // device factory, so it shares them with the scanners.
                AndroidBluetoothAdapter(
                    bluetoothProvider,
                    p.bluecandy.androidBluetoothSocketConnectionFactory,
                    p.bluecandy.bluetoothDeviceFactory,
                    p.bluecandy.dispatcherProvider,
                )
            } else {
                // Used when no Bluetooth adapter is present. Components that read bluetoothAdapter
                // still receive a BluetoothAdapter and can be built.
                FakeBluetoothAdapter()
            }
        }
        /**
         * Builds a config set with no builder settings applied.
         */
        private val DEVICE_CONFIG_SET = Bluecandy.Provider<DeviceConfigSet, Unit> { _, _ ->
            DeviceConfigSet.Builder().build()
        }
        private val DATA_CONVERTER_FACTORY = Bluecandy.Provider<DataConverterFactory, Unit> { _, _ ->
            DefaultDataConverterFactory()
        }
        /**
         * Receives the adapter chosen by BLUETOOTH_ADAPTER, so it can get the fake on devices
         * without Bluetooth.
         */
        private val DEVICE_CONNECTION_FACTORY = Bluecandy.Provider<DeviceConnectionFactory, Unit> { p, _ ->
            DefaultDeviceConnectionFactory(
                p.bluecandy.bluetoothAdapter,
                p.bluecandy.gattConnectionFactory,
                p.bluecandy.deviceConfigSet,
                p.bluecandy.dataConverterFactory,
                p.bluecandy.dispatcherProvider,
            )
        }
        private val RX_SCHEDULER_PROVIDER = Bluecandy.Provider<SchedulerProvider, Unit> { _, _ ->
            AndroidSchedulerProvider()
        }
        /**
         * Timers are created on the computation scheduler of the cached rxSchedulerProvider.
         */
        private val RX_TIMER_FACTORY = Bluecandy.Provider<TimerFactory, Unit> { p, _ ->
            RxTimerFactory(p.bluecandy.rxSchedulerProvider.computation)
        }
        /**
         * Shares deviceConfigSet and dispatcherProvider with the connection factory it wraps.
         */
        private val DEVICE_AUTO_CONNECT_MANAGER_FACTORY = Bluecandy.Provider<DeviceAutoConnectManagerFactory, Unit> { p, _ ->
            DefaultDeviceAutoConnectManagerFactory(
                p.bluecandy.deviceConnectionFactory,
                p.bluecandy.rxTimerFactory,
                p.bluecandy.deviceConfigSet,
                p.bluecandy.dispatcherProvider,
            )
        }
        /**
         * Combines the adapter, the Bluetooth state publisher and the auto-connect factory. Its
         * first read therefore also builds the connection factory and the GATT chain.
         */
        private val DEVICE_CONNECTION_MANAGER = Bluecandy.Provider<DeviceConnectionManager, Unit> { p, _ ->
            DeviceConnectionManager(
                p.bluecandy.bluetoothAdapter,
                p.bluecandy.bluetoothStateChangedPublisher,
                p.bluecandy.deviceAutoConnectManagerFactory,
                p.bluecandy.dispatcherProvider,
            )
        }
        /**
         * Uses the same bluetoothStateChangedPublisher and bluetoothDeviceFactory instances as the
         * other consumers.
         */
        private val LE_SCANNER = Bluecandy.Provider<LeScanner, Unit> { p, _ ->
            AndroidLeScanner(
                p.bluecandy.bluetoothProvider,
                p.bluecandy.bluetoothStateChangedPublisher,
                p.bluecandy.bluetoothDeviceFactory,
                p.bluecandy.dispatcherProvider,
            )
        }

        // Background LE scanning needs API 26; older devices get a no-op scanner.
        private val BACKGROUND_LE_SCANNER = Bluecandy.Provider<Any, PendingIntentFactory> { p, pendingIntentFactory ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This is the only default whose second argument is used, and it is passed on as
                // the pending-intent factory. provideWithDefault accepts only providers whose
                // argument is Unit, so it cannot run this one.
                AndroidBackgroundLeScanner(
                    p.bluecandy.bluetoothProvider,
                    pendingIntentFactory,
                )
            } else NoOpBackgroundLeScanner()
        }

        /**
         * Unlike LE_SCANNER, this default also reads the context.
         */
        private val CLASSIC_SCANNER = Bluecandy.Provider<ClassicScanner, Unit> { p, _ ->
            AndroidClassicScanner(
                p.bluecandy.bluetoothProvider,
                p.bluecandy.bluetoothDeviceFactory,
                p.bluecandy.context,
                p.bluecandy.dispatcherProvider,
            )
        }

    }

}
