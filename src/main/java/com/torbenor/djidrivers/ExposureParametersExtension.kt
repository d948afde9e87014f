/*
 * Converts exposure settings between ExposureParameters and the DJI SDK camera enums.
 * ExposureParameters holds shutter time in seconds and aperture f-number as Double, and ISO as
 * Int. Three public extension functions turn a DJI enum constant into its number. Three private
 * functions turn a number back into a constant by exact equality, and anything unmatched becomes
 * UNKNOWN. toDJI and fromDJI combine the three conversions in each direction. Auto, fixed and
 * unknown constants all become 0. Zero maps back only to UNKNOWN, so a round trip keeps numeric
 * settings but loses the auto modes.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.ExposureParameters
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed

/**
 * Converts each field on its own, so one unmatched field does not affect the other two. For
 * example, shutterSpeed 1.0/100, aperture 2.8 and ISO 400 give (SHUTTER_SPEED1_100, F2_8,
 * ISO_400). An aperture of 2.79 gives F2_8's slot as UNKNOWN instead of the nearest stop. No
 * exception is thrown for unsupported values; callers must check for UNKNOWN themselves.
 */
fun ExposureParameters.toDJI(): Triple<CameraShutterSpeed, CameraAperture, CameraISO> {
    val shutter = toDJIShutterSpeed(shutterSpeed)
    val aper = toDJIAperture(aperture)
    val iso = toDJIISO(ISO)
    return Triple(shutter, aper, iso)
}

@JvmName("toDJIOf") fun toDJI(parameters: ExposureParameters) = parameters.toDJI()
@JvmName("speedOf") fun speed(shutterSpeed: CameraShutterSpeed) = shutterSpeed.speed()
@JvmName("isoOf") fun iso(iso: CameraISO) = iso.iso()
@JvmName("apertureOf") fun aperture(aperture: CameraAperture) = aperture.aperture()

/**
 * The receiver is never read. The result is a new object built only from the three arguments, so
 * any ExposureParameters instance serves to call it. Auto or unknown DJI values yield 0 or 0.0 in
 * the matching field, not an error.
 */
fun ExposureParameters.fromDJI(shutterSpeed: CameraShutterSpeed, aperture: CameraAperture, iso: CameraISO): ExposureParameters = ExposureParameters(
    shutterSpeed = shutterSpeed.speed(),
    aperture = aperture.aperture(),
    ISO = iso.iso()
)

/**
 * Returns exposure time in seconds. Fractions are written as 1.0/n, the same expressions
 * toDJIShutterSpeed compares against, so each numeric constant maps back to itself. The when is an
 * expression with no else branch, so the compiler requires every constant of the enum to be named
 * here.
 */
