/*
 * Wraps an SDK error as a driver error, using the error's string form as the message.
 */
package com.torbenor.djidrivers

import dji.v5.common.error.IDJIError

class HardwareError(error: IDJIError): DJIDriverError(error.toString())
