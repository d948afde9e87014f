/*
 * Test button whose clicked state can be changed through a MutableObservable.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.iRemote

class MutableButton(val clicked: MutableObservable<Boolean> = MutableObservable(false)) :
    iRemote.Button(clicked) {

}