fun CameraShutterSpeed.speed(): Double = when (this) {
    CameraShutterSpeed.SHUTTER_SPEED1_8000 -> 1.0/8000
    CameraShutterSpeed.SHUTTER_SPEED1_6400 -> 1.0/6400
    CameraShutterSpeed.SHUTTER_SPEED1_6000 -> 1.0/6000
    CameraShutterSpeed.SHUTTER_SPEED1_5000 -> 1.0/5000
    CameraShutterSpeed.SHUTTER_SPEED1_4000 -> 1.0/4000
    CameraShutterSpeed.SHUTTER_SPEED1_3200 -> 1.0/3200
    CameraShutterSpeed.SHUTTER_SPEED1_3000 -> 1.0/3000
    CameraShutterSpeed.SHUTTER_SPEED1_2500 -> 1.0/2500
    CameraShutterSpeed.SHUTTER_SPEED1_2000 -> 1.0/2000
    CameraShutterSpeed.SHUTTER_SPEED1_1600 -> 1.0/1600
    CameraShutterSpeed.SHUTTER_SPEED1_1500 -> 1.0/1500
    CameraShutterSpeed.SHUTTER_SPEED1_1250 -> 1.0/1250
    CameraShutterSpeed.SHUTTER_SPEED1_1000 -> 1.0/1000
    CameraShutterSpeed.SHUTTER_SPEED1_800 -> 1.0/800
    CameraShutterSpeed.SHUTTER_SPEED1_725 -> 1.0/725
    CameraShutterSpeed.SHUTTER_SPEED1_640 -> 1.0/640
    CameraShutterSpeed.SHUTTER_SPEED1_500 -> 1.0/500
    CameraShutterSpeed.SHUTTER_SPEED1_400 -> 1.0/400
    CameraShutterSpeed.SHUTTER_SPEED1_350 -> 1.0/350
    CameraShutterSpeed.SHUTTER_SPEED1_320 -> 1.0/320
    CameraShutterSpeed.SHUTTER_SPEED1_250 -> 1.0/250
    CameraShutterSpeed.SHUTTER_SPEED1_240 -> 1.0/240
    CameraShutterSpeed.SHUTTER_SPEED1_200 -> 1.0/200
    CameraShutterSpeed.SHUTTER_SPEED1_180 -> 1.0/180
    CameraShutterSpeed.SHUTTER_SPEED1_160 -> 1.0/160
    CameraShutterSpeed.SHUTTER_SPEED1_125 -> 1.0/125
    CameraShutterSpeed.SHUTTER_SPEED1_120 -> 1.0/120
    CameraShutterSpeed.SHUTTER_SPEED1_100 -> 1.0/100
    CameraShutterSpeed.SHUTTER_SPEED1_90 -> 1.0/90
    CameraShutterSpeed.SHUTTER_SPEED1_80 -> 1.0/80
    CameraShutterSpeed.SHUTTER_SPEED1_60 -> 1.0/60
    CameraShutterSpeed.SHUTTER_SPEED1_50 -> 1.0/50
    CameraShutterSpeed.SHUTTER_SPEED1_40 -> 1.0/40
    CameraShutterSpeed.SHUTTER_SPEED1_30 -> 1.0/30
    CameraShutterSpeed.SHUTTER_SPEED1_25 -> 1.0/25
    CameraShutterSpeed.SHUTTER_SPEED1_20 -> 1.0/20
    CameraShutterSpeed.SHUTTER_SPEED1_15 -> 1.0/15
    CameraShutterSpeed.SHUTTER_SPEED1_12DOT5 -> 1.0/12.5
    CameraShutterSpeed.SHUTTER_SPEED1_10 -> 1.0/10
    CameraShutterSpeed.SHUTTER_SPEED1_8 -> 1.0/8
    CameraShutterSpeed.SHUTTER_SPEED1_6DOT25 -> 1.0/6.25
    CameraShutterSpeed.SHUTTER_SPEED1_5 -> 1.0/5
    CameraShutterSpeed.SHUTTER_SPEED1_4 -> 1.0/4
    CameraShutterSpeed.SHUTTER_SPEED1_3 -> 1.0/3
    CameraShutterSpeed.SHUTTER_SPEED1_2DOT5 -> 1.0/2.5
    CameraShutterSpeed.SHUTTER_SPEED1_2 -> 1.0/2
    // 1.0/1.67 is about 0.5988, not 0.6. A caller passing 0.6 seconds would not match this entry
    // on the way back and would get UNKNOWN.
    CameraShutterSpeed.SHUTTER_SPEED1_1DOT67 -> 1.0/1.67
    CameraShutterSpeed.SHUTTER_SPEED1_1DOT25 -> 1.0/1.25
    CameraShutterSpeed.SHUTTER_SPEED1 -> 1.0
    CameraShutterSpeed.SHUTTER_SPEED1DOT3 -> 1.3
    CameraShutterSpeed.SHUTTER_SPEED1DOT6 -> 1.6
    CameraShutterSpeed.SHUTTER_SPEED2 -> 2.0
    CameraShutterSpeed.SHUTTER_SPEED2DOT5 -> 2.5
    CameraShutterSpeed.SHUTTER_SPEED3 -> 3.0
    CameraShutterSpeed.SHUTTER_SPEED3DOT2 -> 3.2
    CameraShutterSpeed.SHUTTER_SPEED4 -> 4.0
    CameraShutterSpeed.SHUTTER_SPEED5 -> 5.0
    CameraShutterSpeed.SHUTTER_SPEED6 -> 6.0
    CameraShutterSpeed.SHUTTER_SPEED7 -> 7.0
    CameraShutterSpeed.SHUTTER_SPEED8 -> 8.0
    CameraShutterSpeed.SHUTTER_SPEED9 -> 9.0
    CameraShutterSpeed.SHUTTER_SPEED10 -> 10.0
    CameraShutterSpeed.SHUTTER_SPEED11 -> 11.0
    CameraShutterSpeed.SHUTTER_SPEED13 -> 13.0
    CameraShutterSpeed.SHUTTER_SPEED15 -> 15.0
    CameraShutterSpeed.SHUTTER_SPEED16 -> 16.0
    CameraShutterSpeed.SHUTTER_SPEED20 -> 20.0
    CameraShutterSpeed.SHUTTER_SPEED23 -> 23.0
    CameraShutterSpeed.SHUTTER_SPEED25 -> 25.0
    CameraShutterSpeed.SHUTTER_SPEED30 -> 30.0
    CameraShutterSpeed.SHUTTER_SPEED40 -> 40.0
    CameraShutterSpeed.SHUTTER_SPEED50 -> 50.0
    CameraShutterSpeed.SHUTTER_SPEED60 -> 60.0
    CameraShutterSpeed.SHUTTER_SPEED80 -> 80.0
    CameraShutterSpeed.SHUTTER_SPEED100 -> 100.0
    CameraShutterSpeed.SHUTTER_SPEED120 -> 120.0
    // These four speeds are listed out of order after the slow ones. Order has no effect because
    // every branch is a distinct constant.
    CameraShutterSpeed.SHUTTER_SPEED1_20000 -> 1.0/20000
    CameraShutterSpeed.SHUTTER_SPEED1_16000 -> 1.0/16000
    CameraShutterSpeed.SHUTTER_SPEED1_12800 -> 1.0/12800
    CameraShutterSpeed.SHUTTER_SPEED1_10000 -> 1.0/10000
    // AUTO and UNKNOWN both become 0.0, so callers cannot tell them apart from the number.
    // Converting 0.0 back yields UNKNOWN, never SHUTTER_SPEED_AUTO.
    CameraShutterSpeed.SHUTTER_SPEED_AUTO -> 0.0
    CameraShutterSpeed.UNKNOWN -> 0.0
}

