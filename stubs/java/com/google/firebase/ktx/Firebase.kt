// Stand-in for Firebase's entry point (Firebase needs a google-services project configuration and
// Google's servers, neither of which this app's slice has): the receiver of the service accessors.
package com.google.firebase.ktx

object Firebase
