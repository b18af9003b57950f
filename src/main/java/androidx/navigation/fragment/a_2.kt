/*
 * Extension that finds a fragment's NavController by delegating to
 * NavHostFragment.findNavController.
 */
@file:JvmName("a_2")

package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController =
    NavHostFragment.findNavController(this)