// Only exact matches map to a DJI value; anything else is UNKNOWN.
private fun toDJIShutterSpeed(speed: Double): CameraShutterSpeed = when (speed) {
    // Branches are tested top to bottom with Double equality. Division is correctly rounded, so
    // 1.0/100 here equals the literal 0.01 and also the value speed() returns for
    // SHUTTER_SPEED1_100. A value computed another way, such as 0.333 for a third of a second,
    // matches no branch. So do 0.0 and NaN.
    1.0/8000 -> CameraShutterSpeed.SHUTTER_SPEED1_8000
    1.0/6400 -> CameraShutterSpeed.SHUTTER_SPEED1_6400
    1.0/6000 -> CameraShutterSpeed.SHUTTER_SPEED1_6000
    1.0/5000 -> CameraShutterSpeed.SHUTTER_SPEED1_5000
    1.0/4000 -> CameraShutterSpeed.SHUTTER_SPEED1_4000
    1.0/3200 -> CameraShutterSpeed.SHUTTER_SPEED1_3200
    1.0/3000 -> CameraShutterSpeed.SHUTTER_SPEED1_3000
    1.0/2500 -> CameraShutterSpeed.SHUTTER_SPEED1_2500
    1.0/2000 -> CameraShutterSpeed.SHUTTER_SPEED1_2000
    1.0/1600 -> CameraShutterSpeed.SHUTTER_SPEED1_1600
    1.0/1500 -> CameraShutterSpeed.SHUTTER_SPEED1_1500
    1.0/1250 -> CameraShutterSpeed.SHUTTER_SPEED1_1250
    1.0/1000 -> CameraShutterSpeed.SHUTTER_SPEED1_1000
    1.0/800 -> CameraShutterSpeed.SHUTTER_SPEED1_800
    1.0/725 -> CameraShutterSpeed.SHUTTER_SPEED1_725
    1.0/640 -> CameraShutterSpeed.SHUTTER_SPEED1_640
    1.0/500 -> CameraShutterSpeed.SHUTTER_SPEED1_500
    1.0/400 -> CameraShutterSpeed.SHUTTER_SPEED1_400
    1.0/350 -> CameraShutterSpeed.SHUTTER_SPEED1_350
    1.0/320 -> CameraShutterSpeed.SHUTTER_SPEED1_320
    1.0/250 -> CameraShutterSpeed.SHUTTER_SPEED1_250
    1.0/240 -> CameraShutterSpeed.SHUTTER_SPEED1_240
    1.0/200 -> CameraShutterSpeed.SHUTTER_SPEED1_200
    1.0/180 -> CameraShutterSpeed.SHUTTER_SPEED1_180
    1.0/160 -> CameraShutterSpeed.SHUTTER_SPEED1_160
    1.0/125 -> CameraShutterSpeed.SHUTTER_SPEED1_125
    1.0/120 -> CameraShutterSpeed.SHUTTER_SPEED1_120
    1.0/100 -> CameraShutterSpeed.SHUTTER_SPEED1_100
    1.0/90 -> CameraShutterSpeed.SHUTTER_SPEED1_90
    1.0/80 -> CameraShutterSpeed.SHUTTER_SPEED1_80
    1.0/60 -> CameraShutterSpeed.SHUTTER_SPEED1_60
    1.0/50 -> CameraShutterSpeed.SHUTTER_SPEED1_50
    1.0/40 -> CameraShutterSpeed.SHUTTER_SPEED1_40
    1.0/30 -> CameraShutterSpeed.SHUTTER_SPEED1_30
    1.0/25 -> CameraShutterSpeed.SHUTTER_SPEED1_25
    1.0/20 -> CameraShutterSpeed.SHUTTER_SPEED1_20
    1.0/15 -> CameraShutterSpeed.SHUTTER_SPEED1_15
    // 1.0/12.5 evaluates to 0.08. It is matched only if the caller's value is that exact double.
    1.0/12.5 -> CameraShutterSpeed.SHUTTER_SPEED1_12DOT5
    1.0/10 -> CameraShutterSpeed.SHUTTER_SPEED1_10
    1.0/8 -> CameraShutterSpeed.SHUTTER_SPEED1_8
    1.0/6.25 -> CameraShutterSpeed.SHUTTER_SPEED1_6DOT25
    1.0/5 -> CameraShutterSpeed.SHUTTER_SPEED1_5
    1.0/4 -> CameraShutterSpeed.SHUTTER_SPEED1_4
    1.0/3 -> CameraShutterSpeed.SHUTTER_SPEED1_3
    1.0/2.5 -> CameraShutterSpeed.SHUTTER_SPEED1_2DOT5
    1.0/2 -> CameraShutterSpeed.SHUTTER_SPEED1_2
    1.0/1.67 -> CameraShutterSpeed.SHUTTER_SPEED1_1DOT67
    1.0/1.25 -> CameraShutterSpeed.SHUTTER_SPEED1_1DOT25
    1.0 -> CameraShutterSpeed.SHUTTER_SPEED1
    1.3 -> CameraShutterSpeed.SHUTTER_SPEED1DOT3
    1.6 -> CameraShutterSpeed.SHUTTER_SPEED1DOT6
    2.0 -> CameraShutterSpeed.SHUTTER_SPEED2
    2.5 -> CameraShutterSpeed.SHUTTER_SPEED2DOT5
    3.0 -> CameraShutterSpeed.SHUTTER_SPEED3
    3.2 -> CameraShutterSpeed.SHUTTER_SPEED3DOT2
    4.0 -> CameraShutterSpeed.SHUTTER_SPEED4
    5.0 -> CameraShutterSpeed.SHUTTER_SPEED5
    6.0 -> CameraShutterSpeed.SHUTTER_SPEED6
    7.0 -> CameraShutterSpeed.SHUTTER_SPEED7
    8.0 -> CameraShutterSpeed.SHUTTER_SPEED8
    9.0 -> CameraShutterSpeed.SHUTTER_SPEED9
    10.0 -> CameraShutterSpeed.SHUTTER_SPEED10
    11.0 -> CameraShutterSpeed.SHUTTER_SPEED11
    13.0 -> CameraShutterSpeed.SHUTTER_SPEED13
    15.0 -> CameraShutterSpeed.SHUTTER_SPEED15
    16.0 -> CameraShutterSpeed.SHUTTER_SPEED16
    20.0 -> CameraShutterSpeed.SHUTTER_SPEED20
    23.0 -> CameraShutterSpeed.SHUTTER_SPEED23
    25.0 -> CameraShutterSpeed.SHUTTER_SPEED25
    30.0 -> CameraShutterSpeed.SHUTTER_SPEED30
    40.0 -> CameraShutterSpeed.SHUTTER_SPEED40
    50.0 -> CameraShutterSpeed.SHUTTER_SPEED50
    60.0 -> CameraShutterSpeed.SHUTTER_SPEED60
    80.0 -> CameraShutterSpeed.SHUTTER_SPEED80
    100.0 -> CameraShutterSpeed.SHUTTER_SPEED100
    120.0 -> CameraShutterSpeed.SHUTTER_SPEED120
    // Writing 20000.0 instead of 20000 gives the same result, because the Int is widened to Double
    // before dividing. These branches therefore match what speed() returns for the same constants.
    1.0/20000.0 -> CameraShutterSpeed.SHUTTER_SPEED1_20000
    1.0/16000.0 -> CameraShutterSpeed.SHUTTER_SPEED1_16000
    1.0/12800.0 -> CameraShutterSpeed.SHUTTER_SPEED1_12800
    1.0/10000.0 -> CameraShutterSpeed.SHUTTER_SPEED1_10000
    else -> CameraShutterSpeed.UNKNOWN
}

