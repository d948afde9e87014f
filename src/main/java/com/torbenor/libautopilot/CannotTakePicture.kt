/*
 * Exception with a fixed message, for a picture that could not be taken.
 */
package com.torbenor.libautopilot

class CannotTakePicture() : Exception("Couldn't take picture")
