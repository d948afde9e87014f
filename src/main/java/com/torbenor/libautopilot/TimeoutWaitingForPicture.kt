package com.torbenor.libautopilot

/**
 * Thrown when waiting for a picture timed out.
 */
public class TimeoutWaitingForPicture : Exception("Timeout waiting for picture")