/**
 * Maps each numeric constant to its ISO number. ISO_FIXED, ISO_AUTO, UNKNOWN and
 * ISO_AUTO_HIGH_SENSE have no number and all become 0. Since toDJIISO turns 0 into UNKNOWN, none
 * of those four survives a round trip.
 */
fun CameraISO.iso(): Int = when (this) {
    CameraISO.ISO_50 -> 50
    CameraISO.ISO_100 -> 100
    CameraISO.ISO_200 -> 200
    CameraISO.ISO_400 -> 400
    CameraISO.ISO_800 -> 800
    CameraISO.ISO_1600 -> 1600
    CameraISO.ISO_3200 -> 3200
    CameraISO.ISO_6400 -> 6400
    CameraISO.ISO_9600 -> 9600
    CameraISO.ISO_12800 -> 12800
    CameraISO.ISO_16000 -> 16000
    CameraISO.ISO_19200 -> 19200
    CameraISO.ISO_25600 -> 25600
    CameraISO.ISO_32000 -> 32000
    CameraISO.ISO_51200 -> 51200
    CameraISO.ISO_102400 -> 102400
    CameraISO.ISO_204800 -> 204800
    CameraISO.ISO_409600 -> 409600
    CameraISO.ISO_819200 -> 819200
    CameraISO.ISO_FIXED -> 0
    CameraISO.ISO_AUTO -> 0
    CameraISO.UNKNOWN -> 0
    CameraISO.ISO_AUTO_HIGH_SENSE -> 0
}

