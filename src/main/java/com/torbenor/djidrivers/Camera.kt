package com.torbenor.djidrivers

import dji.sdk.keyvalue.value.camera.MediaFileType

val MediaFileType.isPhoto: Boolean
    get() {
        // There is no else branch, so this when must list every value. A new MediaFileType from
        // the SDK then fails to compile here instead of quietly counting as not a photo.
        return when (this) {
            // Only JPEG, DNG, PANORAMA, TIFF and HEIF count as photos. TIFF_SEQ, CNDG and the
            // folder types do not.
            MediaFileType.JPEG -> true
            MediaFileType.MP4 -> false
            MediaFileType.MOV -> false
            MediaFileType.DNG -> true
            MediaFileType.WITHOUT_FUSION -> false
            MediaFileType.CLC -> false
            MediaFileType.CLI -> false
            MediaFileType.IMU -> false
            MediaFileType.RTK -> false
            MediaFileType.RTL -> false
            MediaFileType.RTB -> false
            MediaFileType.RTS -> false
            MediaFileType.MET -> false
            MediaFileType.SIG -> false
            MediaFileType.LRF -> false
            MediaFileType.THM -> false
            MediaFileType.SCR -> false
            MediaFileType.UNKNOWN -> false
            MediaFileType.RPOS -> false
            MediaFileType.LDRT -> false
            MediaFileType.RPT -> false
            MediaFileType.UL_CTRL_INFO -> false
            MediaFileType.UL_CTRL_INFO_LZ4 -> false
            MediaFileType.SEQ -> false
            MediaFileType.PPK_RAW -> false
            MediaFileType.PPK_OBS -> false
            MediaFileType.PPK_NAV -> false
            MediaFileType.PANORAMA -> true
            MediaFileType.CNDG -> false
            MediaFileType.AUDIO -> false
            MediaFileType.LDR -> false
            MediaFileType.PAYLOAD_WIDGET_JSON -> false
            MediaFileType.TIMESTAMP -> false
            MediaFileType.PHOTO_FOLDER -> false
            MediaFileType.VIDEO_FOLDER -> false
            MediaFileType.FOLDER_ATTR -> false
            MediaFileType.TIFF -> true
            MediaFileType.TS -> false
            MediaFileType.HEIF -> true
            MediaFileType.ZIP -> false
            MediaFileType.TIFF_SEQ -> false
        }
    }
