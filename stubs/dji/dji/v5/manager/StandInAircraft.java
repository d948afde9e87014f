// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager;

import dji.sdk.keyvalue.key.AirLinkKey;
import dji.sdk.keyvalue.key.BatteryKey;
import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.DJIKeyInfo;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.GimbalKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.key.ProductKey;
import dji.sdk.keyvalue.key.RemoteControllerKey;
import dji.sdk.keyvalue.value.airlink.LinkQualityInfo;
import dji.sdk.keyvalue.value.airlink.SignalQualityLevel;
import dji.sdk.keyvalue.value.camera.CameraAperture;
import dji.sdk.keyvalue.value.camera.CameraExposureMode;
import dji.sdk.keyvalue.value.camera.CameraFocusMode;
import dji.sdk.keyvalue.value.camera.CameraISO;
import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed;
import dji.sdk.keyvalue.value.camera.CameraType;
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType;
import dji.sdk.keyvalue.value.camera.DateTime;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.camera.MediaFileType;
import dji.sdk.keyvalue.value.camera.PhotoSize;
import dji.sdk.keyvalue.value.common.Attitude;
import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.sdk.keyvalue.value.common.LocationCoordinate2D;
import dji.sdk.keyvalue.value.common.LocationCoordinate3D;
import dji.sdk.keyvalue.value.common.Velocity3D;
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel;
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode;
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam;
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation;
import dji.sdk.keyvalue.value.product.ProductType;
import dji.sdk.keyvalue.value.remotecontroller.RemoteBatteryInfo;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The one aircraft the stand-in stands for: a Mavic 3 Enterprise with its M3E camera on the main
 * gimbal and a remote controller. start() holds the starting value of every key; the clock moves
 * the aircraft and the gimbal at the speeds last commanded (a gimbal speed lapses after half a
 * second unless renewed), counts the flight time in the air and reports the wind every second.
 */
public final class StandInAircraft {
    /** Runs the aircraft's motion, the camera's file writes and the video frames. */
    public static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dji-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final long TICK_MS = 100;
    private static final long PHOTO_WRITE_MS = 300;
    private static final long PHOTO_BYTES = 9_000_000;
    private static final long GIMBAL_SPEED_HOLD_MS = 500;
    private static final long WIND_REPORT_MS = 1000;
    /** In tenths of a metre per second, as the app reads it. */
    private static final int WIND_SPEED = 30;
    private static final double EARTH_RADIUS_M = 6_371_000.0;
    private static final ComponentIndexType MAIN = ComponentIndexType.LEFT_OR_MAIN;

    private static KeyManager keys;
    /** Virtual-stick command in m/s (east, north, up) and deg/s (yaw). */
    private static double east, north, up, yawRate;
    /** Gimbal speed in deg/s. */
    private static double gimbalPitchRate, gimbalYawRate;
    private static long gimbalTicksLeft, ticks;
    /** Tenths of a second in the air since the last take-off, as the app reads it. */
    private static int flightTime;
    private static int lastMediaIndex;

    private StandInAircraft() {
    }