/**
 * Matches only the exact ISO values listed; there is no rounding to a neighbouring step. For
 * example, 300 or 1000 gives UNKNOWN, not ISO_200 or ISO_800, and negative values also fall to
 * UNKNOWN.
 */
private fun toDJIISO(iso: Int): CameraISO = when (iso) {
    50 -> CameraISO.ISO_50
    100 -> CameraISO.ISO_100
    200 -> CameraISO.ISO_200
    400 -> CameraISO.ISO_400
    800 -> CameraISO.ISO_800
    1600 -> CameraISO.ISO_1600
    3200 -> CameraISO.ISO_3200
    6400 -> CameraISO.ISO_6400
    9600 -> CameraISO.ISO_9600
    12800 -> CameraISO.ISO_12800
    16000 -> CameraISO.ISO_16000
    19200 -> CameraISO.ISO_19200
    25600 -> CameraISO.ISO_25600
    32000 -> CameraISO.ISO_32000
    51200 -> CameraISO.ISO_51200
    102400 -> CameraISO.ISO_102400
    204800 -> CameraISO.ISO_204800
    409600 -> CameraISO.ISO_409600
    819200 -> CameraISO.ISO_819200
    // This branch returns the same as else. It marks 0, the value iso() produces for the
    // non-numeric constants, as mapping to UNKNOWN.
    0 -> CameraISO.UNKNOWN
    else -> CameraISO.UNKNOWN
}

