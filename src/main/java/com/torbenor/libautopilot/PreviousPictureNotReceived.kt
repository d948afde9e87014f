package com.torbenor.libautopilot

/**
 * Thrown when the previous picture was not received.
 */
public class PreviousPictureNotReceived : Exception("Previous picture not received")