    static void start(KeyManager keyManager) {
        keys = keyManager;
        put(ProductKey.KeyProductType, ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES);
        put(FlightControllerKey.KeyConnection, true);
        put(FlightControllerKey.KeySerialNumber, "STANDIN-AIRCRAFT-1");
        put(FlightControllerKey.KeyAircraftLocation3D, new LocationCoordinate3D(41.0, 0.0, 0.0));
        put(FlightControllerKey.KeyAircraftAttitude, new Attitude(0.0, 0.0, 0.0));
        put(FlightControllerKey.KeyAircraftVelocity, new Velocity3D(0.0, 0.0, 0.0));
        put(FlightControllerKey.KeyGPSSignalLevel, GPSSignalLevel.LEVEL_5);
        put(FlightControllerKey.KeyGPSSatelliteCount, 20);
        put(FlightControllerKey.KeyCompassHasError, false);
        put(FlightControllerKey.KeyRemoteControllerFlightMode, RemoteControllerFlightMode.P);
        put(FlightControllerKey.KeyFlightTimeInSeconds, 0);
        put(FlightControllerKey.KeyHeightLimit, 120);
        put(FlightControllerKey.KeyDistanceLimit, 500);
        put(FlightControllerKey.KeyWindSpeed, WIND_SPEED);
        put(BatteryKey.KeyChargeRemainingInPercent, 90);
        put(CameraKey.KeyConnection, true);
        put(CameraKey.KeyConnection, ComponentIndexType.PORT_1, false);
        put(CameraKey.KeySerialNumber, "STANDIN-CAMERA-1");
        put(CameraKey.KeyCameraType, CameraType.M3E);
        put(CameraKey.KeyCameraOpticalZoomFocalLength, 240);
        put(CameraKey.KeyCameraMode, CameraMode.PHOTO_NORMAL);
        put(CameraKey.KeyExposureMode, CameraExposureMode.MANUAL);
        put(CameraKey.KeyISO, CameraISO.ISO_100);
        put(CameraKey.KeyShutterSpeed, CameraShutterSpeed.SHUTTER_SPEED1_1000);
        put(CameraKey.KeyAperture, CameraAperture.F2_8);
        put(CameraKey.KeyCameraFocusMode, CameraFocusMode.MANUAL);
        put(CameraKey.KeyCameraFocusRingValue, 0);
        put(CameraKey.KeyPhotoSize, PhotoSize.SIZE_LARGE);
        put(CameraKey.KeyCameraSDCardInserted, true);
        put(CameraKey.KeySDCardRemainSpace, 64_000);
        put(CameraKey.KeyIsMechanialShutterSupported, true);
        put(CameraKey.KeyMechanicalShutterEnabled, true);
        put(CameraKey.KeyCameraVideoStreamSource, CameraVideoStreamSourceType.WIDE_CAMERA);
        put(GimbalKey.KeyGimbalAttitude, new Attitude(0.0, 0.0, 0.0));
        put(GimbalKey.KeyYawRelativeToAircraftHeading, 0.0);
        put(RemoteControllerKey.KeyConnection, true);
        put(RemoteControllerKey.KeyBatteryInfo, new RemoteBatteryInfo(80));
        put(RemoteControllerKey.KeyStickLeftHorizontal, 0);
        put(RemoteControllerKey.KeyStickLeftVertical, 0);
        put(RemoteControllerKey.KeyStickRightHorizontal, 0);
        put(RemoteControllerKey.KeyStickRightVertical, 0);
        put(RemoteControllerKey.KeyCustomButton1Down, false);
        put(RemoteControllerKey.KeyCustomButton2Down, false);
        put(RemoteControllerKey.KeyShutterButtonDown, false);
        put(RemoteControllerKey.KeyPauseButtonDown, false);
        put(RemoteControllerKey.KeyControllingGimbal, MAIN);
        put(AirLinkKey.KeyWlmLinkQualityLevel, new LinkQualityInfo(SignalQualityLevel.LEVEL_5));
        CLOCK.scheduleAtFixedRate(StandInAircraft::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /** Virtual-stick velocities (see VirtualStickFlightControlParam), held until the next command. */
    public static synchronized void fly(VirtualStickFlightControlParam param) {
        // The four values are always read as velocities (m/s and deg/s), and the mode and
        // coordinate-system fields of param are ignored; in the DJI SDK those fields decide
        // whether the values are angles or speeds and in which frame they apply.
        east = param.getPitch();
        north = param.getRoll();
        up = param.getVerticalThrottle();
        yawRate = param.getYaw();
        put(FlightControllerKey.KeyAircraftVelocity, new Velocity3D(north, east, -up));
    }

    /** Places the aircraft, at rest, on the ground at the given coordinate. */
    public static synchronized void placeAt(LocationCoordinate2D location, int satelliteCount) {
        fly(new VirtualStickFlightControlParam(0.0, 0.0, 0.0, 0.0, null, null, null, null));
        put(FlightControllerKey.KeyAircraftLocation3D, new LocationCoordinate3D(location.getLatitude(), location.getLongitude(), 0.0));
        put(FlightControllerKey.KeyGPSSatelliteCount, satelliteCount);
    }

    /** Runs an action key; false when the aircraft has no such action. */
    static synchronized boolean perform(DJIKey<?> key, Object param) {
        ComponentIndexType index = key.getComponentIndexType();
        if (key.equals(KeyTools.createKey(CameraKey.KeyStartShootPhoto, index))
                && Boolean.TRUE.equals(keys.valueOf(KeyTools.createKey(CameraKey.KeyConnection, index)))) {
            // The camera announces the new file once it is written.
            int mediaIndex = ++lastMediaIndex;
            DJIKey<GeneratedMediaFileInfo> newMedia = KeyTools.createKey(CameraKey.KeyNewlyGeneratedMediaFile, index);
            CLOCK.schedule(() -> keys.update(newMedia, new GeneratedMediaFileInfo(MediaFileType.JPEG, mediaIndex, DateTime.now(), PHOTO_BYTES)),
                    PHOTO_WRITE_MS, TimeUnit.MILLISECONDS);
            return true;
        }
        if (key.equals(KeyTools.createKey(GimbalKey.KeyRotateBySpeed, MAIN))) {
            gimbalPitchRate = ((GimbalSpeedRotation) param).getPitch();
            gimbalYawRate = ((GimbalSpeedRotation) param).getYaw();
            gimbalTicksLeft = GIMBAL_SPEED_HOLD_MS / TICK_MS;
            return true;
        }
        return false;
    }

    private static synchronized void tick() {
        double dt = TICK_MS / 1000.0;
        Attitude aircraft = get(FlightControllerKey.KeyAircraftAttitude);
        if (east != 0 || north != 0 || up != 0 || yawRate != 0) {
            LocationCoordinate3D at = get(FlightControllerKey.KeyAircraftLocation3D);
            double latitude = at.getLatitude() + Math.toDegrees(north * dt / EARTH_RADIUS_M);
            double longitude = at.getLongitude()
                    + Math.toDegrees(east * dt / (EARTH_RADIUS_M * Math.cos(Math.toRadians(at.getLatitude()))));
            put(FlightControllerKey.KeyAircraftLocation3D,
                    new LocationCoordinate3D(latitude, longitude, Math.max(0.0, at.getAltitude() + up * dt)));
            // Only the yaw turns here: pitch and roll keep their stored values however fast the
            // aircraft moves, whereas a real multirotor tilts its body to fly horizontally.
            aircraft = new Attitude(aircraft.getPitch(), aircraft.getRoll(), wrap(aircraft.getYaw() + yawRate * dt));
            put(FlightControllerKey.KeyAircraftAttitude, aircraft);
        }
        if (gimbalPitchRate != 0 || gimbalYawRate != 0 || yawRate != 0) {
            double relativeYaw = wrap(get(GimbalKey.KeyYawRelativeToAircraftHeading) + gimbalYawRate * dt);
            double pitch = Math.max(-90.0, Math.min(30.0, get(GimbalKey.KeyGimbalAttitude).getPitch() + gimbalPitchRate * dt));
            put(GimbalKey.KeyYawRelativeToAircraftHeading, relativeYaw);
            put(GimbalKey.KeyGimbalAttitude, new Attitude(pitch, 0.0, wrap(aircraft.getYaw() + relativeYaw)));
        }
        if (gimbalTicksLeft > 0 && --gimbalTicksLeft == 0) {
            gimbalPitchRate = 0;
            gimbalYawRate = 0;
        }
        if (get(FlightControllerKey.KeyAircraftLocation3D).getAltitude() > 0) {
            flightTime += TICK_MS / 100;
            put(FlightControllerKey.KeyFlightTimeInSeconds, flightTime);
        } else {
            flightTime = 0;
        }
        if (++ticks % (WIND_REPORT_MS / TICK_MS) == 0) put(FlightControllerKey.KeyWindSpeed, WIND_SPEED);
    }

    /** Degrees into [-180, 180). */
    private static double wrap(double degrees) {
        return ((degrees + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(DJIKeyInfo<T> info) {
        return (T) keys.valueOf(KeyTools.createKey(info));
    }

    private static <T> void put(DJIKeyInfo<T> info, T value) {
        keys.update(KeyTools.createKey(info), value);
    }

    private static <T> void put(DJIKeyInfo<T> info, ComponentIndexType index, T value) {
        keys.update(KeyTools.createKey(info, index), value);
    }
}