/**
 * Returns the f-number as a Double. UNKNOWN and F_AUTO both become 0.0, and toDJIAperture sends
 * 0.0 to UNKNOWN, so F_AUTO cannot be recovered. Like the other enum-to-number functions, this
 * when has no else, so every enum constant must be listed.
 */
fun CameraAperture.aperture(): Double = when (this) {
    CameraAperture.F0_5 -> 0.5
    CameraAperture.F0_7 -> 0.7
    CameraAperture.F0_8 -> 0.8
    CameraAperture.F0_9 -> 0.9
    CameraAperture.F0_95 -> 0.95
    CameraAperture.F1_0 -> 1.0
    CameraAperture.F1_1 -> 1.1
    CameraAperture.F1_2 -> 1.2
    CameraAperture.F1_4 -> 1.4
    CameraAperture.F1_6 -> 1.6
    CameraAperture.F1_7 -> 1.7
    CameraAperture.F1_8 -> 1.8
    CameraAperture.F2 -> 2.0
    CameraAperture.F2_2 -> 2.2
    CameraAperture.F2_4 -> 2.4
    CameraAperture.F2_5 -> 2.5
    CameraAperture.F2_8 -> 2.8
    CameraAperture.F3_2 -> 3.2
    CameraAperture.F3_3 -> 3.3
    CameraAperture.F3_4 -> 3.4
    CameraAperture.F3_5 -> 3.5
    CameraAperture.F4 -> 4.0
    CameraAperture.F4_4 -> 4.4
    CameraAperture.F4_5 -> 4.5
    CameraAperture.F4_8 -> 4.8
    CameraAperture.F5 -> 5.0
    CameraAperture.F5_6 -> 5.6
    CameraAperture.F6_3 -> 6.3
    CameraAperture.F6_7 -> 6.7
    CameraAperture.F6_8 -> 6.8
    CameraAperture.F7_1 -> 7.1
    CameraAperture.F8 -> 8.0
    CameraAperture.F9 -> 9.0
    CameraAperture.F9_5 -> 9.5
    CameraAperture.F9_6 -> 9.6
    CameraAperture.F10 -> 10.0
    CameraAperture.F11 -> 11.0
    CameraAperture.F13 -> 13.0
    CameraAperture.F14 -> 14.0
    CameraAperture.F16 -> 16.0
    CameraAperture.F18 -> 18.0
    CameraAperture.F19 -> 19.0
    CameraAperture.F20 -> 20.0
    CameraAperture.F22 -> 22.0
    CameraAperture.F25 -> 25.0
    CameraAperture.F27 -> 27.0
    CameraAperture.F29 -> 29.0
    CameraAperture.F32 -> 32.0
    CameraAperture.F36 -> 36.0
    CameraAperture.F38 -> 38.0
    CameraAperture.F40 -> 40.0
    CameraAperture.F45 -> 45.0
    CameraAperture.F51 -> 51.0
    CameraAperture.F54 -> 54.0
    CameraAperture.F57 -> 57.0
    CameraAperture.F64 -> 64.0
    CameraAperture.F72 -> 72.0
    CameraAperture.F76 -> 76.0
    CameraAperture.F80 -> 80.0
    CameraAperture.F90 -> 90.0
    CameraAperture.F107 -> 107.0
    CameraAperture.F128 -> 128.0
    CameraAperture.F180 -> 180.0
    CameraAperture.F256 -> 256.0
    CameraAperture.UNKNOWN -> 0.0
    CameraAperture.F_AUTO -> 0.0
}

