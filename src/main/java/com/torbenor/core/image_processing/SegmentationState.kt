/*
 * The three states that segmentation can be in.
 */
package com.torbenor.core.image_processing

enum class SegmentationState {
    ENABLED,
    DISABLED,
    NOT_SUPPORTED
}
