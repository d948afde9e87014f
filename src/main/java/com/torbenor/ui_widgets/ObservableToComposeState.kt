/*
 * Lets composables read an Observable's flow, or a plain Flow, as Compose State. The overloads
 * without an initial value start at null until the first emission.
 */
package com.torbenor.ui_widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.torbenor.droneinterface.Observable

import kotlinx.coroutines.flow.Flow

@Composable
fun <T> Observable<out T>.collectAsState(initialValue: T?) = flow.collectAsState(initial = initialValue)

@Composable
fun <T> Observable<out T>.collectAsState() = collectAsState(initialValue = null)

@Composable
fun <T> Flow<T>.collectAsState() = collectAsState(initial = null)