/**
 * Branches use the same Double literals that aperture() returns, so each numeric constant maps
 * back to itself. For example, 5.6 gives F5_6, but 5.60001 or a computed value that differs in its
 * last bit gives UNKNOWN. Branches are distinct, so their order does not matter.
 */
private fun toDJIAperture(aperture: Double): CameraAperture = when (aperture) {
    0.5 -> CameraAperture.F0_5
    0.7 -> CameraAperture.F0_7
    0.8 -> CameraAperture.F0_8
    0.9 -> CameraAperture.F0_9
    0.95 -> CameraAperture.F0_95
    1.0 -> CameraAperture.F1_0
    1.1 -> CameraAperture.F1_1
    1.2 -> CameraAperture.F1_2
    1.4 -> CameraAperture.F1_4
    1.6 -> CameraAperture.F1_6
    1.7 -> CameraAperture.F1_7
    1.8 -> CameraAperture.F1_8
    2.0 -> CameraAperture.F2
    2.2 -> CameraAperture.F2_2
    2.4 -> CameraAperture.F2_4
    2.5 -> CameraAperture.F2_5
    2.8 -> CameraAperture.F2_8
    3.2 -> CameraAperture.F3_2
    3.3 -> CameraAperture.F3_3
    3.4 -> CameraAperture.F3_4
    3.5 -> CameraAperture.F3_5
    4.0 -> CameraAperture.F4
    4.4 -> CameraAperture.F4_4
    4.5 -> CameraAperture.F4_5
    4.8 -> CameraAperture.F4_8
    5.0 -> CameraAperture.F5
    5.6 -> CameraAperture.F5_6
    6.3 -> CameraAperture.F6_3
    6.7 -> CameraAperture.F6_7
    6.8 -> CameraAperture.F6_8
    7.1 -> CameraAperture.F7_1
    8.0 -> CameraAperture.F8
    9.0 -> CameraAperture.F9
    9.5 -> CameraAperture.F9_5
    9.6 -> CameraAperture.F9_6
    10.0 -> CameraAperture.F10
    11.0 -> CameraAperture.F11
    13.0 -> CameraAperture.F13
    14.0 -> CameraAperture.F14
    16.0 -> CameraAperture.F16
    18.0 -> CameraAperture.F18
    19.0 -> CameraAperture.F19
    20.0 -> CameraAperture.F20
    22.0 -> CameraAperture.F22
    25.0 -> CameraAperture.F25
    27.0 -> CameraAperture.F27
    29.0 -> CameraAperture.F29
    32.0 -> CameraAperture.F32
    36.0 -> CameraAperture.F36
    38.0 -> CameraAperture.F38
    40.0 -> CameraAperture.F40
    45.0 -> CameraAperture.F45
    51.0 -> CameraAperture.F51
    54.0 -> CameraAperture.F54
    57.0 -> CameraAperture.F57
    64.0 -> CameraAperture.F64
    72.0 -> CameraAperture.F72
    76.0 -> CameraAperture.F76
    80.0 -> CameraAperture.F80
    90.0 -> CameraAperture.F90
    107.0 -> CameraAperture.F107
    128.0 -> CameraAperture.F128
    180.0 -> CameraAperture.F180
    256.0 -> CameraAperture.F256
    else -> CameraAperture.UNKNOWN
}
